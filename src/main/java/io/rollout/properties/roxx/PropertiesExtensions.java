/*
 * Registers a "property" operator on the parser so that expressions can read custom property
 * values. The handler pops a property name from the evaluation stack, looks the property up in the
 * repository and pushes one result back: UNDEFINED when the property is unknown or its value is
 * null. Otherwise it pushes a BigDecimal for INT and DOUBLE, a String for SEMVER and STRING, or a
 * Boolean for BOOL. The operator exists only after extend() has been called, so that call must
 * come before the parser evaluates any expression that uses it.
 */
package io.rollout.properties.roxx;

import io.rollout.context.Context;
import io.rollout.properties.CustomPropertiesRepository;
import io.rollout.properties.CustomProperty;
import io.rollout.roxx.Parser;
import io.rollout.roxx.TokenType;

import java.math.BigDecimal;
import java.math.MathContext;
import java.math.RoundingMode;
import java.util.Stack;

public class PropertiesExtensions {

    private Parser parser;
    private CustomPropertiesRepository propertiesRepository;

    public PropertiesExtensions(Parser parser, CustomPropertiesRepository propertiesRepository)
    {
        this.parser = parser;
        this.propertiesRepository = propertiesRepository;
    }

    /**
     * Registering under an existing operator name goes through parser.addOperator, so what happens
     * on a repeated call depends on the parser.
     */
    public void extend() {

        this.parser.addOperator("property", new Parser.OperatorHandler() {
            public final void handle(Parser caller, Stack stack, Context context)
            {
                // The operand must already be on top of the stack as a String; any other type
                // fails the cast with a ClassCastException.
                String name = (String) stack.pop();

                CustomProperty customProperty;
                Object value;
                if ((customProperty = propertiesRepository.getCustomPropertyByName(name)) == null) {
                    stack.push(TokenType.UNDEFINED);
                }
                else
                {
                    // With a context the property can compute its value for that context; without
                    // one it falls back to the context-free getter.
                    if (context != null) {
                        value = customProperty.getValue(context);
                    }
                    else {
                        value = customProperty.getValue();
                    }
                    if (value == null) {
                        stack.push(TokenType.UNDEFINED);
                    }
                    else {
                        switch (customProperty.getType()) {
                            case INT :
                                Integer intValue = (Integer)value;
                                BigDecimal intDecimal = new BigDecimal(intValue.intValue());
                                MathContext intMathContext = new MathContext(10, RoundingMode.HALF_UP);
                                // The precision of 10 is used as the scale, so every int gets ten
                                // decimal places: 5 becomes 5.0000000000.
                                intDecimal = intDecimal.setScale(intMathContext.getPrecision(), intMathContext.getRoundingMode());
                                stack.push(intDecimal);
                                break;
                            case DOUBLE :
                                Double doubleValue = (Double)value;
                                // new BigDecimal(double) keeps the exact binary value, so 0.1
                                // starts as 0.1000000000000000055511151231257827... and
                                // setScale(10, HALF_UP) rounds it to 0.1000000000.
                                BigDecimal doubleDecimal = new BigDecimal(doubleValue.doubleValue());
                                MathContext doubleMathContext = new MathContext(10, RoundingMode.HALF_UP);
                                doubleDecimal = doubleDecimal.setScale(doubleMathContext.getPrecision(), doubleMathContext.getRoundingMode());
                                stack.push(doubleDecimal);
                                break;
                            case SEMVER : //Semver values are pushed as strings
                            case STRING :
                                String stringValue = (String)value;
                                stack.push(stringValue);
                                break;
                            case BOOL :
                                Boolean boolValue = (Boolean)value;
                                stack.push(boolValue);
                                break;
                            default :
                                break;
                        }
                    }
                }
            }
        });
    }
}
