/*
 * Builds the library's parts and joins them through a single expression parser, one archive and
 * two publish-subscribe channels, then exposes them through static getters. Every part is a static
 * field that stays null until setup runs, so setup must come before any getter or unfreeze.
 * Calling setup again replaces all the parts with new ones over the given archive. The global
 * context is kept apart from the parts: it is read and written without a lock, survives a new
 * setup, and any thread may change it between evaluations.
 */
package io.rollout.client;

import io.rollout.context.Context;
import io.rollout.events.Pubsub;
import io.rollout.experiments.TargetGroupLinkArchiver;
import io.rollout.experiments.TargetGroupsRepository;
import io.rollout.experiments.roxx.ExperimentsExtensions;
import io.rollout.flags.BaseVariant;
import io.rollout.flags.FeatureFlagsClass;
import io.rollout.flags.FeatureFlagsRepository;
import io.rollout.flags.FeatureFlagsSetter;
import io.rollout.flags.FeatureFlagsValueOverrides;
import io.rollout.io.ObjectsArchive;
import io.rollout.properties.CustomPropertiesRepository;
import io.rollout.properties.roxx.PropertiesExtensions;
import io.rollout.remoteconfiguration.RemoteConfigurationBase;
import io.rollout.remoteconfiguration.RemoteConfigurationRepository;
import io.rollout.remoteconfiguration.RemoteConfigurationSetter;
import io.rollout.roxx.Parser;
import io.rollout.roxx.ValueCompareExtensions;

/**
 * The library's start: creates the parts, joins them and holds the global context.
 *
 * <code>
 *     Core.setup(new FileObjectsArchive(file));
 *     Core.setContext(new Context.Builder().from(userProperties));
 * </code>
 */
public class Core {
    /**
     * Volatile because setContext takes no lock, so a context set on one thread is seen by
     * evaluations on another.
     */
    private static volatile Context context;
    /**
     * These fields are written only by setup, under the class lock, and are null before it runs.
     */
    private static FeatureFlagsRepository flagsRepository;
    private static FeatureFlagsSetter flagsSetter;
    private static FeatureFlagsValueOverrides overrides;
    private static TargetGroupsRepository targetGroupsRepository;
    private static TargetGroupLinkArchiver targetGroupLinkArchiver;
    private static CustomPropertiesRepository customPropertiesRepository;
    private static RemoteConfigurationRepository remoteConfigurationRepository;
    private static RemoteConfigurationSetter remoteConfigurationSetter;

    /**
     * Creates and joins all the parts, with overrides and target group links kept in the given
     * archive, then adds the flags declared in io.rollout.generated.RoxFlags. A missing RoxFlags
     * class throws.
     */
    public static synchronized void setup(ObjectsArchive archive) {
        // One parser serves both setters and every extension, so an operator registered here is
        // known to every expression the library evaluates.
        Parser parser = new Parser();
        targetGroupsRepository = new TargetGroupsRepository();
        // The same archive goes to the link archiver and, below, to the overrides, so target group
        // links and overrides share one store.
        targetGroupLinkArchiver = new TargetGroupLinkArchiver(archive);
        customPropertiesRepository = new CustomPropertiesRepository();
        // Each extension adds its operators to the shared parser; a name registered again replaces
        // the earlier handler.
        new ValueCompareExtensions(parser).extend();
        new ExperimentsExtensions(parser, targetGroupsRepository, targetGroupLinkArchiver).extend();
        new PropertiesExtensions(parser, customPropertiesRepository).extend();

        // The flags repository and flags setter share this pubsub, while remote configurations get
        // one of their own, so the two kinds never share events.
        Pubsub<BaseVariant> flagsPubsub = new Pubsub<BaseVariant>();
        flagsRepository = new FeatureFlagsRepository(flagsPubsub);
        overrides = new FeatureFlagsValueOverrides(archive);
        flagsSetter = new FeatureFlagsSetter(flagsRepository, overrides, parser, flagsPubsub);

        Pubsub<RemoteConfigurationBase> remoteConfigurationsPubsub = new Pubsub<RemoteConfigurationBase>();
        remoteConfigurationRepository = new RemoteConfigurationRepository(remoteConfigurationsPubsub);
        remoteConfigurationSetter = new RemoteConfigurationSetter(remoteConfigurationRepository, parser, remoteConfigurationsPubsub);

        // The flags are added last, once the setter is joined to the same pubsub and the overrides
        // exist.
        flagsRepository.addFeatureFlagsFromMap(new FeatureFlagsClass().collect());
    }

    /**
     * The global context, or null until one is set.
     */
    public static Context getContext() {
        return context;
    }

    /**
     * Sets the global context that flags and remote configurations are evaluated with.
     */
    public static void setContext(Context globalContext) {
        context = globalContext;
    }

    /**
     * Unfreezes every flag and every remote configuration.
     */
    public static void unfreeze() {
        // Needs setup first: before it both setters are null.
        flagsSetter.unfreezeFlags();
        remoteConfigurationSetter.unfreeze();
    }

    /**
     * Each getter returns the part from the latest setup, or null before any.
     */
    public static FeatureFlagsRepository getFlagsRepository() {
        return flagsRepository;
    }

    public static FeatureFlagsSetter getFlagsSetter() {
        return flagsSetter;
    }

    public static FeatureFlagsValueOverrides getOverrides() {
        return overrides;
    }

    public static TargetGroupsRepository getTargetGroupsRepository() {
        return targetGroupsRepository;
    }

    public static TargetGroupLinkArchiver getTargetGroupLinkArchiver() {
        return targetGroupLinkArchiver;
    }

    public static CustomPropertiesRepository getCustomPropertiesRepository() {
        return customPropertiesRepository;
    }

    public static RemoteConfigurationRepository getRemoteConfigurationRepository() {
        return remoteConfigurationRepository;
    }

    public static RemoteConfigurationSetter getRemoteConfigurationSetter() {
        return remoteConfigurationSetter;
    }
}
