/*
 * Carries one licence as a validated, serializable record: its key, workspace count, expiry date,
 * state, creation and last-update timestamps and a Base64 AES key. Bean Validation checks the
 * components, and the Schema annotations describe them for the OpenAPI document. Equality and
 * hashing use only the database id and the licence key. Two instances that differ only in dates,
 * state, workspace count or key material therefore count as the same licence in sets and as map
 * keys.
 */
package de.norbelor.toolbox2.model.records;

import de.norbelor.toolbox2.common.enums.LicenceState;
import de.norbelor.toolbox2.common.helper.LicenceKey;

import io.swagger.v3.oas.annotations.media.Schema;

import jakarta.validation.constraints.NotBlank;
import jakarta.validation.constraints.NotNull;

import java.io.Serializable;
import java.time.LocalDate;
import java.time.ZonedDateTime;
import java.util.Objects;

public record LicenceDto(
        @NotNull @Schema(name = "id", nullable = true,
                description = "Database id of the clinic. Long.",
                minimum = "1") Long id,
        @NotNull @LicenceKey @Schema(name = "licenceKey", requiredMode = Schema.RequiredMode.REQUIRED,
                description = "licenceKey, must not be empty or blank, must be a valid key.") String licenceKey,
        @Schema(name = "workSpaces", nullable = false,
                description = "Number of the workspaces of a licence. int.",
                minimum = "1") int workSpaces,
        @NotNull(message = "Expiration date must be set!") @Schema(name = "expiringDate", requiredMode = Schema.RequiredMode.REQUIRED,
                description = "Expiration date, must not be empty or blank.") LocalDate expiringDate,
        @NotNull(message = "Licence status must be set.") @Schema(name = "licenceState", requiredMode = Schema.RequiredMode.REQUIRED,
                description = "Licence status, must not be empty or blank.") LicenceState licenceState,
        @NotNull(message = "Creation timestamp must be set") @Schema(name = "created", requiredMode = Schema.RequiredMode.REQUIRED,
                description = "Creation timestamp, must not be empty or blank.") ZonedDateTime created,
        @NotNull(message = "Last updateUser timestamp must be set.") @Schema(name = "lastUpdate", requiredMode = Schema.RequiredMode.REQUIRED,
                description = "Last updateUser timestamp, must not be empty or blank.") ZonedDateTime lastUpdate,
        @NotBlank @Schema(name = "aesKey", requiredMode = Schema.RequiredMode.REQUIRED,
                description = "AesKey, must not be empty or blank, base64 encoded.") String aesKey) implements Serializable {

    // Replaces the record's default component-wise equality with a comparison of id and licenceKey
    // only.
    @Override
    public boolean equals(final Object object) {
        if (this == object) {
            return true;
        }
        // Records are implicitly final, so the getClass comparison and an instanceof check accept
        // the same objects here, and the relation stays symmetric.
        if (object == null || getClass() != object.getClass()) {
            return false;
        }
        LicenceDto that = (LicenceDto) object;
        // Objects.equals treats two null ids as equal, so unsaved records with the same key match;
        // for example (null, "K", 2 workspaces) equals (null, "K", 5 workspaces).
        return Objects.equals(this.id, that.id) && Objects.equals(this.licenceKey, that.licenceKey);
    }

    @Override
    public int hashCode() {
        // Hashes the same two fields that equals compares, so equal records always share a hash
        // code, as HashSet and HashMap require; changing one method without the other breaks that.
        return Objects.hash(this.id, this.licenceKey);
    }
}
