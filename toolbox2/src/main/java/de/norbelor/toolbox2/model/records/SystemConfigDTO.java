package de.norbelor.toolbox2.model.records;

import io.swagger.v3.oas.annotations.media.Schema;

import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;

/**
 * The settings of one configurable application as key-value pairs.
 *
 * @param values the settings, by their key in the application's config file.
 */
public record SystemConfigDTO(
        @Schema(name = "values", requiredMode = Schema.RequiredMode.REQUIRED,
                description = "The settings of the application as key-value pairs.")
        Map<String, String> values
) {

    public static SystemConfigDTO fromProperties(final Properties properties) {
        // The TreeMap sorts the keys, so the output order is stable. stringPropertyNames also
        // includes keys from the defaults and skips any entry whose key or value is not a String.
        final Map<String, String> values = new TreeMap<>();
        properties.stringPropertyNames().forEach(key -> values.put(key, properties.getProperty(key)));
        return new SystemConfigDTO(values);
    }
}
