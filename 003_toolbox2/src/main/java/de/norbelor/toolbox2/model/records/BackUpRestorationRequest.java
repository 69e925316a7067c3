package de.norbelor.toolbox2.model.records;

import de.norbelor.toolbox2.common.enums.BackUpType;

/**
 * A request to restore a backup, named without its extension.
 */
public interface BackUpRestorationRequest {
    BackUpType getBackupType();

    String getFilename();
}
