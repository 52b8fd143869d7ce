package io.rollout.flags.models;

/**
 * Names a flag that an experiment applies to.
 */
public class FeatureFlagModel {
    private final String name;

    /**
     * The name has to match the one the flag is registered under in the repository.
     */
    public FeatureFlagModel(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
