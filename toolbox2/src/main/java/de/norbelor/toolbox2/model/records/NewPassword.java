/*
 * Carries a replacement password, which must be non-blank and at least PASSWORD_MIN_LENGTH
 * characters long; unlike Login, it has no upper bound. Hibernate's @Length enforces the minimum,
 * and the same constant drives the Schema minLength.
 */
package de.norbelor.toolbox2.model.records;

import de.norbelor.toolbox2.common.tables.VariableTable;

import io.swagger.v3.oas.annotations.media.Schema;

import jakarta.validation.constraints.NotBlank;

import org.hibernate.validator.constraints.Length;

public record NewPassword(@NotBlank
                          @Length(min = VariableTable.PASSWORD_MIN_LENGTH)
                          @Schema(name = "password",
                                  minLength = VariableTable.PASSWORD_MIN_LENGTH,
                                  requiredMode = Schema.RequiredMode.REQUIRED,
                                  example = "HkjbekbÖISLUg1234") String password) {
}
