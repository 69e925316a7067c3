/*
 * Describes an order for a batch of new licences: how many to create, how many workplaces each
 * gets, their common expiry date and the state they start in. Bean Validation rejects counts below
 * 1 and expiry dates that are not strictly after today. The Schema annotations publish the same
 * limits in the OpenAPI description.
 */
package de.norbelor.toolbox2.model.records;

import de.norbelor.toolbox2.common.enums.LicenceState;

import io.swagger.v3.oas.annotations.media.Schema;

import jakarta.validation.constraints.Future;
import jakarta.validation.constraints.Min;
import jakarta.validation.constraints.NotNull;

import java.time.LocalDate;

public record LicenceRequest(@Min(value = 1, message = "At least 1 licence must be requested.")
        @NotNull(message = "Count of requested licences must be filled.")
        @Schema(name = "countOfRequestedLicences",
                description = "Count of licences requested.",
                minimum = "1",
                requiredMode = Schema.RequiredMode.REQUIRED,
                nullable = false) int countOfRequestedLicences,
                             @Min(value = 1, message = "At least 1 workplace must be assigned.")
                             @NotNull(message = "Workplaces must be filled.")
                             @Schema(name = "workplaces",
                                     description = "Count of workspaces for each licence to have.",
                                     minimum = "1",
                                     requiredMode = Schema.RequiredMode.REQUIRED,
                                     nullable = false) int workplaces,
                             @NotNull(message = "ExpirationDate must be filled.")
                             @Future(message = "ExpirationDate must be a future date. ")
                             @Schema(name = "expiringDate",
                                     description = "Expiration date of the licence, must be in the feature, YYYY-mm-dd.",
                                     example = "2024-12-03",
                                     requiredMode = Schema.RequiredMode.REQUIRED,
                                     nullable = false) LocalDate expiringDate,
                             @NotNull(message = "Licence status must be filled.")
                             @Schema(name = "licenceState",
                                     description = "State of the licences requested.",
                                     requiredMode = Schema.RequiredMode.REQUIRED,
                                     nullable = false) LicenceState licenceState) {

}
