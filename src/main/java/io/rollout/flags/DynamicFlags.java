package io.rollout.flags;

public class DynamicFlags {
    /**
     * Call value() before isExperimenting(), because evaluation sets that field. Returns the
     * caller's default unless an override or a matching experiment supplied the value.
     */
    public boolean dynamicValue(BaseFlag flag, boolean defaultValue) {
        String flagValue;
        boolean experimenting;
        // Holds the flag's lock, so no other evaluation resets the field between the two calls.
        synchronized (flag) {
            flagValue = flag.value();
            experimenting = flag.isExperimenting();
        }
        if (!experimenting) {
            return defaultValue;
        }

        return flag.isEnabledFromString(flagValue);
    }
}
