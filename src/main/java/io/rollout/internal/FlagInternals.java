package io.rollout.internal;

import io.rollout.flags.BaseVariant;
import io.rollout.logging.Logging;

import java.lang.reflect.Method;

/**
 * Reaches a flag's protected members from outside its package.
 */
public class FlagInternals {
    private final BaseVariant flag;

    public FlagInternals(BaseVariant flag) {
        this.flag = flag;
    }

    /**
     * Runs the flag's protected unfreeze(), as overridden by its class.
     */
    public void unfreeze() {
        try {
            // The method is looked up on BaseVariant, and invoke dispatches it to the flag's own
            // override.
            Method unfreeze = BaseVariant.class.getDeclaredMethod("unfreeze");
            // Needed because unfreeze() is protected and this class is in another package.
            unfreeze.setAccessible(true);
            unfreeze.invoke(flag);
        } catch (ReflectiveOperationException e) {
            // A failure is logged, not thrown, so the caller carries on.
            Logging.getLogger().error("Failed to unfreeze flag " + flag.getName() + ": ", e);
        }
    }
}
