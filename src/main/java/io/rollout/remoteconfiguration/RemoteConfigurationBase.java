package io.rollout.remoteconfiguration;

import io.rollout.client.Core;
import com.google.common.base.Optional;
import io.rollout.context.Context;
import io.rollout.context.MergedContext;
import io.rollout.roxx.EvaluationResult;
import io.rollout.roxx.Parser;

/**
 * This class represents a remote variable which supports the following types only: String, boolean,
 * integer, Double.
 */
public class RemoteConfigurationBase<V> {

    /**
     * This enum defines the types supported by the remote variable. Each remote variable type has
     * a corresponding <b>external</b> type.
     */
    public enum Type {
        /**
         * A remote variable of type String & its corresponding external type is "String".
         */
        STRING("string", "String"),
        /**
         * A remote variable of type boolean & its corresponding external type is "Boolean".
         */
        BOOL("bool", "Boolean"),
        /**
         * A remote variable of type integer & its corresponding external type is "Number".
         */
        INT("int", "Number"),

        /**
         * A remote variable of type Double & its corresponding external type is "Number".
         */
        DOUBLE("double", "Number");

        private final String text;
        private final String external;

        Type(String text, String external)
        {
            this.text = text;
            this.external = external;
        }
        /**
         * Returns the lower-case text, not the constant name, so valueOf needs the upper-case
         * form.
         */
        @Override
        public final String toString() {
            return this.text;
        }

        public final String getExternalType() {
            return this.external;
        }
    };

    private String name;
    private V defaultValue;
    protected V freezeValue;
    protected boolean isFrozen;
    private Optional<String> condition;
    private boolean usingDefault;
    private Type type;
    private V computedValue;
    private Parser parser;
    private EvaluationResult evaluationResult;

    public String getName() {

        return this.name;
    }

    /**
     * Returns the value of the remote variable represented by this instance.
     *
     */
    public V getValue() {
        return getValue(null);
    }

    public Type getType() {
        return type;
    }

    protected void setCondition(Optional<String> condition)
    {
        this.condition = condition;
    }

    protected void setParser(Parser parser)
    {
        this.parser = parser;
    }

    protected void setDefaultValue(V defaultValue)
    {
        this.defaultValue = defaultValue;
    }

    protected V getValue(Context context){
        // Merges the global context from Core with the caller's context. getValue() passes null
        // here.
        return internalGetValue(new MergedContext(Core.getContext(), context));
    }

    protected V getDefaultValue() {
        return this.defaultValue;
    }

    protected void setName(String name) {
        this.name = name;
    }

    protected String getExternalType() {
        return type.getExternalType();
    }


    /**
     * Re-evaluates the condition on every call. usingDefault is set to true first, so it stays
     * true on every path that returns defaultValue. Synchronized, as it sets shared fields.
     */
    protected synchronized V internalGetValue(Context context) {
        usingDefault = true;
        // An empty condition string is treated like an absent one.
        if (this.condition.isPresent() && !this.condition.get().isEmpty()) {
            evaluationResult = parser.evaluateExpression(condition.get(), context);

            if (this.getType() == Type.BOOL) {
                computedValue = (V)evaluationResult.boolValue();
            }
            else if (this.getType() == Type.DOUBLE) {
                computedValue = (V)evaluationResult.doubleValue();
            }
            else if (this.getType() == Type.INT) {
                computedValue = (V)evaluationResult.integerValue();
            }
            else if (this.getType() == Type.STRING) {
                computedValue = (V)evaluationResult.stringValue();
            }
            else {
                // A type with no matching branch falls back to the default.
                return this.defaultValue;
            }
            // This is the only place usingDefault becomes false. A null evaluation result keeps
            // the default.
            if (computedValue != null) {
                usingDefault = false;
                return computedValue;
            }
            return this.defaultValue;
        }
        else {
            return this.defaultValue;
        }
    }
    /**
     * Constructs RemoteVariable of type {@code boolean}, {@code int}, {@code Double}, or {@code String}.
     *
     * @param value
     *        Default value to use.
     */
    protected RemoteConfigurationBase(V value, Type type) {
        isFrozen = false;
        this.defaultValue = value;
        this.condition = Optional.absent();
        this.usingDefault = true;
        this.type = type;
    }

    /**
     * Resets back to the default value
     */
    protected void resetToDefault() {
        this.condition = Optional.absent();
        this.usingDefault = true;
    }

    protected void unfreeze() {
        this.isFrozen = false;
    }

    protected boolean isUsingDefault() {
        return usingDefault;
    }

}
