package io.rollout.properties;

import io.rollout.context.Context;

/**
 * A named, typed value that expressions read with the "property" operator. The value is computed
 * by the caller's generator, from the context of the evaluation.
 */
public class CustomProperty {
    public enum Type {
        INT, DOUBLE, SEMVER, STRING, BOOL
    }

    /**
     * Computes a property's value; the context is null when there is none.
     */
    public interface Generator {
        /**
         * Called on every evaluation; the value is never cached. May return null.
         */
        Object generate(Context context);
    }

    private final String name;
    private final Type type;
    private final Generator generator;

    public CustomProperty(String name, Type type, Generator generator) {
        this.name = name;
        this.type = type;
        this.generator = generator;
    }

    public String getName() {
        return name;
    }

    public Type getType() {
        return type;
    }

    /**
     * The value computed with no context.
     */
    public Object getValue() {
        // Passes null, so the generator must handle a missing context.
        return generator.generate(null);
    }

    /**
     * The value computed from the given context.
     */
    public Object getValue(Context context) {
        return generator.generate(context);
    }
}
