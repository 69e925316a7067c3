package de.norbelor.toolbox2.model.records;

import io.swagger.v3.oas.annotations.media.Schema;

import jakarta.validation.Valid;
import jakarta.validation.constraints.NotNull;

/**
 *  Holds information for providing the state of the clinic.
 *
 * @param clinic information about the clinic, as a ClinicDTO.
 * @param localServerVersion an version String, providing the version information about the local rhecord server.
 */
public record ClinicStateRequest(
        @NotNull
        @Valid
        @Schema(name = "clinic", description = "Information about the clinic",
                implementation = ClinicDto.class)
        ClinicDto clinic,
        @NotNull
        @Schema(name = "localServerVersion",
                description = "The version of the local rhecord server installed in the clinic.",
                example = "1.0.0")
        String localServerVersion
) {
}
