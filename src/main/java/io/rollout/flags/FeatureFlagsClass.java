/*
 * Discovers flags by reflection on a fixed class name. Each public static field whose type is a
 * BaseVariant is read, given its field name as the flag name, and put into a map keyed by that
 * name.
 */
package io.rollout.flags;

import io.rollout.logging.Logging;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.HashMap;

/**
 * Collects all the feature flags declared in a class.
 */

public class FeatureFlagsClass {
    private String featureFlagsClassName = "io.rollout.generated.RoxFlags";

    public String getFeatureFlagsClassName() {
        return featureFlagsClassName;
    }

    /**
     * Collects all flags into a hash map.
     *
     * @return The collected flags by their field names.
     */
    public HashMap<String, BaseVariant> collect() {
        HashMap<String, BaseVariant> flags = new HashMap<String, BaseVariant>();

        try {
            // A missing class is fatal and is rethrown unchecked, while the two reflection errors
            // below are only logged, and the flags collected before the failure are returned.
            Class flagsClass = Class.forName(getFeatureFlagsClassName());
            Field[] allFields = flagsClass.getFields();
            for (int i = 0; i < allFields.length; i++) {
                Field field = allFields[i];
                int modifier = field.getModifiers();
                if (!Modifier.isStatic(modifier)) {
                    continue;
                }

                // Subclasses such as BaseFlag match too, since the check accepts any type
                // assignable to BaseVariant.
                boolean variant = BaseVariant.class.isAssignableFrom(field.getType());
                if (!variant) {
                    continue;
                }

                // At this point the field is guaranteed to be a public static feature flag.
                String name = field.getName();
                BaseVariant flag = (BaseVariant) field.get(null);
                // The name field is written directly, bypassing setName.
                Field nameField = BaseVariant.class.getDeclaredField("name");
                nameField.setAccessible(true);
                nameField.set(flag, name);
                nameField.setAccessible(false);
                flags.put(name, flag);
            }
        } catch (ClassNotFoundException e) {
            throw new RuntimeException("Error while collecting feature flags. make sure you have the class" + getFeatureFlagsClassName() + " in your project", e);
        } catch (IllegalAccessException e) {
            Logging.getLogger().error("Failed to get feature flags class Name: ", e);
        } catch (NoSuchFieldException e) {
            Logging.getLogger().error("Failed to get feature flags class name: ", e);
        }

        return flags;
    }

}
