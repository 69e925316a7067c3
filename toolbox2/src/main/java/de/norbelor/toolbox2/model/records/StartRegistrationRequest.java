/*
 * Starts a clinic registration with a licence key, a contact email and the password issued with
 * the licence. All three are required and non-blank, and @LicenceKey and @Email check the format
 * of the key and the email.
 */
package de.norbelor.toolbox2.model.records;

import de.norbelor.toolbox2.common.helper.LicenceKey;

import io.swagger.v3.oas.annotations.media.Schema;

import jakarta.validation.constraints.Email;
import jakarta.validation.constraints.NotBlank;

public record StartRegistrationRequest(
        @NotBlank
        @LicenceKey
        @Schema(name = "licenceKey", requiredMode = Schema.RequiredMode.REQUIRED,
                description = "A valid licence key, containing of 6 blocks of 5 characters. Valid letters: ABCDEFGHIJKLMNOPQRSTUVWXYZ valid numbers: 23456789.",
                minLength = 35, maxLength = 35) String licenceKey,
        @NotBlank
        @Email
        @Schema(name = "email", requiredMode = Schema.RequiredMode.REQUIRED,
                description = "Contact mail of the clinic, must not be empty or blank, must be a valid email.") String email,
        @NotBlank
        @Schema(name = "password",
                description = " A password received with the licence. Valid letters: ABCDEFGHIJKLMNOPQRSTUVWXYZ valid numbers: 23456789.",
                requiredMode = Schema.RequiredMode.REQUIRED) String password) {
}
