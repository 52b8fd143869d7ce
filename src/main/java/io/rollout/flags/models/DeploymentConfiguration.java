package io.rollout.flags.models;

/**
 * Holds the condition that decides an experiment's flag values.
 */
public class DeploymentConfiguration {
    private final String condition;

    /**
     * The condition is a parser expression, such as isInTargetGroup("tg1").
     */
    public DeploymentConfiguration(String condition) {
        this.condition = condition;
    }

    public String getCondition() {
        return condition;
    }
}
