package de.norbelor.toolbox2.model.records;

import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

import de.norbelor.toolbox2.common.enums.BackUpType;

/**
 * A request to create a backup; its "type", a {@link BackUpType}, decides which record it is.
 */
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, property = "type")
@JsonSubTypes({
    // Both database names map to one record, whose own getBackupType derives the type from
    // databaseType, so the JSON "type" only picks the record.
    @JsonSubTypes.Type(value = BackUpRequestToolboxUser.class, name = "USER"),
    @JsonSubTypes.Type(value = BackUpRequestPlainConfig.class, name = "CONFIG"),
    @JsonSubTypes.Type(value = BackUpRequestSecrets.class, name = "SECRETS"),
    @JsonSubTypes.Type(value = BackUpRequestDatabase.class, names = {"USER_DATABASE", "FHIR_DATABASE"})
})
public interface BackUpRequest {
    BackUpType getBackupType();
}
