package de.norbelor.toolbox2.model;

import io.swagger.v3.oas.annotations.media.Schema;

import jakarta.validation.constraints.NotNull;

/**
 * Names the service a request is about.
 *
 * @param service the service, see {@link SystemService}
 */
public record SystemServiceDTO(
        @NotNull
        @Schema(name = "service", requiredMode = Schema.RequiredMode.REQUIRED, implementation = SystemService.class)
        SystemService service
) {
}
