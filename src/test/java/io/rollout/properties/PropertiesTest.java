/*
 * Exercises the property(...) function of the expression parser against values carried in a
 * Context. The constructor registers the comparison functions and the property function on one
 * Parser, and binds the property function to a repository that it fills with five properties of
 * different types. Each property's generator reads the context entry of its own name. The tests
 * then evaluate expressions that read and compare these properties and check the text result.
 */
package io.rollout.properties;

import io.rollout.context.Context;
import io.rollout.properties.roxx.PropertiesExtensions;
import io.rollout.roxx.Parser;
import io.rollout.roxx.ValueCompareExtensions;

import org.junit.jupiter.api.Test;

import java.util.HashMap;
import java.util.Map;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

class PropertiesTest {
    private final Parser parser = new Parser();
    private final CustomPropertiesRepository properties = new CustomPropertiesRepository();

    PropertiesTest() {
        // The comparison functions such as lt, gt and semverGt must be registered so that the
        // expressions below can combine them with property(...).
        new ValueCompareExtensions(parser).extend();
        new PropertiesExtensions(parser, properties).extend();
        add("age", CustomProperty.Type.INT);
        add("score", CustomProperty.Type.DOUBLE);
        add("version", CustomProperty.Type.SEMVER);
        add("plan", CustomProperty.Type.STRING);
        add("vip", CustomProperty.Type.BOOL);
    }

    private void add(final String name, CustomProperty.Type type) {
        properties.addCustomProperty(new CustomProperty(name, type, new CustomProperty.Generator() {
            public Object generate(Context context) {
                // A null context yields null, which the second test relies on to get an undefined
                // result.
                return context == null ? null : context.get(name);
            }
        }));
    }

    private String eval(String expression, Context context) {
        return parser.evaluateExpression(expression, context).stringValue();
    }

    @Test
    void propertyReadsEachTypeFromTheContext() {
        Map<String, Object> values = new HashMap<String, Object>();
        values.put("age", 30);
        values.put("score", 0.75);
        values.put("version", "1.10");
        values.put("plan", "premium");
        values.put("vip", true);
        Context context = new Context.Builder().from(values);

        assertEquals("true", eval("lt(property(\"age\"), 31)", context));
        assertEquals("false", eval("lt(property(\"age\"), 30)", context));
        assertEquals("true", eval("gt(property(\"score\"), 0.7)", context));
        // "1.10" is a SEMVER property, so it compares above "1.9" part by part, since 10 > 9, even
        // though as plain text it would sort lower.
        assertEquals("true", eval("semverGt(property(\"version\"), \"1.9\")", context));
        assertEquals("premium", eval("property(\"plan\")", context));
        assertEquals("true", eval("property(\"vip\")", context));
    }

    @Test
    void anUnknownNameOrANullValueIsUndefined() {
        assertNull(eval("property(\"missing\")", new Context.Builder().from(new HashMap<String, Object>())));
        // This case exercises the generator's null check, not a missing name.
        assertNull(eval("property(\"plan\")", null));
    }
}
