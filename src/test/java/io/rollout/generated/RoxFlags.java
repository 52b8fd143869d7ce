package io.rollout.generated;

import io.rollout.flags.BaseFlag;

/**
 * The tests' flags, declared as a caller declares them.
 */
public class RoxFlags {
    public static final BaseFlag newCheckout = new BaseFlag() {};
    public static final BaseFlag darkMode = new BaseFlag(true) {};
    /**
     * A static field that is not a flag, then a flag that is not static.
     */
    public static final String notAFlag = "skipped";
    public final BaseFlag notStatic = new BaseFlag() {};
}
