package de.norbelor.toolbox2.model.records;

import de.norbelor.toolbox2.common.tables.VariableTable;

import io.swagger.v3.oas.annotations.media.Schema;

import jakarta.validation.constraints.Max;
import jakarta.validation.constraints.Min;
import jakarta.validation.constraints.NotBlank;
import jakarta.validation.constraints.NotNull;

import org.hibernate.validator.constraints.Length;
import org.hibernate.validator.constraints.UUID;

/**
 * Contains all parameters needed for the finalization of a clinic on the licence server.
 *
 * @param registrationSlotId  ID of the registration slot.
 * @param registrationCode    code to identify the slot, sent to the provided email during initialization.
 * @param clinicName          public name of the clinic.
 * @param customerIdentifier  a customer identifier to map that clinic to an external system.
 */
public record ClinicRegistrationFinalizationRequest(
        @NotBlank(message = "SlotId can not be blank!")
        @UUID(letterCase = UUID.LetterCase.INSENSITIVE)
        @Schema(name = "registrationSlotId", requiredMode = Schema.RequiredMode.REQUIRED,
                example = VariableTable.UUID_EXAMPLE, minLength = 36, maxLength = 36,
                description = "ID(GUID/UUID) of the registration slot for this clinic, is a valid GUID/UUID." + VariableTable.DESCRIPTION_GUID)
        String registrationSlotId,
        @NotNull
        @Min(value = VariableTable.MIN_REG_CODE, message = "registration code invalid.")
        @Max(value = 999999, message = "registration code invalid.")
        @Schema(name = "registrationCode", requiredMode = Schema.RequiredMode.REQUIRED,
                example = "486901", minimum = "100000", maximum = "999999",
                description = "The registration code send to the provided email while initializing the registration.")
        int registrationCode,
        @NotBlank(message = "Name can not be blank!")
        @Length(min = VariableTable.MIN_LENGTH_NAME, message = "Name must be at least 5 characters long.")
        @Schema(name = "clinicName", requiredMode = Schema.RequiredMode.REQUIRED, minLength = VariableTable.MIN_LENGTH_NAME,
                example = "Rheumazentrum Entenhausen", description = "Human-readable name of the clinic.")
        String clinicName,
        @NotBlank(message = "Customer Identifier can not be blank!")
        @Schema(name = "customerIdentifier", requiredMode = Schema.RequiredMode.REQUIRED,
                example = "123456M3", description = "A customer identifier, may be a id from NORDA or VELTRA to map that clinic to their system, not blank or empty.")
        String customerIdentifier
) {}
