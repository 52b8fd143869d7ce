package io.rollout.remoteconfiguration;

/**
 * Reads the values of remote configurations, falling back to a caller supplied default value
 * when the remote configuration uses its own default.
 */
public class DynamicRemoteConfigurations {

    /**
     * Returns the value of the boolean remote configuration, or {@code defaultValue} when it
     * uses its default.
     */
    public boolean dynamicBoolean(RemoteConfigurationBase<Boolean> configurationBool, boolean defaultValue) {
        return getValueOrDefault(configurationBool, defaultValue);
    }
    /**
     * Returns the value of the string remote configuration, or {@code defaultValue} when it
     * uses its default.
     */
    public String dynamicString(RemoteConfigurationBase<String> configurationString, String defaultValue) {
        return getValueOrDefault(configurationString, defaultValue);
    }

    /**
     * Returns the value of the integer remote configuration, or {@code defaultValue} when it
     * uses its default.
     */
    public int dynamicInt(RemoteConfigurationBase<Integer> configurationInt, int defaultValue) {
        // The base class clears the default flag only for a non-null result, so a flagged value is
        // never unboxed.
        return getValueOrDefault(configurationInt, defaultValue);
    }

    /**
     * Returns the value of the double remote configuration, or {@code defaultValue} when it
     * uses its default.
     */
    public double dynamicDouble(RemoteConfigurationBase<Double> configurationDouble, double defaultValue) {
        return getValueOrDefault(configurationDouble, defaultValue);
    }

    /**
     * The caller's default replaces the value only when the configuration reports it is using its
     * own default. The value is read before the flag because getValue() sets the flag.
     */
    private static <V> V getValueOrDefault(RemoteConfigurationBase remoteConfiguration, V defaultValue) {
        // getValue() evaluates the condition and updates isUsingDefault(); the configuration's lock
        // keeps another evaluation from doing so between the two calls.
        synchronized (remoteConfiguration) {
            V  value = (V)remoteConfiguration.getValue();

            if (remoteConfiguration.isUsingDefault()) {
                return defaultValue;
            }

            return value;
        }
    }
}
