package de.norbelor.toolbox2.model.records;

import io.swagger.v3.oas.annotations.media.Schema;

import jakarta.validation.constraints.Min;
import jakarta.validation.constraints.NotBlank;

/**
 * A System information Dto containing a specific system that needs to be shown in the system information.
 *
 * @param id the database id. the minimal value is 1.
 * @param localIp       the local ip address of the system.
 * @param serverVersion the version of the local server.
 * @param databasePort null if not provided.
 * @param os           The operation system used.
 * @param build        the build number of the system.
 */
public record SystemInformationDto (

        @Min(value = 1)
        @Schema(
                name = "id",
                description = "Database id of this object.",
                requiredMode = Schema.RequiredMode.REQUIRED,
                minimum = "1",
                type = "long")
        long id,
        @NotBlank
        @Schema(
                name = "localIp",
                description = "Containing the local address of the server.",
                requiredMode = Schema.RequiredMode.REQUIRED)
        String localIp,
        @NotBlank
        @Schema(
                name = "serverVersion",
                description = "Stating the version of the local server.",
                requiredMode = Schema.RequiredMode.REQUIRED)
        String serverVersion,
        @Schema(
                name = "databasePort",
                description = "The port used to communicate with the database.",
                requiredMode = Schema.RequiredMode.REQUIRED,
                type = "Integer", nullable = true)
        Integer databasePort,
        @NotBlank
        @Schema(
                name = "os",
                description = "The operation system used.",
                requiredMode = Schema.RequiredMode.REQUIRED)
        String os,
        @NotBlank
        @Schema(
                name = "build",
                description = "The current build version of the os in question.",
                requiredMode = Schema.RequiredMode.REQUIRED)
        String build) {
}
