package com.dorsadex.odf2.core.settings;

import com.dorsadex.odf2.core.OdfFrameworkException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.nio.file.Path;
import java.util.List;
import java.util.Optional;

/**
 * Stand-in for the framework's configuration: one JSON file whose top-level member names are the
 * property names, e.g. "email-fetch.s3bucket".
 */
public class JsonBasedConfiguration {

    private final ObjectMapper mapper = new ObjectMapper();
    private final JsonNode root;

    public JsonBasedConfiguration(Path file) {
        try {
            this.root = mapper.readTree(file.toFile());
        } catch (IOException e) {
            throw new OdfFrameworkException(String.format("Unable to read configuration file='%s'", file), e);
        }
    }

    /**
     * A number or boolean gives its text; a missing or null member gives an empty Optional.
     */
    public Optional<String> getProperty(String name) {
        return Optional.ofNullable(root.get(name))
                .filter(node -> !node.isNull())
                .map(JsonNode::asText);
    }

    public String getRequiredProperty(String name) {
        return getProperty(name).orElseThrow(() -> new OdfFrameworkException(
                String.format("Required configuration property '%s' is missing", name)));
    }

    /**
     * Converts each element of the array with Jackson; empty when the property is absent.
     */
    public <T> List<T> getArrayProperty(String name, Class<T> elementType) {
        JsonNode node = root.get(name);
        if (node == null || node.isNull()) {
            return List.of();
        }
        try {
            return mapper.convertValue(node,
                    mapper.getTypeFactory().constructCollectionType(List.class, elementType));
        } catch (IllegalArgumentException e) {
            throw new OdfFrameworkException(String.format("Unable to read configuration property '%s' as a list of '%s'",
                    name, elementType), e);
        }
    }
}
