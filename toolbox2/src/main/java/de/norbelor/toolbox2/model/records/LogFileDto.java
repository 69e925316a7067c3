/*
 * Pairs the relative path of a received log file with a description of the system it came from.
 * @NotNull requires the nested SystemInformationDto to be present, and @Valid then cascades
 * validation into it, so its own constraints are checked whenever this record is validated.
 */
package de.norbelor.toolbox2.model.records;

import io.swagger.v3.oas.annotations.media.Schema;

import jakarta.validation.Valid;
import jakarta.validation.constraints.NotBlank;
import jakarta.validation.constraints.NotNull;

public record LogFileDto(@NotBlank
                         @Schema(name = "pathToFile",
                                 description = "Relative path to the received logfile.",
                                 requiredMode = Schema.RequiredMode.REQUIRED) String pathToFile,
                         @NotNull
                         @Valid
                         @Schema(name = "systemInformation",
                                 description = "information about the system on which the log was collected.",
                                 requiredMode = Schema.RequiredMode.REQUIRED,
                                 implementation = SystemInformationDto.class) SystemInformationDto systemInformation) {
}
