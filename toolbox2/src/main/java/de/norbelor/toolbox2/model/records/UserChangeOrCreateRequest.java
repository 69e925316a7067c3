package de.norbelor.toolbox2.model.records;

import de.norbelor.toolbox2.common.tables.VariableTable;

import io.swagger.v3.oas.annotations.media.Schema;

import jakarta.validation.constraints.NotBlank;

import org.hibernate.validator.constraints.Length;

/**
 * A Request for user creation and updates with the minimum information for one.
 *
 * @param userName the new unique username for the user to be created.
 * @param password the password used by the user.
 */
public record UserChangeOrCreateRequest(@NotBlank @Schema(
                description = "The users name, not blank or empty!",
                name = "userName",
                required = true,
                nullable = false,
                example = "max") String userName,
        @NotBlank
        @Length(min = VariableTable.PASSWORD_MIN_LENGTH)
        @Schema(
                description = "The users name",
                name = "password",
                required = true,
                nullable = false,
                minLength = VariableTable.PASSWORD_MIN_LENGTH,
                example = "Hkjbekb\u00d6ISLUg1234") String password) {
}
