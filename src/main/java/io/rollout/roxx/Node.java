package io.rollout.roxx;

/**
 * One token of an expression: an operand (Rand), an operator name (Rator) or an unrecognised
 * token (Unknown).
 */
public class Node {
    public enum Type {
        Rand, Rator, Unknown
    }

    private final Type type;
    private final Object value;

    /**
     * For Rator, the value is the operator name looked up in the parser's map.
     */
    public Node(Type type, Object value) {
        this.type = type;
        this.value = value;
    }

    public Type getType() {
        return type;
    }

    public Object getValue() {
        return value;
    }
}
