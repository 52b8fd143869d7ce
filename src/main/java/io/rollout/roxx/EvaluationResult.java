package io.rollout.roxx;

/**
 * The value an expression left on top of the stack, read as the type the caller needs.
 */
public class EvaluationResult {
    private final Object value;

    public EvaluationResult(Object value) {
        this.value = value;
    }

    /**
     * True only for a Boolean true; never null.
     */
    public Boolean boolValue() {
        // Any other value, such as the string "yes", gives false.
        return Boolean.TRUE.equals(value);
    }

    /**
     * A String as it is and a Boolean as "true" or "false"; null for anything else.
     */
    public String stringValue() {
        if (value instanceof String || value instanceof Boolean) {
            return value.toString();
        }

        return null;
    }

    /**
     * The number as an Integer, or null when the value is not a number.
     */
    public Integer integerValue() {
        // Truncates: 2.9 gives 2. A long outside int range wraps around.
        return value instanceof Number ? ((Number) value).intValue() : null;
    }

    /**
     * The number as a Double, or null when the value is not a number.
     */
    public Double doubleValue() {
        return value instanceof Number ? ((Number) value).doubleValue() : null;
    }
}
