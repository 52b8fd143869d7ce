/*
 * Holds the name, type and condition expression of one remote configuration, as read from JSON or
 * set through the builder. The setter matches models to variables by name.
 */
package io.rollout.remoteconfiguration;

public class RemoteConfigurationModel {
    private String name;
    private String condition;
    private RemoteConfigurationBase.Type type;

    public RemoteConfigurationModel(String name, RemoteConfigurationBase.Type type, String condition) {
        this.name = name;
        this.type = type;
        this.condition = condition;
    }
    public String getName() { return this.name; }
    public String getCondition() { return this.condition; }
    public RemoteConfigurationBase.Type getType() {
        return this.type;
    }
}
