package io.rollout.context;

import java.util.Map;

/**
 * Represents the user context. Holds a user identifier and any more data that is used to evaluate feature flags and
 * experiments.
 *
 * <code>
 *     Context userContext = context().from(userProperties)
 * </code>
 */
public interface Context {
    /**
     * Retrieves a property from the context by it's key.
     *
     * @param key The key by which the property will be fetched.
     * @return The property's value
     */
    Object get(String key);

    /**
     * Builds contexts from plain maps. Each call returns a new ContextImp, so later changes to the
     * source map do not reach it.
     */
    class Builder {
        /**
         * Creates a new context from a &lt;String, Object&gt; Map
         *
         * @param values The properties to populate the context with.
         * @return The created context.
         */
        public Context from(Map<String, Object> values) {
            // If the map has a null key or a null value, the context comes out empty.
            return new ContextImp(values);
        }
    }
}
