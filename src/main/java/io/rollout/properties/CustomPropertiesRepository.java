package io.rollout.properties;

import java.util.concurrent.ConcurrentHashMap;

/**
 * A simple repository holding {@link CustomProperty}s by name.
 */
public class CustomPropertiesRepository {
    private final ConcurrentHashMap<String, CustomProperty> customProperties = new ConcurrentHashMap<String, CustomProperty>();

    /**
     * Adds a custom property. A property with an existing name replaces the older one.
     */
    public void addCustomProperty(CustomProperty customProperty) {
        // A null name throws, since ConcurrentHashMap rejects null keys.
        customProperties.put(customProperty.getName(), customProperty);
    }

    /**
     * Returns the property by the given name, or null if it doesn't exist.
     */
    public CustomProperty getCustomPropertyByName(String name) {
        // A null name throws here too, rather than returning null.
        return customProperties.get(name);
    }
}
