/*
 * Applies experiment conditions to registered flags. setForExperiments indexes the experiments by
 * each of their flag names, gives every matching registered flag its condition, and then clears
 * the condition on all other flags. Flags registered later get their condition from the same index
 * through the flag-added listener. Every flag passed to setExperimentCondition also receives the
 * shared parser and override store, which BaseVariant needs before it can return anything but its
 * default.
 */
package io.rollout.flags;

import com.google.common.base.Optional;
import io.rollout.events.Pubsub;
import io.rollout.flags.models.ExperimentModel;
import io.rollout.flags.models.FeatureFlagModel;
import io.rollout.internal.FlagInternals;
import io.rollout.roxx.Parser;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Sets the experiments found in the dynamic API response to all the flags.
 */
public class FeatureFlagsSetter {
    private FeatureFlagsValueOverrides overrides;
    private FeatureFlagsRepository flagsRepository;
    private Parser parser;
    private final Pubsub.Listener<BaseVariant> flagAddedListener;

    /**
     * Replaced wholesale by setForExperiments rather than updated in place; the listener reads
     * whichever map is current.
     */
    ConcurrentHashMap<String, ExperimentModel> experimentsByFlagName = new ConcurrentHashMap<String, ExperimentModel>();

    public FeatureFlagsSetter(FeatureFlagsRepository flagsRepository,
                              FeatureFlagsValueOverrides overrides,
                              Parser parser, Pubsub<BaseVariant> pubsub) {

        this.parser = parser;
        this.flagsRepository = flagsRepository;
        this.overrides = overrides;
        // Registers back with the override store, which throws if it already has a setter, so one
        // override store is paired with one setter.
        this.overrides.setFlagsSetter(this);

        this.flagAddedListener = new Pubsub.Listener<BaseVariant>() {
            @Override
            public void onEventReceived(String s, BaseVariant flag) {
                // A flag with no matching experiment still goes through setExperimentCondition, so
                // it gets the parser and overrides along with an absent condition.
                Optional<String> experimentCondition = Optional.absent();

                if(experimentsByFlagName != null && experimentsByFlagName.get(flag.getName()) != null) {
                    experimentCondition = Optional.of(
                            experimentsByFlagName.get(flag.getName()).getDeploymentConfiguration().getCondition());
                }

                setExperimentCondition(flag, experimentCondition);
            }
        };

        pubsub.addListener(FeatureFlagsRepository.flagAddedEvent, this.flagAddedListener);
    }

    public FeatureFlagsValueOverrides getOverrides() {
        return overrides;
    }

    private static ConcurrentHashMap<String, ExperimentModel> toExperimentsByFlagName(List<ExperimentModel> experiments) {
        ConcurrentHashMap<String, ExperimentModel> experimentsByFlagName = new ConcurrentHashMap<String, ExperimentModel>();
        for (ExperimentModel experiment : experiments) {
            List<FeatureFlagModel> featureFlags = experiment.getFeatureFlags();
            for (FeatureFlagModel flag : featureFlags) {
                // A flag named by several experiments keeps the last of them in list order.
                experimentsByFlagName.put(flag.getName(), experiment);
            }
        }

        return experimentsByFlagName;
    }

    public void setForExperiments(List<ExperimentModel> allExperiments) {
        List<String> updatedFlagsNames = new ArrayList<String>();


        this.experimentsByFlagName = FeatureFlagsSetter.toExperimentsByFlagName(allExperiments);

        Enumeration<String> namesEnum = this.experimentsByFlagName.keys();
        String flagName;
        while (namesEnum.hasMoreElements()) {
            flagName = namesEnum.nextElement();
            BaseVariant flag = this.flagsRepository.getFeatureFlagByName(flagName);
            if (flag == null) {
                continue;
            }

            setExperimentCondition(flag, Optional.of(this.experimentsByFlagName.get(flagName).getDeploymentConfiguration().getCondition()));

            updatedFlagsNames.add(flagName);
        }

        // Runs after the loop, so each flag named in an experiment is already listed as updated
        // and keeps its new condition.
        clearUnlistedFlags(updatedFlagsNames);
    }

    /**
     * Clears the experiment condition of all the flags that didn't get a variation.
     *
     * @param updatedFlags
     */
    private void clearUnlistedFlags(List<String> updatedFlags) {
        Enumeration<String> flagsNamesEnum = this.flagsRepository.getAllFlags().keys();
        while (flagsNamesEnum.hasMoreElements()) {
            String flagName = flagsNamesEnum.nextElement();
            BaseVariant flag = this.flagsRepository.getFeatureFlagByName(flagName);
            // Clearing still attaches the parser and overrides, so overrides keep working on flags
            // that have no experiment.
            if (updatedFlags.contains(flagName) || flag == null) {
                continue;
            }

            setExperimentCondition(flag, Optional.<String>absent());
        }
    }

    /**
     * Unfreezes all flags.
     */
    public void unfreezeFlags() {
        for (BaseVariant flag : this.flagsRepository.getAllFlags().values()) {
            FlagInternals internal = new FlagInternals(flag);
            internal.unfreeze();
        }
    }

    /**
     * Unfreezes a single flag by it's name. No-op in case the flag cant be found.
     */
    public void unfreezeFlagWithName(String name) {
        // An unknown name is ignored, so setting or clearing an override for a flag that is not
        // yet registered still succeeds.
        BaseVariant flag = this.flagsRepository.getFeatureFlagByName(name);
        if (flag == null) {
            return;
        }

        FlagInternals internal = new FlagInternals(flag);
        internal.unfreeze();
    }

    /**
     * Assigns the parser and overrides together with the condition, so any flag passed here can
     * apply both overrides and conditions.
     */
    final void setExperimentCondition(BaseVariant flag, Optional<String> condition) {
        flag.parser = this.parser;
        flag.overrides = this.overrides;
        flag.experimentCondition = condition;
    }
}
