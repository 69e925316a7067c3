package de.norbelor.toolbox2.model.records;

import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

import de.norbelor.toolbox2.common.enums.BackUpType;

/**
 * A request to restore a backup, named without its extension; its "type", a {@link BackUpType},
 * decides which record it is.
 */
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, include = JsonTypeInfo.As.EXISTING_PROPERTY, property = "type", visible = true)
@JsonSubTypes({
    // EXISTING_PROPERTY with visible true leaves "type" in the payload after the subtype is
    // chosen, so the record can bind it as a field.
    @JsonSubTypes.Type(value = SimpleBackUpRestorationRequest.class, name = "USER"),
    @JsonSubTypes.Type(value = ConfigBackUpRestorationRequest.class, names = {"CONFIG", "SECRETS"}),
    @JsonSubTypes.Type(value = DatabaseRestoreRequest.class, names = {"USER_DATABASE", "FHIR_DATABASE"})
})
public interface BackUpRestorationRequest {
    BackUpType getBackupType();

    // Carries no extension; the service appends the extension that fits the backup type.
    String getFilename();
}
