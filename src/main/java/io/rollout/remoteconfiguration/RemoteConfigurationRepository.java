package io.rollout.remoteconfiguration;

import io.rollout.events.Pubsub;

import java.util.concurrent.ConcurrentHashMap;

/**
 * Repository of all remote variables, keyed by name.
 */
public class RemoteConfigurationRepository {
    /**
     * Published after each add. RemoteConfigurationSetter listens for it to assign the variable's
     * condition.
     */
    public static String remoteVariableAddedEvent = "io.rollout.remoteVariables.remoteVariableAddedEvent";

    private ConcurrentHashMap<String,RemoteConfigurationBase> remoteVariablesByName;

    private Pubsub<RemoteConfigurationBase> pubsub;

    public RemoteConfigurationRepository(Pubsub<RemoteConfigurationBase> pubsub) {
        this.pubsub = pubsub;
        this.remoteVariablesByName =  new ConcurrentHashMap<>();
    }

    /**
     * Adds a remote variable.
     *
     * @param remoteVariable
     * Remote variable
     *
     * @param name
     * Name of the remote variable, Use this name to reference this remote variable
     */
    public void addRemoteVariable(RemoteConfigurationBase remoteVariable, String  name) {
        // A name already set on the variable wins over the name argument.
        if (remoteVariable.getName() == null)
        {
            remoteVariable.setName(name);
        }
        // A second variable with the same name replaces the first. The event fires after the put,
        // so listeners can find the variable in the map.
        this.remoteVariablesByName.put(remoteVariable.getName(), remoteVariable);
        pubsub.publish(RemoteConfigurationRepository.remoteVariableAddedEvent, remoteVariable);
    }

    /**
     * Returns the remote variable object.
     *
     *
     * @param name
     * name of the remote variable to be fetched
     *
     * @return remote variable specified by {@code name}.
     */
    public RemoteConfigurationBase getRemoteVariableByName(String name) {
        // Returns null for an unknown name.
        return this.remoteVariablesByName.get(name);
    }

    /**
     * Returns the live map, not a copy.
     */
    public ConcurrentHashMap<String, RemoteConfigurationBase> getAllRemoteVariables()
    {
        return this.remoteVariablesByName;
    }
}
