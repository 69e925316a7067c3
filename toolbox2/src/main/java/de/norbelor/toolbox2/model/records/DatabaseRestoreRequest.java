package de.norbelor.toolbox2.model.records;

import com.fasterxml.jackson.annotation.JsonIgnore;

import de.norbelor.toolbox2.common.enums.BackUpType;
import de.norbelor.toolbox2.common.enums.DatabaseType;

import io.swagger.v3.oas.annotations.media.Schema;

/**
 * Data holder for each parameter needed to restore a backup.
 *
 * @param backupType   of the backup, see {@link BackUpType}
 * @param filename     name of the file to be restored
 * @param databaseType type of the database to restore, see {@link DatabaseType}
 */
public record DatabaseRestoreRequest(
        BackUpType backupType,
        String filename,
        DatabaseType databaseType
) implements BackUpRestorationRequest {

    /**
     * This record carries no validation annotations, so any of the three fields may arrive null.
     * Callers of getBackupType must handle a null result.
     */
    @Override
    @Schema(hidden = true)
    @JsonIgnore
    public BackUpType getBackupType() {
        return backupType;
    }

    /**
     * Hidden and ignored like the other accessor, so the JSON field stays "filename", the name of
     * the record component.
     */
    @Override
    @Schema(hidden = true)
    @JsonIgnore
    public String getFilename() {
        return filename;
    }

}
