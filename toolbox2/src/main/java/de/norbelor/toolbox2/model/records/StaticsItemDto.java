/*
 * Records one error code found in a log, together with its mapped code, the line where it occurred
 * and how often it was encountered. The database id is optional.
 */
package de.norbelor.toolbox2.model.records;

import io.swagger.v3.oas.annotations.media.Schema;

import jakarta.validation.constraints.NotBlank;

/**
 * mappedCode is validated but has no Schema annotation, so its OpenAPI entry carries no
 * description. lineNumber and count are primitives, so they read as 0 when absent.
 */
public record StaticsItemDto(
        @Schema(name = "id", description = "Database ID of this entry, if available.",
                requiredMode = Schema.RequiredMode.REQUIRED, nullable = true,
                minimum = "1") Long id,
        @NotBlank @Schema(name = "errorCode", description = "The errorCode this item represents.",
                requiredMode = Schema.RequiredMode.REQUIRED,
                example = "87FCE1B0.7A087350.DF034200L63") String errorCode,
        @NotBlank String mappedCode,
        @Schema(name = "lineNumber", description = "The line number of its occurrence",
                type = "long", requiredMode = Schema.RequiredMode.REQUIRED) long lineNumber,
        @Schema(name = "count", description = "How often this error was encountered.",
                type = "long", requiredMode = Schema.RequiredMode.REQUIRED) long count) {
}
