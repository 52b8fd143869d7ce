/*
 * Checks that setup joins its parts: a custom property, a target group, an archived target group
 * link and an experiment all meet in the flag values. Those values change when the global context
 * changes. The context is static and outlives setup, so the test clears it first and checks that
 * setup leaves it alone.
 */
package io.rollout.client;

import io.rollout.context.Context;
import io.rollout.flags.models.DeploymentConfiguration;
import io.rollout.flags.models.ExperimentModel;
import io.rollout.flags.models.FeatureFlagModel;
import io.rollout.flags.models.TargetGroupModel;
import io.rollout.generated.RoxFlags;
import io.rollout.io.FileObjectsArchive;
import io.rollout.properties.CustomProperty;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

class CoreTest {
    @TempDir
    File folder;

    @Test
    void setupJoinsTheRepositoriesToTheFlagsThroughOneParser() {
        Core.setContext(null);
        Core.setup(new FileObjectsArchive(new File(folder, "archive.json")));
        assertNull(Core.getContext());
        Core.getCustomPropertiesRepository().addCustomProperty(new CustomProperty("version", CustomProperty.Type.SEMVER, new CustomProperty.Generator() {
            public Object generate(Context context) {
                return context.get("version");
            }
        }));
        Core.getTargetGroupsRepository().addTargetGroup(new TargetGroupModel("tg1", "recent", "semverGte(property(\"version\"), \"2.0\")"));
        // tg2 is paired through the archive only; no target group with that id is registered.
        Core.getTargetGroupLinkArchiver().addTargetGroupLink("tg2");
        Core.getFlagsSetter().setForExperiments(Arrays.asList(
                new ExperimentModel(new DeploymentConfiguration("isInTargetGroup(\"tg1\")"), Arrays.asList(new FeatureFlagModel("newCheckout"))),
                new ExperimentModel(new DeploymentConfiguration("isTargetGroupPaired(\"tg2\")"), Arrays.asList(new FeatureFlagModel("darkMode")))));
        // The setter works on the same overrides object that Core hands out.
        assertSame(Core.getOverrides(), Core.getFlagsSetter().getOverrides());

        Context context = new Context.Builder().from(Collections.<String, Object>singletonMap("version", "2.1"));
        Core.setContext(context);
        assertSame(context, Core.getContext());
        // Version 2.1 meets the group's semverGte against 2.0, so newCheckout turns on.
        assertTrue(RoxFlags.newCheckout.isEnabled());
        // darkMode depends on the stored link, not on the version.
        assertTrue(RoxFlags.darkMode.isEnabled());
        Core.setContext(new Context.Builder().from(Collections.<String, Object>singletonMap("version", "1.9")));
        // With 1.9 the comparison fails and the flag turns off, with no new setup or experiment.
        assertFalse(RoxFlags.newCheckout.isEnabled());
    }
}
