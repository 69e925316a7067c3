/*
 * Names a backup to restore by its BackUpType and file name, and exposes both through the
 * BackUpRestorationRequest interface.
 */
package de.norbelor.toolbox2.model.records;

import com.fasterxml.jackson.annotation.JsonIgnore;

import de.norbelor.toolbox2.common.enums.BackUpType;

import io.swagger.v3.oas.annotations.media.Schema;

import jakarta.validation.constraints.NotBlank;
import jakarta.validation.constraints.NotNull;

import org.hibernate.validator.constraints.Length;

public record SimpleBackUpRestorationRequest(
        @NotNull @Schema(name = "type", implementation = BackUpType.class, requiredMode = Schema.RequiredMode.REQUIRED)
        BackUpType type,
        @NotBlank @Length(min = 5) @Schema(name = "fileName", minLength = 5, requiredMode = Schema.RequiredMode.REQUIRED)
        String fileName
) implements BackUpRestorationRequest {

    @Schema(hidden = true)
    @JsonIgnore
    @Override
    public BackUpType getBackupType () {
        return this.type;
    }


    @Override
    @Schema(hidden = true)
    @JsonIgnore
    public String getFilename () {
        return this.fileName;
    }
}
