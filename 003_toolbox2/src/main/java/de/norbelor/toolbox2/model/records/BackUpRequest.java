package de.norbelor.toolbox2.model.records;

import de.norbelor.toolbox2.common.enums.BackUpType;

/**
 * A request to create a backup; the type decides which record it is.
 */
public interface BackUpRequest {
    BackUpType getBackupType();
}
