package de.norbelor.toolbox2.model.records;

import com.fasterxml.jackson.annotation.JsonIgnore;

import de.norbelor.toolbox2.common.enums.BackUpType;
import de.norbelor.toolbox2.common.enums.ConfigType;

import io.swagger.v3.oas.annotations.media.Schema;

import jakarta.validation.constraints.NotEmpty;

import java.util.Set;

/**
 * Backs up the plain configs of the given config types.
 *
 * @param configTypes the config types to back up.
 */
public record BackUpRequestPlainConfig(
        @NotEmpty
        @Schema(name = "configTypes", requiredMode = Schema.RequiredMode.REQUIRED)
        Set<ConfigType> configTypes
) implements BackUpRequest {

    @Override
    @Schema(hidden = true)
    @JsonIgnore
    public BackUpType getBackupType() {
        // Constant, so the service's CONFIG branch always casts to this record; it is kept out of
        // JSON because Jackson writes the "type" id itself.
        return BackUpType.CONFIG;
    }
}
