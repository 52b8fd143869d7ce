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

/**
 * Registers the "property" operator, which lets an expression read a custom property's value by
 * name.
 */
public class PropertiesExtensions {

    private Parser parser;
    private CustomPropertiesRepository propertiesRepository;

    public PropertiesExtensions(Parser parser, CustomPropertiesRepository propertiesRepository)
    {
        this.parser = parser;
        this.propertiesRepository = propertiesRepository;
    }

    public void extend() {

        // Pops a property name and pushes its value. It pushes TokenType.UNDEFINED when no
        // property has that name or the property's value is null.
        this.parser.addOperator("property", new Parser.OperatorHandler() {
            public final void handle(Parser caller, Stack stack, Context context)
            {
                Object op = stack.pop();
                // The top of the stack must be a String, or the cast throws ClassCastException.
                String namePop = (String)op;

                CustomProperty customProperty;
                Object value;
                if ((customProperty = propertiesRepository.getCustomPropertyByName(namePop)) == null) {
                    stack.push(TokenType.UNDEFINED);
                }
                else
                {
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
                                // Whole numbers are pushed as BigDecimal at scale 10 with HALF_UP.
                                // The precision of the MathContext serves as the scale, so 3
                                // becomes 3.0000000000.
                                BigDecimal bigDecimal3 = new BigDecimal(intValue.intValue());
                                MathContext mathContext3 = new MathContext(10, RoundingMode.HALF_UP);
                                bigDecimal3 = bigDecimal3.setScale(mathContext3.getPrecision(), mathContext3.getRoundingMode());
                                stack.push(bigDecimal3);
                                break;
                            case DOUBLE :
                                Double doubleValue = (Double)value;
                                // new BigDecimal(double) keeps the exact binary value, and the
                                // scale of 10 rounds it. For example, 0.1 becomes 0.1000000000.
                                BigDecimal bigDecimal2 = new BigDecimal(doubleValue.doubleValue());
                                MathContext mathContext2 = new MathContext(10, RoundingMode.HALF_UP);
                                bigDecimal2 = bigDecimal2.setScale(mathContext2.getPrecision(), mathContext2.getRoundingMode());
                                stack.push(bigDecimal2);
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
                            // Here the name is consumed and nothing is pushed in its place.
                            default :
                                break;
                        }
                    }
                }
            }
        });
    }
}
