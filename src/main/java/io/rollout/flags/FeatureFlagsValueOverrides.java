package io.rollout.flags;

import io.rollout.client.Core;
import io.rollout.io.ObjectsArchive;
import io.rollout.io.SimpleMapMapper;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Holds a key-value store of flag overrides
 */
public class FeatureFlagsValueOverrides {
    private ObjectsArchive archive;
    private Map<String, String> values;
    private FeatureFlagsSetter flagsSetter;

    public FeatureFlagsValueOverrides(ObjectsArchive archive) {
        this.archive = archive;
        // Stored overrides are loaded under "values". If nothing is stored, an empty map is used
        // and is not written until the first change.
        this.values = this.archive.unarchiveObject(new SimpleMapMapper(), "values");
        if (this.values == null) {
            values = new ConcurrentHashMap<String, String>();
        }
    }

    private void saveValues() {
        this.archive.archiveObject(this.values, new SimpleMapMapper(), "values");
    }

    /**
     * Checks if the specified flag has a local override.
     * @param name
     * @return
     */
    public boolean flagHasOverride(String name) {
        return this.values.containsKey(name);
    }

    public String getOverrideValueForName(String name) {
        return this.values.get(name);
    }

    /**
     * Clears overrides for given flag
     * @param name
     */
    public void clearOverrideForName(String name) {
        // flagsSetter must be set before any override is changed, or this throws
        // NullPointerException. The flag is unfrozen before its override is removed.
        flagsSetter.unfreezeFlagWithName(name);
        this.values.remove(name);
        this.saveValues();
    }


    /**
     * Clears all local overrides
     */
    public void clearOverrides() {
        // Replaces the map rather than clearing it, and deletes the stored entry instead of
        // writing an empty map.
        Core.unfreeze();
        this.values = new ConcurrentHashMap<String, String>();
        this.archive.removeArchivedObject("values");
    }

    /**
     * Overrides a flag's default value
     * @param flag
     * @param value
     */
    public void setOverrideValueForFlag(BaseFlag flag, String value) {
        // Reads the name field directly for unfreezing but stores under getName(). For BaseFlag
        // both return the same field.
        flagsSetter.unfreezeFlagWithName(flag.name);
        this.values.put(flag.getName(), value);
        this.saveValues();
    }

    /**
     * Overrides a flag's default value
     * @param flagName
     * @param value
     */
    public void setFlagValueForName(String flagName, String value) {
        flagsSetter.unfreezeFlagWithName(flagName);
        this.values.put(flagName, value);
        this.saveValues();
    }

    public void setFlagsSetter(FeatureFlagsSetter setter) {
        // Allows only one setter. A second call throws.
        if (this.flagsSetter == null) {
            this.flagsSetter = setter;
        } else {
            throw new RuntimeException("Can only set setter once");
        }
    }
}
