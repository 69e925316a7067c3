/*
 * Tells a clinic server which version is the newest available, whether it may still start, and the
 * date by which it must update. currentVersion and updateUntil must be present.
 * stillAllowedToStart is a primitive boolean, so it becomes false when absent from incoming JSON.
 */
package de.norbelor.toolbox2.model.records;

import io.swagger.v3.oas.annotations.media.Schema;

import jakarta.validation.constraints.NotNull;

import java.time.LocalDate;

/**
 * updateUntil is a LocalDate with no time zone, so which day counts as the deadline depends on the
 * clock it is compared against.
 */
public record LocalServerUpdateOrder(@NotNull
                                     @Schema(name = "currentVersion",
                                             description = "The current most recent version of the clinic server available",
                                             example = "1.0.0", requiredMode = Schema.RequiredMode.REQUIRED) String currentVersion,
                                     @Schema(name = "stillAllowedToStart",
                                             type = "boolean",
                                             description = "States if the clinic server is still allowed to start",
                                             example = "true",
                                             requiredMode = Schema.RequiredMode.REQUIRED) boolean stillAllowedToStart,
                                     @NotNull
                                     @Schema(name = "updateUntil",
                                             type = "Date",
                                             description =
                                                     "The date until the updateUser has to be done, YYYY-mm-dd.",
                                             example = "2024-12-07") LocalDate updateUntil) {
}
