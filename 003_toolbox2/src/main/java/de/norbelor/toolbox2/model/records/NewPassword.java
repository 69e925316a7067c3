package de.norbelor.toolbox2.model.records;

import io.swagger.v3.oas.annotations.media.Schema;

import jakarta.validation.constraints.NotBlank;

import org.hibernate.validator.constraints.Length;

/**
 * The new password must be non-blank and at least 12 characters long. No upper length bound is
 * enforced here.
 */
public record NewPassword(@NotBlank
                          @Length(min = 12)
                          @Schema(name = "password",
                                  minLength = 12,
                                  requiredMode = Schema.RequiredMode.REQUIRED,
                                  example = "HkjbekbÖISLUg1234") String password) {
}
