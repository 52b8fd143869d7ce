/*
 * Runs the library end to end from a plain main method. It sets up the core with a file archive
 * and sets a global context. It then registers a custom property and a target group, and applies
 * an experiment that ties two flags to that group. It prints the flags, prints one again under an
 * override that it then clears, and finally feeds a remote configuration a model built from JSON
 * and prints its value. Each step reaches its part through Core's static getters, so setup has to
 * run first.
 */
import io.rollout.client.Core;
import io.rollout.context.Context;
import io.rollout.flags.models.DeploymentConfiguration;
import io.rollout.flags.models.ExperimentModel;
import io.rollout.flags.models.FeatureFlagModel;
import io.rollout.flags.models.TargetGroupModel;
import io.rollout.generated.RoxFlags;
import io.rollout.io.FileObjectsArchive;
import io.rollout.properties.CustomProperty;
import io.rollout.remoteconfiguration.RemoteConfigurationBase;
import io.rollout.remoteconfiguration.RemoteConfigurationModelBuilder;

import org.json.JSONObject;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * A caller of the library: flags, a custom property, a target group, an experiment, an override
 * and a remote configuration.
 */
public class Example {
    public static void main(String[] args) {
        // The archive file's folder must exist before the first write, since a failed write is
        // only logged.
        File folder = new File("target/example-archive");
        folder.mkdirs();
        Core.setup(new FileObjectsArchive(new File(folder, "archive.json")));

        Map<String, Object> user = new HashMap<String, Object>();
        user.put("plan", "premium");
        user.put("appVersion", "2.4.1");
        Core.setContext(new Context.Builder().from(user));

        // The generator is handed a null context when there is none, so it returns null instead of
        // calling get on it.
        Core.getCustomPropertiesRepository().addCustomProperty(new CustomProperty("appVersion", CustomProperty.Type.SEMVER, new CustomProperty.Generator() {
            public Object generate(Context context) {
                return context == null ? null : context.get("appVersion");
            }
        }));
        // The group's condition compares the appVersion property, read through the generator
        // above, against 2.0 as a semantic version.
        Core.getTargetGroupsRepository().addTargetGroup(new TargetGroupModel("tg1", "recent versions", "semverGte(property(\"appVersion\"), \"2.0\")"));

        // One deployment condition decides both flags, so each follows whether the context belongs
        // to tg1.
        ExperimentModel experiment = new ExperimentModel(new DeploymentConfiguration("isInTargetGroup(\"tg1\")"),
                Arrays.asList(new FeatureFlagModel("newCheckout"), new FeatureFlagModel("darkMode")));
        Core.getFlagsSetter().setForExperiments(Arrays.asList(experiment));
        System.out.println("newCheckout: " + RoxFlags.newCheckout.isEnabled());
        System.out.println("darkMode: " + RoxFlags.darkMode.isEnabled());

        // The override is written to the archive file and would outlive this run; clearing it
        // afterwards keeps darkMode following the experiment next time.
        Core.getOverrides().setOverrideValueForFlag(RoxFlags.darkMode, "false");
        System.out.println("darkMode overridden: " + RoxFlags.darkMode.isEnabled());
        Core.getOverrides().clearOverrideForName("darkMode");

        // The empty braces declare an anonymous subclass; 10 and INT are the default and type
        // passed to the base class.
        RemoteConfigurationBase<Integer> maxItems = new RemoteConfigurationBase<Integer>(10, RemoteConfigurationBase.Type.INT) {};
        Core.getRemoteConfigurationRepository().addRemoteVariable(maxItems, "maxItems");
        // The conditions field holds the expression for the value, here the literal 25; the setter
        // was given the same parser as the flags.
        JSONObject model = new JSONObject("{\"name\": \"maxItems\", \"type\": \"int\", \"conditions\": \"25\"}");
        Core.getRemoteConfigurationSetter().setForRemoteVariables(Arrays.asList(new RemoteConfigurationModelBuilder().withJsonObject(model).build()));
        System.out.println("maxItems: " + maxItems.getValue());
    }
}
