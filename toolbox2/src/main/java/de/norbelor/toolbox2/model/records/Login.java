/*
 * Holds the credentials submitted at login; both fields are required and non-blank, and their
 * lengths are limited by constants from VariableTable.
 */
package de.norbelor.toolbox2.model.records;

import de.norbelor.toolbox2.common.tables.VariableTable;

import io.swagger.v3.oas.annotations.media.Schema;

import jakarta.validation.constraints.NotBlank;
import jakarta.validation.constraints.Size;

/**
 * The password is bounded below by PASSWORD_MIN_LENGTH and above by MAX_LENGTH_STRING, counted in
 * Java chars. The same constants feed the Schema, so the published limits match what validation
 * enforces.
 */
public record Login(@NotBlank
                    @Size(max = VariableTable.MAX_LENGTH_STRING)
                    @Schema(name = "userName",
                            description = "The toolbox user name.",
                            maxLength = VariableTable.MAX_LENGTH_STRING,
                            requiredMode = Schema.RequiredMode.REQUIRED,
                            nullable = false,
                            example = "admin") String userName,
                    @NotBlank
                    @Size(min = VariableTable.PASSWORD_MIN_LENGTH, max = VariableTable.MAX_LENGTH_STRING)
                    @Schema(name = "password",
                            description = "the password.",
                            minLength = VariableTable.PASSWORD_MIN_LENGTH, maxLength = VariableTable.MAX_LENGTH_STRING,
                            requiredMode = Schema.RequiredMode.REQUIRED,
                            nullable = false,
                            example = "ioph0iph24797dgkKGikuvb") String password) {
}
