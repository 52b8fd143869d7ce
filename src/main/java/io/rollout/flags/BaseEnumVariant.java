/*
 * Abstract base for enum-valued flags that keeps the enum mapping and default here and delegates
 * naming to a wrapped BaseVariant, which must be set before setName or getName is called.
 */
package io.rollout.flags;

import java.util.Map;

/**
 * Base class for enum flag variant
 */
public abstract class BaseEnumVariant<T extends Enum<T>> {

    protected Map<String, T> values;
    protected T defaultValue;
    protected BaseVariant rawVariant;

    protected BaseEnumVariant() {
    }

    protected void setName(String name) {
        rawVariant.setName(name);
    }

    public abstract T getValue();

    public String getName() {
        return rawVariant.getName();
    }

    public BaseVariant getRawVariant() {
        return rawVariant;
    }
}
