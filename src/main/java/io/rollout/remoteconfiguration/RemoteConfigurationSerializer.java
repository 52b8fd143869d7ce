/*
 * Turns a remote variable into a JSON object holding its name, type, external type and default
 * value.
 */
package io.rollout.remoteconfiguration;

import org.json.JSONObject;

public class RemoteConfigurationSerializer {

    public RemoteConfigurationSerializer() {

    }

    public JSONObject serialize(RemoteConfigurationBase remoteVariable) {
        JSONObject json = new JSONObject();
        json.put("name", remoteVariable.getName());
        json.put("type", remoteVariable.getType());
        json.put("externalType", remoteVariable.getExternalType());
        // With org.json, putting a null value removes the key, so a variable without a default has
        // no "defaultValue" entry.
        json.put("defaultValue", remoteVariable.getDefaultValue());
        return json;
    }
}
