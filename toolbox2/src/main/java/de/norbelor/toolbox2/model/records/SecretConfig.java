/*
 * Holds secret configuration entries of a given ConfigType as a string-to-string map. The map must
 * be present and non-empty, and type-use @NotBlank constraints require every key and value to be
 * non-blank.
 */
package de.norbelor.toolbox2.model.records;

import com.fasterxml.jackson.annotation.JsonIgnore;

import de.norbelor.toolbox2.common.enums.ConfigType;

import io.swagger.v3.oas.annotations.media.Schema;

import jakarta.validation.constraints.NotBlank;
import jakarta.validation.constraints.NotEmpty;
import jakarta.validation.constraints.NotNull;

import java.util.Map;

public record SecretConfig(@NotNull @Schema(requiredMode = Schema.RequiredMode.REQUIRED) ConfigType type,
                           @NotNull
                           @NotEmpty
                           @Schema(requiredMode = Schema.RequiredMode.REQUIRED,
                                   minLength = 1,
                                   implementation = Map.class,
                                   description = "The map of configs, Map<string,string>, " +
                                                 "the key and value of the config entries. Its mend for secret data like credentials.")
                           Map<@NotBlank String, @NotBlank String> properties) {

    @Schema(hidden = true)
    @JsonIgnore
    public String getLicenceKey(){
        // Returns the entry stored under "licenceKey", or null if there is none. On a record whose
        // properties map is null this throws NullPointerException, so it relies on the @NotNull
        // check having passed. @JsonIgnore keeps it out of the serialized JSON.
        return properties.get("licenceKey");
    }
}
