package de.norbelor.toolbox2.model.records;

import com.fasterxml.jackson.annotation.JsonIgnore;

import de.norbelor.toolbox2.common.enums.BackUpType;
import de.norbelor.toolbox2.common.enums.DatabaseType;

import io.swagger.v3.oas.annotations.media.Schema;

import jakarta.validation.constraints.NotNull;

/**
 * Backs up one database of the rhecord server.
 *
 * @param databaseType the database to back up, see {@link DatabaseType}
 */
public record BackUpRequestDatabase(
        @NotNull
        @Schema(name = "databaseType", requiredMode = Schema.RequiredMode.REQUIRED, implementation = DatabaseType.class)
        DatabaseType databaseType
) implements BackUpRequest {

    @Override
    @Schema(hidden = true)
    @JsonIgnore
    public BackUpType getBackupType() {
        // The JSON type is not consulted here: any databaseType other than FHIR, null included,
        // gives USER_DATABASE, and the service dispatch follows that.
        return DatabaseType.FHIR == databaseType ? BackUpType.FHIR_DATABASE : BackUpType.USER_DATABASE;
    }
}
