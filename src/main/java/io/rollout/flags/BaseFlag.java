/*
 * Boolean flag built on BaseVariant with the fixed string options false and true. isEnabled
 * evaluates the flag and reports whether the result is exactly true.
 */
package io.rollout.flags;

import io.rollout.context.Context;

/**
 * Base class for boolean flag
 */
public class BaseFlag extends BaseVariant {
    protected final static String flagValueTrue = "true";
    protected final static String flagValueFalse = "false";

    protected BaseFlag() {
        super(flagValueFalse, new String[]{flagValueFalse, flagValueTrue});
    }

    /**
     * Either default is already one of the two options, so BaseVariant appends nothing to the
     * options.
     */
    protected BaseFlag(boolean defaultValue) {
        super(defaultValue ? flagValueTrue : flagValueFalse, new String[]{flagValueFalse, flagValueTrue});
    }

    protected String value(Context context) {
        return super.value(context, true);
    }

    public boolean isEnabled() {
        return isEnabledFromString(value());
    }

    public String getName(){
        return this.name;
    }

    protected boolean isEnabledFromString(String value) {
        // The comparison is case-sensitive, so a value of TRUE counts as disabled.
        return value.equals(flagValueTrue);
    }

    protected void unfreeze(){
        super.unfreeze();
    }

    @Override
    public String toString() {
        // Uses peek, which is synchronized like value.
        return String.format("%s - %s (%s)", super.toString(), name, isEnabledFromString(peek()) ? "enabled" : "disabled");
    }
}
