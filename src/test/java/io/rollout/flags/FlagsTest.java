/*
 * Tests flags through Core: registration of the generated flags, values from experiments under the
 * global context, and overrides kept in the archive. It also covers dynamic values, enum variants
 * and serialization. Core and the RoxFlags fields are static, so each test first runs setup again
 * over its own temporary archive and clears the context.
 */
package io.rollout.flags;

import io.rollout.client.Core;
import io.rollout.context.Context;
import io.rollout.flags.models.DeploymentConfiguration;
import io.rollout.flags.models.ExperimentModel;
import io.rollout.flags.models.FeatureFlagModel;
import io.rollout.generated.RoxFlags;
import io.rollout.io.FileObjectsArchive;
import io.rollout.properties.CustomProperty;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

class FlagsTest {
    @TempDir
    File folder;

    @BeforeEach
    void setup() {
        Core.setup(new FileObjectsArchive(new File(folder, "archive.json")));
        Core.setContext(null);
    }

    /**
     * Builds one experiment that applies a single condition to every named flag.
     */
    private static ExperimentModel experiment(String condition, String... flagNames) {
        FeatureFlagModel[] flags = new FeatureFlagModel[flagNames.length];
        for (int i = 0; i < flagNames.length; i++) {
            flags[i] = new FeatureFlagModel(flagNames[i]);
        }
        return new ExperimentModel(new DeploymentConfiguration(condition), Arrays.asList(flags));
    }

    @Test
    void setupAddsThePublicStaticFlagsOfRoxFlags() {
        // Only the two public static fields of RoxFlags are collected.
        assertEquals(2, Core.getFlagsRepository().getAllFlags().size());
        // The repository holds the flag objects themselves.
        assertSame(RoxFlags.darkMode, Core.getFlagsRepository().getFeatureFlagByName("darkMode"));
        // A collected flag takes its name from its field.
        assertEquals("newCheckout", RoxFlags.newCheckout.getName());
    }

    @Test
    void valuesFollowTheExperimentWithTheGlobalContext() {
        Core.getCustomPropertiesRepository().addCustomProperty(new CustomProperty("beta", CustomProperty.Type.BOOL, new CustomProperty.Generator() {
            public Object generate(Context context) {
                return context.get("beta");
            }
        }));
        Core.getFlagsSetter().setForExperiments(Arrays.asList(experiment("property(\"beta\")", "newCheckout", "darkMode")));
        // No context is set yet; the test expects darkMode still on, matching its true default.
        assertTrue(RoxFlags.darkMode.isEnabled());
        Core.setContext(new Context.Builder().from(Collections.<String, Object>singletonMap("beta", false)));
        // A context whose beta is false turns the flag off.
        assertFalse(RoxFlags.darkMode.isEnabled());
        Core.setContext(new Context.Builder().from(Collections.<String, Object>singletonMap("beta", true)));
        assertTrue(RoxFlags.newCheckout.isEnabled());
        // value() gives the flag's value as the text true or false.
        assertEquals("true", RoxFlags.darkMode.value());

        // A condition yielding a string other than true or false leaves each flag at its own
        // default: newCheckout false, darkMode true.
        Core.getFlagsSetter().setForExperiments(Arrays.asList(experiment("\"maybe\"", "newCheckout", "darkMode")));
        assertFalse(RoxFlags.newCheckout.isEnabled());
        assertTrue(RoxFlags.darkMode.isEnabled());
    }

    @Test
    void experimentsClearUnlistedFlagsAndReachFlagsAddedLater() {
        // The experiment may name a flag that does not exist yet.
        Core.getFlagsSetter().setForExperiments(Arrays.asList(experiment("true", "newCheckout", "later")));
        assertTrue(RoxFlags.newCheckout.isEnabled());
        BaseFlag later = new BaseFlag() {};
        Core.getFlagsRepository().addFeatureFlag(later, "later");
        // A flag added after the experiment is still given its value.
        assertTrue(later.isEnabled());

        // A new set replaces the old one: flags it no longer lists fall back to their false
        // defaults, and darkMode is false by its condition.
        Core.getFlagsSetter().setForExperiments(Arrays.asList(experiment("false", "darkMode")));
        assertFalse(RoxFlags.newCheckout.isEnabled());
        assertFalse(later.isEnabled());
        assertFalse(RoxFlags.darkMode.isEnabled());
    }

