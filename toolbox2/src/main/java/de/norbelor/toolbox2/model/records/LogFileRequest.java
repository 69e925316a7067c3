/*
 * Carries an upload of one log file, Base64 encoded as a string, together with the clinic's UUID
 * identifier.
 */
package de.norbelor.toolbox2.model.records;

import com.fasterxml.jackson.annotation.JsonProperty;

import de.norbelor.toolbox2.common.tables.VariableTable;

import io.swagger.v3.oas.annotations.media.Schema;

import jakarta.validation.constraints.NotBlank;
import jakarta.validation.constraints.NotNull;

import java.util.UUID;

public record LogFileRequest(@NotNull
                             @JsonProperty("identifier")
                             @Schema(
                             name = "identifier",
                             requiredMode = Schema.RequiredMode.REQUIRED,
                             description = "Clinic identifier, used throughout the rhecord system." + VariableTable.DESCRIPTION_GUID,
                             example = "856be1da-124d-4b00-9bde-7f252304f784",
                             minLength = 36,
                             maxLength = 36)
                             UUID uuid,
                             @NotBlank
                             @Schema(name = "logFileBase64",
                                     description = "Base64 encoded logfile",
                                     requiredMode = Schema.RequiredMode.REQUIRED) String logFileBase64) {
}
