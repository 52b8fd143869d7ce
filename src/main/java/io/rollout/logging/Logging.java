package io.rollout.logging;

/**
 * Reports the library's errors on standard error.
 */
public class Logging {
    private static final Logging logger = new Logging();

    public static Logging getLogger() {
        return logger;
    }

    /**
     * Prints the message and the exception's stack trace on standard error.
     */
    public void error(String message, Throwable throwable) {
        System.err.println(message);
        // The stack trace also goes to standard error. A null throwable would throw here.
        throwable.printStackTrace();
    }
}
