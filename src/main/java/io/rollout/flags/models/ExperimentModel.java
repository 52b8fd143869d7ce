package io.rollout.flags.models;

import java.util.List;

/**
 * An experiment: the flags it applies to and the deployment configuration that decides their
 * values.
 */
public class ExperimentModel {
    private final DeploymentConfiguration deploymentConfiguration;
    private final List<FeatureFlagModel> featureFlags;

    /**
     * Flags are named rather than held, so an experiment can name a flag that is only added later.
     * The list is kept as given.
     */
    public ExperimentModel(DeploymentConfiguration deploymentConfiguration, List<FeatureFlagModel> featureFlags) {
        this.deploymentConfiguration = deploymentConfiguration;
        this.featureFlags = featureFlags;
    }

    public DeploymentConfiguration getDeploymentConfiguration() {
        return deploymentConfiguration;
    }

    public List<FeatureFlagModel> getFeatureFlags() {
        return featureFlags;
    }
}
