/*
 * Name-keyed in-memory registry of flags that announces each addition on the shared Pubsub, so
 * subscribers such as FeatureFlagsSetter can attach experiment state to the new flag.
 */
package io.rollout.flags;

import io.rollout.events.Pubsub;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A simple repository keeping the {@link BaseVariant}s in memory by their names.
 */
public class FeatureFlagsRepository {
    private ConcurrentHashMap<String, BaseVariant> flagsByName;
    private Pubsub<BaseVariant> pubsub;

    public static String flagAddedEvent = "io.rollout.flags.flagAddedEvent";

    public FeatureFlagsRepository(Pubsub<BaseVariant> publisher) {
        this.pubsub = publisher;
        this.flagsByName = new ConcurrentHashMap<String, BaseVariant>();
    }

    public void addFeatureFlag(BaseVariant flag, String name) {
        // The name is set before storing so the map key and the flag's own name agree; an existing
        // flag with the same name is replaced.
        flag.setName(name);
        this.flagsByName.put(flag.getName(), flag);

        // Publishing is synchronous, so the listeners have finished with the flag before this
        // method returns.
        this.pubsub.publish(FeatureFlagsRepository.flagAddedEvent, flag);
    }

    public void addFeatureFlagsFromMap(Map<String, BaseVariant> flags) {
        for (Map.Entry<String, BaseVariant> entry : flags.entrySet()) {
            addFeatureFlag(entry.getValue(), entry.getKey());
        }
    }

    public BaseVariant getFeatureFlagByName(String name) {
        return this.flagsByName.get(name);
    }

    public ConcurrentHashMap<String, BaseVariant> getAllFlags() {
        return this.flagsByName;
    }
}
