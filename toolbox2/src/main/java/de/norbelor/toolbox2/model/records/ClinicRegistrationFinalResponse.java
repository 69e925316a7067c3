package de.norbelor.toolbox2.model.records;

import io.swagger.v3.oas.annotations.media.Schema;

import jakarta.validation.constraints.NotBlank;

import org.hibernate.validator.constraints.UUID;

/**
 * The answer of the licence server once the registration of the clinic is finalized.
 *
 * @param identifier         the clinic identifier assigned by the licence server.
 * @param clinicName         public name of the clinic.
 * @param customerIdentifier the customer identifier the clinic registered with.
 */
public record ClinicRegistrationFinalResponse(
        @NotBlank
        @UUID
        @Schema(name = "identifier", requiredMode = Schema.RequiredMode.REQUIRED,
                example = "856be1da-124d-4b00-9bde-7f252304f784", minLength = 36, maxLength = 36,
                description = "Clinic identifier, used throughout the rhecord system.")
        String identifier,
        @Schema(name = "clinicName", requiredMode = Schema.RequiredMode.REQUIRED,
                example = "Rheumazentrum Entenhausen", description = "Human-readable name of the clinic.")
        String clinicName,
        @Schema(name = "customerIdentifier", requiredMode = Schema.RequiredMode.REQUIRED,
                example = "123456M3", description = "The customer identifier of the clinic.")
        String customerIdentifier
) {
}
