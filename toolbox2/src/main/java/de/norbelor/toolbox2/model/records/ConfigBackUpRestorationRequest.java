package de.norbelor.toolbox2.model.records;

import com.fasterxml.jackson.annotation.JsonIgnore;

import de.norbelor.toolbox2.common.enums.BackUpType;
import de.norbelor.toolbox2.common.enums.ConfigType;

import io.swagger.v3.oas.annotations.media.Schema;

import jakarta.validation.constraints.NotBlank;
import jakarta.validation.constraints.NotNull;

import org.hibernate.validator.constraints.Length;

/**
 * Data holder for each parameter needed to restore a configuration properties file backup.
 *
 * @param type       of the backup, see {@link BackUpType}
 * @param fileName   name of the file to be restored
 * @param configType backup file type, see {@link ConfigType}
 */
public record ConfigBackUpRestorationRequest(
        @Schema(name = "type",
                requiredMode = Schema.RequiredMode.REQUIRED,
                implementation = BackUpType.class)
        @NotNull
        BackUpType type,
        @Schema(name = "fileName",
                minLength = 5,
                requiredMode = Schema.RequiredMode.REQUIRED)
        @NotBlank
        @Length(min = 5)
        String fileName,
        @Schema(name = "configType",
                requiredMode = Schema.RequiredMode.REQUIRED)
        @NotNull
        ConfigType configType
) implements BackUpRestorationRequest {

    /**
     * Exposes the record's type field through the BackUpRestorationRequest interface. It is hidden
     * from the schema and ignored by Jackson, so the backup type appears only once in JSON, under
     * "type", and is not written a second time as "backupType".
     */
    @Override
    @Schema(hidden = true)
    @JsonIgnore
    public BackUpType getBackupType() {
        return type;
    }

    @Override
    @Schema(hidden = true)
    @JsonIgnore
    public String getFilename() {
        return fileName;
    }

}
