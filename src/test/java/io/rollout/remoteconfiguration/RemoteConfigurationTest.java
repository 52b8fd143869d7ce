/*
 * Checks how remote configurations take values from models, fall back to defaults and are
 * serialized. Before each test, Core is set up over a file archive in a fresh temporary folder,
 * and three of the four configurations are registered under names. ratio is left out, so tests can
 * see what happens to a configuration that is not yet registered. Values are pushed in through
 * Core's setter and read back through getValue or the dynamic helpers.
 */
package io.rollout.remoteconfiguration;

import io.rollout.client.Core;
import io.rollout.io.FileObjectsArchive;

import org.json.JSONObject;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

class RemoteConfigurationTest {
    @TempDir
    File folder;

    /**
     * Each configuration is an empty anonymous subclass holding a default value and a type. JUnit
     * builds a new test instance for each test, so every test starts from these defaults.
     */
    private final RemoteConfigurationBase<String> color = new RemoteConfigurationBase<String>("red", RemoteConfigurationBase.Type.STRING) {};
    private final RemoteConfigurationBase<Boolean> enabled = new RemoteConfigurationBase<Boolean>(false, RemoteConfigurationBase.Type.BOOL) {};
    private final RemoteConfigurationBase<Integer> size = new RemoteConfigurationBase<Integer>(10, RemoteConfigurationBase.Type.INT) {};
    private final RemoteConfigurationBase<Double> ratio = new RemoteConfigurationBase<Double>(0.5, RemoteConfigurationBase.Type.DOUBLE) {};

    @BeforeEach
    void setup() {
        Core.setup(new FileObjectsArchive(new File(folder, "archive.json")));
        Core.setContext(null);
        Core.getRemoteConfigurationRepository().addRemoteVariable(color, "color");
        Core.getRemoteConfigurationRepository().addRemoteVariable(enabled, "enabled");
        Core.getRemoteConfigurationRepository().addRemoteVariable(size, "size");
    }

    private static RemoteConfigurationModel model(String name, String type, String condition) {
        return new RemoteConfigurationModelBuilder().withName(name).withType(type).withCondition(condition).build();
    }

    @Test
    void modelsGiveEachTypeItsValueAndUnlistedOnesReset() {
        RemoteConfigurationSetter setter = Core.getRemoteConfigurationSetter();
        setter.setForRemoteVariables(Arrays.asList(model("color", "STRING", "\"blue\""), model("enabled", "BOOL", "true"),
                model("size", "INT", "25"), model("ratio", "DOUBLE", "2.5")));
        assertEquals("blue", color.getValue());
        assertTrue(enabled.getValue());
        assertEquals(Integer.valueOf(25), size.getValue());
        // The ratio model was set before ratio was registered, and registering it afterwards still
        // yields 2.5.
        Core.getRemoteConfigurationRepository().addRemoteVariable(ratio, "ratio");
        assertEquals(Double.valueOf(2.5), ratio.getValue());

        // The new list replaces the whole previous set. color and enabled are no longer listed, so
        // they go back to "red" and false. size has text where an INT is expected, so it falls
        // back to 10 and reports that it is using its default.
        setter.setForRemoteVariables(Arrays.asList(model("size", "INT", "\"not a number\"")));
        assertEquals("red", color.getValue());
        assertFalse(enabled.getValue());
        assertEquals(Integer.valueOf(10), size.getValue());
        assertTrue(size.isUsingDefault());

        size.isFrozen = true;
        // After isFrozen is set by hand, unfreeze clears it on this registered configuration.
        Core.unfreeze();
        assertFalse(size.isFrozen);
    }

    @Test
    void dynamicValuesFallBackToTheCallersDefault() throws InterruptedException {
        DynamicRemoteConfigurations dynamic = new DynamicRemoteConfigurations();
        // With no model, the helper returns the caller's default ("green", 7), not the
        // configuration's own ("red", 10).
        assertEquals("green", dynamic.dynamicString(color, "green"));
        assertEquals(7, dynamic.dynamicInt(size, 7));
        Core.getRemoteConfigurationSetter().setForRemoteVariables(Arrays.asList(model("color", "STRING", "\"blue\""),
                model("enabled", "BOOL", "true"), model("ratio", "DOUBLE", "2.5")));
        assertEquals("blue", dynamic.dynamicString(color, "green"));
        assertTrue(dynamic.dynamicBoolean(enabled, false));
        // ratio is not registered in this test, so its model does not apply and the caller's 0.1
        // comes back.
        assertEquals(0.1, dynamic.dynamicDouble(ratio, 0.1));

        // Another thread's evaluation of the same configuration must not reset the state read here.
        Thread other = new Thread(new Runnable() {
            public void run() {
                for (int i = 0; i < 200000; i++) {
                    color.getValue();
                }
            }
        });
        other.start();
        // The loop runs for as long as the other thread does, so these reads overlap its getValue
        // calls.
        while (other.isAlive()) {
            assertEquals("blue", dynamic.dynamicString(color, "green"));
        }
        other.join();
    }

    @Test
    void modelsAreBuiltFromJsonAndKeptByName() {
        RemoteConfigurationModel model = new RemoteConfigurationModelBuilder()
                .withJsonObject(new JSONObject("{\"name\": \"size\", \"type\": \"int\", \"conditions\": \"25\"}")).build();
        assertEquals("size", model.getName());
        assertEquals(RemoteConfigurationBase.Type.INT, model.getType());
        assertEquals("25", model.getCondition());

        RemoteConfigurationClientData data = new RemoteConfigurationClientData();
        data.setRemoteVariableModels(new ArrayList<RemoteConfigurationModel>(Arrays.asList(model)));
        RemoteConfigurationModel replacement = model("size", "INT", "30");
        data.addRemoteVariableModel(replacement);
        // A model added under a name that is already present replaces the earlier one in the
        // name-keyed map.
        assertSame(replacement, data.availableRemoteVariableModels().get("size"));
    }

    @Test
    void serializesNameTypesAndDefault() {
        // The name is "size" because setup registered it under that name, and an INT reports the
        // external type "Number".
        JSONObject json = new RemoteConfigurationSerializer().serialize(size);
        assertEquals("size", json.get("name"));
        assertEquals(RemoteConfigurationBase.Type.INT, json.get("type"));
        assertEquals("Number", json.get("externalType"));
        assertEquals(10, json.get("defaultValue"));
        // A null default leaves out the defaultValue key.
        assertFalse(new RemoteConfigurationSerializer().serialize(new RemoteConfigurationBase<String>(null, RemoteConfigurationBase.Type.STRING) {}).has("defaultValue"));
    }
}
