package de.norbelor.toolbox2.model.records;

import io.swagger.v3.oas.annotations.media.Schema;

import jakarta.validation.constraints.NotBlank;

import org.hibernate.validator.constraints.UUID;

/**
 * Contains the parameters, done after receiving the registration code.
 *
 * @param registrationSlotId ID of the registration slot received from the licence server.
 * @param publicKeyServerBase64 public key of the licence server in base64.
 */
public record ClinicRegistrationSlotResponse(
        @NotBlank(message = "SlotId can not be blank!")
        @UUID
        @Schema(name = "registrationSlotId", requiredMode = Schema.RequiredMode.REQUIRED,
                example = "856be1da-124d-4b00-9bde-7f252304f784", minLength = 36, maxLength = 36,
                description = "ID of the registration slot for this clinic, is a valid GUID/UUID. Validation characteristics:\n" +
                              "Consists only of numbers, hex characters and dashes\n" +
                              "Has exact length of 36 characters\n" +
                              "Number of hex digits in every group (8-4-4-4-12)\n" +
                              "Nil UUID (default: allowed)\n" +
                              "Allowed UUID versions (default: 1 to 5)\n" +
                              "Allowed UUID variants (default: 0 to 2)\n" +
                              "Letter case (default: lower case)")
        String registrationSlotId,
        @NotBlank(message = "PublicKey can not be blank!")
        @Schema(name = "publicKeyInBase64", minLength = 1, requiredMode = Schema.RequiredMode.REQUIRED,
                description = "Base64 encoded public key of the licence server. Must not be empty or blank.")
        String publicKeyServerBase64
) {
}
