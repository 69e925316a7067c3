package de.norbelor.toolbox2.model.records;

import de.norbelor.toolbox2.common.helper.LicenceKey;

import io.swagger.v3.oas.annotations.media.Schema;

import jakarta.validation.constraints.Email;
import jakarta.validation.constraints.NotBlank;

/**
 * Contains all parameters needed for the initialization of a clinic on the licence server.
 *
 * @param licenceKey       valid licence key for the licence server.
 * @param email            email of the contact of the clinic.
 * @param publicKeyInBase64 public key used for the workflow of the clinic in base64.
 */
public record ClinicRegistrationInitializationRequestToLicenceServer(
        @LicenceKey
        @NotBlank(message = "LicenceKey can not be blank!")
        @Schema(name = "licenceKey", requiredMode = Schema.RequiredMode.REQUIRED,
                example = "RXYPP-9XMPK-VYXYA-BV5UY-H8YVY-4WYAH", minLength = 35, maxLength = 35,
                description = "A licence contains 6 blocks containing 5 characters. The blocks are separated by -, valid characters are: ABCDEFGHIJKLMNOPQRSTUVWXYZ23456789.", nullable = false)
        String licenceKey,
        @Email(message = "Email is not valid!")
        @NotBlank(message = "Email can not be blank!")
        @Schema(name = "email", requiredMode = Schema.RequiredMode.REQUIRED,
                description = "Contact mail of the clinic, must not be empty or blank, must be a valid email.")
        String email,
        @NotBlank(message = "PublicKey can not be blank!")
        @Schema(name = "publicKeyInBase64", minLength = 1, requiredMode = Schema.RequiredMode.REQUIRED,
                description = "Base64 encoded public key of the clinic. Must not be empty or blank.")
        String publicKeyInBase64
) {
}
