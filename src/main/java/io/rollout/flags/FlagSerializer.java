/*
 * Converts a flag's name, default value and options into a JSON object; the options already
 * include the default, since BaseVariant appends it when absent.
 */
package io.rollout.flags;

import org.json.JSONArray;
import org.json.JSONObject;

public class FlagSerializer {
    public JSONObject serialize(BaseVariant flag) {
        JSONObject serializedFlag = new JSONObject();
        serializedFlag.put("name", flag.getName());
        serializedFlag.put("defaultValue", flag.getDefaultValue());

        JSONArray optionsArray = new JSONArray();
        for (String option : flag.getOptions()) {
            optionsArray.put(option);
        }

        serializedFlag.put("options", optionsArray);

        return serializedFlag;
    }
}
