package de.norbelor.toolbox2.model.records;

import com.fasterxml.jackson.annotation.JsonProperty;

import io.swagger.v3.oas.annotations.media.Schema;

import jakarta.validation.constraints.NotBlank;
import jakarta.validation.constraints.NotNull;

import java.util.UUID;

public record LogFileRequest(@NotNull
                             @JsonProperty("identifier")
                             @Schema(
                             name = "identifier",
                             requiredMode = Schema.RequiredMode.REQUIRED,
                             description =
                                "Clinic identifier, used throughout the rhecord system. Validation characteristics:\n" +
                                "Consists only of numbers, hex characters and dashes\n" +
                                "Has exact length of 36 characters\n" +
                                "Number of hex digits in every group (8-4-4-4-12)",
                             example = "856be1da-124d-4b00-9bde-7f252304f784",
                             minLength = 36,
                             maxLength = 36)
                             UUID uuid,
                             @NotBlank
                             @Schema(name = "logFileBase64",
                                     description = "Base64 encoded logfile",
                                     requiredMode = Schema.RequiredMode.REQUIRED) String logFileBase64) {
}
