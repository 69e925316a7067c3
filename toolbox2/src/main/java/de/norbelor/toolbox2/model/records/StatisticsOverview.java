package de.norbelor.toolbox2.model.records;

import io.swagger.v3.oas.annotations.media.ArraySchema;
import io.swagger.v3.oas.annotations.media.Schema;

import jakarta.validation.constraints.NotNull;

import java.util.List;

/**
 * a StatisticsOverview is a list of all logs evaluated for the statics page.
 * It also has the information how many clinics provided logs to this.
 *
 * @param staticsItemDtoList a list of all items that provided a statistic. Always not null.
 * @param clinicCount  an integer counting how many clinics provided logs.
 *
 */
public record StatisticsOverview(
        @ArraySchema(schema = @Schema(
                        name = "staticsItemDtoList",
                        description = "A list of all items that provided a statistic.",
                        requiredMode = Schema.RequiredMode.REQUIRED,
                        implementation = StaticsItemDto.class
                )
        )
        @NotNull List<StaticsItemDto> staticsItemDtoList,
        @Schema(
                name = "clinicCount",
                description = "The count of clinics that provided logs for evaluation.",
                requiredMode = Schema.RequiredMode.REQUIRED,
                type = "int"
        )
        int clinicCount) {
}
