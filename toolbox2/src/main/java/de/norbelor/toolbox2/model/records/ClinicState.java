package de.norbelor.toolbox2.model.records;

import com.fasterxml.jackson.annotation.JsonInclude;

import io.swagger.v3.oas.annotations.media.ArraySchema;
import io.swagger.v3.oas.annotations.media.Schema;

import jakarta.validation.Valid;
import jakarta.validation.constraints.NotNull;
import jakarta.validation.constraints.Size;

import java.util.Set;

import org.springframework.lang.Nullable;

/**
 * The state of a clinic from the perspective of the license server.
 * The state is mainly regarding the licences that are in use by an clinic.
 *
 * @param licenceStates a set of {@link LicenceStateRecord}s, that contains the information
 *                          about every licence states without duplicates.
 * @param updateRequired value indicating if an updateUser of the rhecord local server is required.
 * @param updateOrder     order of every file of the updateUser.
 */
public record ClinicState(
        @NotNull
        @Size(min = 1)
        @ArraySchema(schema =
        @Schema(
                name = "licenceStates",
                description = "List providing information about every licence in use by this clinic, without duplicates",
                type = "List/Set",
                requiredMode = Schema.RequiredMode.REQUIRED,
                implementation = LicenceStateRecord.class),
                minItems = 1, uniqueItems = true)
        Set<@NotNull @Valid LicenceStateRecord> licenceStates,
        @Schema(name = "updateRequired",
                description = "States if an updateUser of the local rhecord server is required.",
                requiredMode = Schema.RequiredMode.REQUIRED,
                type = "boolean")
        boolean updateRequired,
        @JsonInclude(JsonInclude.Include.NON_NULL)
        @Valid
        @Nullable
        @Schema(name = "updateOrder",
                description = "The updateUser order, only present if an updateUser is required.",
                requiredMode = Schema.RequiredMode.NOT_REQUIRED,
                implementation = LocalServerUpdateOrder.class,
                nullable = true)
        LocalServerUpdateOrder updateOrder
) {
}
