package de.norbelor.toolbox2.model.records;

import com.fasterxml.jackson.annotation.JsonIgnore;

import de.norbelor.toolbox2.common.enums.BackUpType;

import io.swagger.v3.oas.annotations.media.Schema;

import java.util.Set;

/**
 * Backs up all toolbox users, or the ones named.
 *
 * @param backUpAllUsers true to back up every user, the names are ignored then.
 * @param usernames      the users to back up.
 */
public record BackUpRequestToolboxUser(
        @Schema(name = "backUpAllUsers", requiredMode = Schema.RequiredMode.REQUIRED, type = "boolean")
        boolean backUpAllUsers,
        @Schema(name = "usernames", requiredMode = Schema.RequiredMode.NOT_REQUIRED)
        Set<String> usernames
) implements BackUpRequest {

    @Override
    @Schema(hidden = true)
    @JsonIgnore
    public BackUpType getBackupType() {
        // Constant USER. The usernames field has no constraint, so it may be null or empty; the
        // service reads it only when backUpAllUsers is false.
        return BackUpType.USER;
    }
}
