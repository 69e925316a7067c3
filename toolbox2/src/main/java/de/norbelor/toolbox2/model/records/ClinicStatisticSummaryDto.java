package de.norbelor.toolbox2.model.records;

import io.swagger.v3.oas.annotations.media.ArraySchema;
import io.swagger.v3.oas.annotations.media.Schema;

import jakarta.validation.Valid;
import jakarta.validation.constraints.NotNull;

import java.util.Set;

/**
 * Summary of clinic data provided by the local record server.
 *
 * @param clinic information about the clinic, as a ClinicDTO.
 * @param logFileList a set of {@link LogFileDto}s, that contains the information
 *                          about every logfile without duplicates.
 * @param staticsItemDtoList a set of {@link StaticsItemDto}s, that contains the information
 *                          about every statistic entry without duplicates.
 */
public record ClinicStatisticSummaryDto(
        @NotNull
        @Valid
        @Schema(name = "clinic", description = "The clinic in question.",
                requiredMode = Schema.RequiredMode.REQUIRED,
                implementation = ClinicDto.class)
        ClinicDto clinic,
        @NotNull
        @Schema(name = "logFileList", description = "List/Set of logfiles without duplicates.",
                requiredMode = Schema.RequiredMode.REQUIRED,
                implementation = LogFileDto.class)
        Set<@Valid LogFileDto> logFileList,
        @NotNull
        @ArraySchema(schema =
        @Schema(
                name = "staticsItemDtoList",
                description = "List/Set of statistic entries without duplicates.",
                requiredMode = Schema.RequiredMode.REQUIRED,
                implementation = StaticsItemDto.class), minItems = 1, uniqueItems = true)
        Set<@Valid StaticsItemDto> staticsItemDtoList
) {
}
