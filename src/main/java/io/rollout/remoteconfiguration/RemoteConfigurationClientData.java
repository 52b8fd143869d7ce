/*
 * Holds remote configuration models keyed by their name in a concurrent map. Adding a model whose
 * name is already present replaces the earlier one. The accessor returns the live map itself, so
 * callers see later additions and can change it.
 */
package io.rollout.remoteconfiguration;

import java.util.ArrayList;
import java.util.concurrent.ConcurrentHashMap;

public class RemoteConfigurationClientData {

    private ConcurrentHashMap<String, RemoteConfigurationModel> modelsByName;

    public RemoteConfigurationClientData() {
        this.modelsByName = new ConcurrentHashMap<>();
    }

    public void setRemoteVariableModels(ArrayList<RemoteConfigurationModel> remoteVariablesModel) {
        for (RemoteConfigurationModel model : remoteVariablesModel) {
            modelsByName.put(model.getName(), model);
        }
    }

    public void addRemoteVariableModel(RemoteConfigurationModel remoteVariableModel) {
        modelsByName.put(remoteVariableModel.getName(), remoteVariableModel);
    }

    public ConcurrentHashMap<String, RemoteConfigurationModel> availableRemoteVariableModels() {
        return modelsByName;
    }
}
