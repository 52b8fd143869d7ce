/*
 * Collects the name, type and condition of a remote configuration, either from a JSON object or
 * field by field, and build() creates the model from them. Fields never set are passed on as null.
 */
package io.rollout.remoteconfiguration;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class RemoteConfigurationModelBuilder {
    private String name;
    private RemoteConfigurationBase.Type type;
    private String condition;
    public RemoteConfigurationModelBuilder() {
    }

    /**
     * getString throws JSONException when the "name", "type" or "conditions" key is missing. The
     * type is upper-cased with Locale.ENGLISH, so "int" maps to INT, while an unknown type makes
     * valueOf throw IllegalArgumentException.
     */
    public RemoteConfigurationModelBuilder withJsonObject(JSONObject jsonObject) throws JSONException {
        this.name = jsonObject.getString("name");
        this.type = RemoteConfigurationBase.Type.valueOf(jsonObject.getString("type").toUpperCase(Locale.ENGLISH));
        this.condition = jsonObject.getString("conditions");
        return this;
    }
    public RemoteConfigurationModelBuilder withName(String name)
    {
        this.name = name;
        return this;
    }

    /**
     * No case change is made here, so the text must match a constant name exactly: "INT" works,
     * but "int" throws IllegalArgumentException.
     */
    public RemoteConfigurationModelBuilder withType(String type) {
        this.type =  RemoteConfigurationBase.Type.valueOf(type);
        return this;
    }
    public RemoteConfigurationModelBuilder withCondition(String condition)
    {
        this.condition = condition;
        return this;
    }

    public RemoteConfigurationModel build() {
        return new RemoteConfigurationModel(this.name, this.type, this.condition);
    }
}
