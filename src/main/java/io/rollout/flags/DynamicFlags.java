package io.rollout.flags;

public class DynamicFlags {
    /**
     * Call value() before isExperimenting(), because evaluation sets that field. Returns the
     * caller's default unless an override or a matching experiment supplied the value.
     */
    public boolean dynamicValue(BaseFlag flag, boolean defaultValue) {
        String flagValue = flag.value();
        boolean experimenting = flag.isExperimenting();
        if (!experimenting) {
            return defaultValue;
        }

        return flag.isEnabledFromString(flagValue);
    }
}
