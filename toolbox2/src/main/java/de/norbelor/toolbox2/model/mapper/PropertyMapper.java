/*
 * Copies a Properties object into a new Jackson object, one text field for each key.
 */
package de.norbelor.toolbox2.model.mapper;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.Properties;

import lombok.AllArgsConstructor;

import org.springframework.stereotype.Component;

/**
 * Turns properties into a flat JSON object of key to text value.
 */
@Component
@AllArgsConstructor
public class PropertyMapper {

    private ObjectMapper objectMapper;

    public JsonNode createNode(final Properties properties) {
        final ObjectNode node = objectMapper.createObjectNode();
        // stringPropertyNames also includes default properties. Sorting fixes the field order, so
        // {b=2, a=1} gives {"a":"1","b":"2"}. Values stay text even when they look numeric.
        properties.stringPropertyNames().stream().sorted().forEach(key -> node.put(key, properties.getProperty(key)));
        return node;
    }
}
