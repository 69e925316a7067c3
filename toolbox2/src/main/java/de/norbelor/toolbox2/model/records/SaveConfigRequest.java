/*
 * Asks to store a configuration of a given ConfigType whose properties arrive as an arbitrary JSON
 * node. Both the type and a non-empty node are required.
 */
package de.norbelor.toolbox2.model.records;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.databind.JsonNode;

import de.norbelor.toolbox2.common.enums.ConfigType;

import io.swagger.v3.oas.annotations.media.Schema;

import jakarta.validation.constraints.AssertTrue;
import jakarta.validation.constraints.NotNull;

public record SaveConfigRequest(
                                @NotNull
                                @Schema(name = "configType",
                                        requiredMode = Schema.RequiredMode.REQUIRED) ConfigType configType,
                                @NotNull
                                @Schema(name = "config",
                                        requiredMode = Schema.RequiredMode.REQUIRED,
                                        implementation = JsonNode.class,
                                        description = "A node containing the properties as key-value pair.") JsonNode config) {

    /**
     * No built-in constraint checks a JSON node for emptiness, so this does.
     */
    @JsonIgnore
    @Schema(hidden = true)
    @AssertTrue(message = "must not be empty")
    public boolean isConfigNotEmpty() {
        // Returns true for a null config so that only @NotNull reports that case and the user does
        // not get two messages. An empty node such as {} or [] returns false and triggers "must
        // not be empty", while {"a":1} passes.
        return null == config || !config.isEmpty();
    }
}
