package de.norbelor.toolbox2.model.records;

import io.swagger.v3.oas.annotations.media.Schema;

import jakarta.validation.constraints.Max;
import jakarta.validation.constraints.Min;
import jakarta.validation.constraints.NotBlank;
import jakarta.validation.constraints.NotNull;

import org.hibernate.validator.constraints.Length;
import org.hibernate.validator.constraints.UUID;

/**
 * Contains all parameters needed for the finalization of a clinic on the licence server.
 *
 * @param registrationSlotId  ID of the registration slot.
 * @param registrationCode    code to identify the slot, sent to the provided email during initialization.
 * @param clinicName          public name of the clinic.
 * @param customerIdentifier  a customer identifier to map that clinic to an external system.
 */
public record ClinicRegistrationFinalizationRequest(
        @NotBlank(message = "SlotId can not be blank!")
        @UUID(letterCase = UUID.LetterCase.INSENSITIVE)
        @Schema(name = "registrationSlotId", requiredMode = Schema.RequiredMode.REQUIRED,
                example = "E90411A9-0FE8-428B-A678-2111EC10289E", minLength = 36, maxLength = 36,
                description = "ID(GUID/UUID) of the registration slot for this clinic, is a valid GUID/UUID. Validation characteristics:\n"
                              + "Consists only of numbers, hex characters and dashes\n"
                              + "Has exact length of 36 characters\n"
                              + "Number of hex digits in every group (8-4-4-4-12)")
        String registrationSlotId,
        @NotNull
        @Min(value = 100000, message = "registration code invalid.")
        @Max(value = 999999, message = "registration code invalid.")
        @Schema(name = "registrationCode", requiredMode = Schema.RequiredMode.REQUIRED,
                example = "486901", minimum = "100000", maximum = "999999",
                description = "The registration code send to the provided email while initializing the registration.")
        int registrationCode,
        @NotBlank(message = "Name can not be blank!")
        @Length(min = 5, message = "Name must be at least 5 characters long.")
        @Schema(name = "clinicName", requiredMode = Schema.RequiredMode.REQUIRED, minLength = 5,
                example = "Rheumazentrum Entenhausen", description = "Human-readable name of the clinic.")
        String clinicName,
        @NotBlank(message = "Customer Identifier can not be blank!")
        @Schema(name = "customerIdentifier", requiredMode = Schema.RequiredMode.REQUIRED,
                example = "123456M3", description = "A customer identifier, may be a id from NORDA or VELTRA to map that clinic to their system, not blank or empty.")
        String customerIdentifier
) {}
