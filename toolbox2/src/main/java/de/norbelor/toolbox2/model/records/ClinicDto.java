package de.norbelor.toolbox2.model.records;

import io.swagger.v3.oas.annotations.media.Schema;

import jakarta.validation.constraints.NotBlank;
import jakarta.validation.constraints.NotEmpty;

import java.util.Set;

import org.hibernate.validator.constraints.UUID;

/**
 * The clinic as the licence server knows it.
 *
 * @param id               database id of the clinic, null if not known locally.
 * @param identifier       the clinic key (UUID) used throughout the rhecord system.
 * @param email            contact mail of the clinic.
 * @param name             public name of the clinic.
 * @param customIdentifier custom identifier the clinic was provided with.
 * @param licenceKeys      the licence keys of the clinic.
 */
public record ClinicDto(
        @Schema(name = "id", nullable = true, description = "Database id of the clinic.", minimum = "1")
        Long id,
        @NotBlank
        @UUID
        @Schema(name = "identifier", requiredMode = Schema.RequiredMode.REQUIRED,
                example = "856be1da-124d-4b00-9bde-7f252304f784", minLength = 36, maxLength = 36,
                description = "Clinic identifier, used throughout the rhecord system.")
        String identifier,
        @Schema(name = "email", description = "Contact mail of the clinic.")
        String email,
        @Schema(name = "name", description = "Human-readable name of the clinic.")
        String name,
        @Schema(name = "customIdentifier", description = "The custom identifier the clinic was provided with.")
        String customIdentifier,
        @NotEmpty
        @Schema(name = "licenceKeys", requiredMode = Schema.RequiredMode.REQUIRED,
                description = "The licence keys of the clinic.")
        Set<String> licenceKeys
) {
}
