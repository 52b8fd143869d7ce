package io.rollout.utils;

public class Base64 {
    /**
     * Decodes Base64 text. 0 is the only flag, the standard alphabet.
     */
    public static byte[] decode(String str, int flags) {
        // The flags are ignored. Text that is not valid Base64 throws IllegalArgumentException.
        return java.util.Base64.getDecoder().decode(str);
    }
}
