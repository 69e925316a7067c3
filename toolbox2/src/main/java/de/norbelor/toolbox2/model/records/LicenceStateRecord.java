/*
 * Reports one licence's key, whether it is still in use and its workspace count. The key is
 * checked by the @LicenceKey constraint, and at least one workspace is required.
 */
package de.norbelor.toolbox2.model.records;

import de.norbelor.toolbox2.common.helper.LicenceKey;

import io.swagger.v3.oas.annotations.media.Schema;

import jakarta.validation.constraints.Min;
import jakarta.validation.constraints.NotBlank;

/**
 * The fixed length of 35 follows from the described format: six blocks of five characters plus
 * five separating hyphens, 6 × 5 + 5 = 35. isActive is a primitive boolean, so it reads as false
 * when absent from the JSON.
 */
public record LicenceStateRecord(@NotBlank @LicenceKey @Schema(name = "licenceKey", requiredMode = Schema.RequiredMode.REQUIRED,
                                         description = "A licence contains 6 blocks containing 5 characters. The blocks are separated by -, valid characters are: ABCDEFGHIJKLMNOPQRSTUVWXYZ23456789.",
                                         nullable = false, example = "RXYPP-9XMPK-VYXYA-BV5UY-H8YVY-4WYAH", minLength = 35,
                                         maxLength = 35) String licenceKey,
                                 @Schema(name = "isActive", description = "States if the licence is still active, meaning in use by this clinic.",
                                         type = "boolean", requiredMode = Schema.RequiredMode.REQUIRED) boolean isActive,
                                 @Min(1) @Schema(name = "workSpaces", description = "The count of workspaces associated with this licence",
                                         type = "integer", requiredMode = Schema.RequiredMode.REQUIRED) int workSpaces) {
}
