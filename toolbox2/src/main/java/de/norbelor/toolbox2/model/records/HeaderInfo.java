package de.norbelor.toolbox2.model.records;

import com.fasterxml.jackson.annotation.JsonProperty;

import de.norbelor.toolbox2.common.enums.HeaderInfoVersion;

import jakarta.validation.constraints.NotBlank;
import jakarta.validation.constraints.NotNull;

/**
 * Header information holding an AES key and its version.
 *
 * @param key     the AES key, serialized as "aesKey"
 * @param version see {@link HeaderInfoVersion}
 */
public record HeaderInfo(
        @NotBlank
        @JsonProperty("aesKey")
        String key,
        @NotNull
        HeaderInfoVersion version
) {
}
