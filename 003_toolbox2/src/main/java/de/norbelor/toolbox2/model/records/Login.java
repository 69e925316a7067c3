package de.norbelor.toolbox2.model.records;

import io.swagger.v3.oas.annotations.media.Schema;

import jakarta.validation.constraints.NotBlank;
import jakarta.validation.constraints.Size;

/**
 * Login credentials. The username must be non-blank and at most 255 characters. The password must
 * be between 12 and 255 characters. Both limits are mirrored in the schema so that API docs match
 * the validation.
 */
public record Login(@NotBlank
                    @Size(max = 255)
                    @Schema(name = "userName",
                            description = "The toolbox user name.",
                            maxLength = 255,
                            requiredMode = Schema.RequiredMode.REQUIRED,
                            nullable = false,
                            example = "admin") String userName,
                    @NotBlank
                    @Size(min = 12, max = 255)
                    @Schema(name = "password",
                            description = "the password.",
                            minLength = 12, maxLength = 255,
                            requiredMode = Schema.RequiredMode.REQUIRED,
                            nullable = false,
                            example = "ioph0iph24797dgkKGikuvb") String password) {
}