    @Test
    void overridesAreStoredAndClearingAllUnfreezes() {
        FeatureFlagsValueOverrides overrides = Core.getOverrides();
        // Overrides can be set from the flag object or by name; both kinds land in the archive.
        overrides.setOverrideValueForFlag(RoxFlags.newCheckout, "true");
        overrides.setFlagValueForName("darkMode", "false");
        assertTrue(RoxFlags.newCheckout.isEnabled());

        // A new setup over the same file finds both overrides again.
        Core.setup(new FileObjectsArchive(new File(folder, "archive.json")));
        assertTrue(RoxFlags.newCheckout.isEnabled());
        assertFalse(RoxFlags.darkMode.isEnabled());
        Core.getOverrides().clearOverrideForName("darkMode");
        // Clearing by name brings back darkMode's true default.
        assertTrue(RoxFlags.darkMode.isEnabled());

        // The flag is frozen by hand to check that clearing every override also unfreezes it.
        RoxFlags.newCheckout.isFrozen = true;
        Core.getOverrides().clearOverrides();
        assertFalse(RoxFlags.newCheckout.isFrozen);
        // With no override and no experiment, newCheckout shows its false default.
        assertFalse(RoxFlags.newCheckout.isEnabled());
        Core.setup(new FileObjectsArchive(new File(folder, "archive.json")));
        // Clearing also removed the overrides from the file, since a new setup finds none.
        assertFalse(Core.getOverrides().flagHasOverride("newCheckout"));
    }

    @Test
    void dynamicValueKeepsTheCallersDefaultUnlessOverriddenOrExperimenting() throws InterruptedException {
        DynamicFlags dynamicFlags = new DynamicFlags();
        // dynamicValue returns the caller's default, false, rather than darkMode's own true
        // default.
        assertFalse(dynamicFlags.dynamicValue(RoxFlags.darkMode, false));
        Core.getFlagsSetter().setForExperiments(Arrays.asList(experiment("true", "newCheckout"), experiment("\"no\"", "darkMode")));
        assertTrue(dynamicFlags.dynamicValue(RoxFlags.newCheckout, false));
        // A condition that yields no boolean again gives the caller's default.
        assertFalse(dynamicFlags.dynamicValue(RoxFlags.darkMode, false));
        Core.getOverrides().setOverrideValueForFlag(RoxFlags.darkMode, "true");
        // An override takes precedence over the caller's default.
        assertTrue(dynamicFlags.dynamicValue(RoxFlags.darkMode, false));

        // Another thread's evaluation of the same flag must not reset the state read here.
        Thread other = new Thread(new Runnable() {
            public void run() {
                for (int i = 0; i < 200000; i++) {
                    RoxFlags.newCheckout.value();
                }
            }
        });
        // While the other thread reads the same flag in a loop, every read here must still see the
        // experiment's true.
        other.start();
        while (other.isAlive()) {
            assertTrue(dynamicFlags.dynamicValue(RoxFlags.newCheckout, false));
        }
        other.join();
    }

    enum Color { RED, GREEN }

    @Test
    void enumVariantReadsThroughItsRawVariant() {
        BaseEnumVariant<Color> color = new BaseEnumVariant<Color>() {
            {
                // The raw variant has RED as its default and GREEN as its other option; getValue
                // maps its text to the enum.
                rawVariant = new BaseVariant("RED", new String[]{"GREEN"}) {};
            }

            public Color getValue() {
                return Color.valueOf(rawVariant.value());
            }
        };
        // Registering the raw variant under a name lets an experiment reach the enum.
        Core.getFlagsRepository().addFeatureFlag(color.getRawVariant(), "color");
        assertEquals(Color.RED, color.getValue());
        Core.getFlagsSetter().setForExperiments(Arrays.asList(experiment("\"GREEN\"", "color")));
        assertEquals(Color.GREEN, color.getValue());
        // The enum variant reports the name given to its raw variant.
        assertEquals("color", color.getName());
    }

    @Test
    void serializesNameDefaultAndOptions() {
        // The options list holds the default alongside the other options, sorted.
        assertEquals("{\"defaultValue\":\"true\",\"name\":\"darkMode\",\"options\":[\"false\",\"true\"]}",
                new FlagSerializer().serialize(RoxFlags.darkMode).toString());
        // Here the default b joins the option a, giving a then b.
        assertEquals("[\"a\",\"b\"]", new FlagSerializer().serialize(new BaseVariant("b", new String[]{"a"}) {}).get("options").toString());
    }
}
