/*
 * Evaluates a string-valued flag in order: a local override wins; otherwise the experiment
 * condition is run through the parser against the caller's context layered over Core's global
 * context; otherwise the default applies. The parser, overrides and condition are set by
 * FeatureFlagsSetter.setExperimentCondition, and without them an evaluation returns the default.
 * isExperimenting records whether the last evaluation came from an override or from a matching
 * condition.
 */
package io.rollout.flags;

import io.rollout.client.Core;
import com.google.common.base.Optional;
import io.rollout.context.Context;
import io.rollout.context.MergedContext;
import io.rollout.roxx.Parser;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Base class for feature flag
 */
public class BaseVariant {
    protected boolean isExperimenting;
    protected boolean isFrozen;
    protected final String defaultValue;
    protected final String[] options;
    protected String name;
    Parser parser;
    Optional<String> experimentCondition;
    FeatureFlagsValueOverrides overrides;
    protected String freezeValue;

    protected BaseVariant(String defaultValue, String[] options) {
        this.isExperimenting = false;
        this.isFrozen = false;
        this.experimentCondition = Optional.absent();

        this.defaultValue = defaultValue;

        ArrayList<String> optionsList = new ArrayList<String>();
        optionsList.addAll(Arrays.asList(options));
        // The default is appended when missing so the default is always one of the options; a
        // default of x with options {a, b} gives {a, b, x}.
        if (!optionsList.contains(defaultValue)) {
            optionsList.add(defaultValue);
        }
        this.options = new String[optionsList.size()];
        optionsList.toArray(this.options);
    }

    protected String peek() {
        return peek(null, true);
    }

    /**
     * Same evaluation as value, under the same lock, as it also sets isExperimenting.
     */
    protected synchronized String peek(Context context, boolean listenToOverrides) {
        return getValue(context, listenToOverrides);
    }

    /**
     * value and peek share this instance's lock because getValue writes isExperimenting, and
     * DynamicFlags locks the flag so it can read that field consistently after evaluating.
     */
    protected synchronized String value(Context context, boolean listenToOverrides) {
        return getValue(context, listenToOverrides);
    }

    protected String getValue(Context context, boolean listenToOverrides) {
        // Reset first so that a true left by an earlier evaluation cannot carry over into this
        // one.
        isExperimenting = false;

        Context globalContext = Core.getContext();
        MergedContext mergedContext = new MergedContext(globalContext, context);
        // Overrides are checked before the condition and are skipped when listenToOverrides is
        // false.
        if (overrides != null && overrides.flagHasOverride(this.name) && listenToOverrides) {
            isExperimenting = true;

            return overrides.getOverrideValueForName(this.name);
        }

        return getOriginalValue(mergedContext);
    }

    protected String getOriginalValue(MergedContext context) {
        if (parser == null || !experimentCondition.isPresent()) return this.defaultValue;

        String stringResult = parser.evaluateExpression(experimentCondition.get(), context).stringValue();

        // Only a result matching an option counts: with options {false, true}, a result of yes
        // returns the default and leaves isExperimenting false.
        for (String option : this.options) {
            if (option.equals(stringResult)) {
                isExperimenting = true;

                return stringResult;
            }
        }

        return this.defaultValue;
    }

    /**
     * Unfreezes the flags's value and allows it to be changed again.
     */
    protected void unfreeze() {
        this.isFrozen = false;
    }

    protected boolean isExperimenting() {
        return isExperimenting;
    }

    protected void setName(String name) {
        this.name = name;
    }

    protected String getDefaultValue() {
        return this.defaultValue;
    }

    protected String value(Context context) {
        return value(context, true);
    }

    public String value() {
        return value(null, true);
    }

    public String getName() {
        return name;
    }

    public String[] getOptions(){
        return options;
    }

    @Override
    public String toString() {
        return String.format("%s - %s (%s)", super.toString(), name, peek());
    }
}
