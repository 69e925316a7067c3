package de.norbelor.toolbox2.model.records;

import com.fasterxml.jackson.annotation.JsonProperty;

import de.norbelor.toolbox2.common.tables.VariableTable;

import io.swagger.v3.oas.annotations.media.Schema;

import jakarta.validation.constraints.NotBlank;
import jakarta.validation.constraints.NotNull;

import java.util.UUID;

/**
 * Request to replace the public key of a clinic. The identifier is bound as java.util.UUID, so a
 * value that does not parse as a UUID fails during deserialization; validation only checks that it
 * is there. The JSON names are "identifier" and "publicKeyBase64".
 */
public record ClinicUpdatePublicKeyRequest(
        @NotNull
        @JsonProperty("identifier")
        @Schema(name = "identifier", requiredMode = Schema.RequiredMode.REQUIRED, example = "856be1da-124d-4b00-9bde-7f252304f784",
                description = "Clinic identifier, used throughout the rhecord system." + VariableTable.DESCRIPTION_GUID,
                minLength = 36, maxLength = 36)
        UUID clinicIdentifier,
        @NotBlank
        @Schema(name = "publicKeyBase64", requiredMode = Schema.RequiredMode.REQUIRED, description = "The new public key for the clinic as base 64 encoded String.")
        String publicKeyBase64
) {
}
