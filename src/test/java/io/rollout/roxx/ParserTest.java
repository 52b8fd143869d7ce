/*
 * Tests the roxx Parser with the comparison functions registered, evaluating expressions with no
 * context and reading each result as a boolean, text or number. It also drives TokenizedExpression
 * directly to show how list and map literals become operands.
 */
package io.rollout.roxx;

import org.junit.jupiter.api.Test;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Collections;
import java.util.EmptyStackException;
import java.util.List;
import java.util.Map;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

class ParserTest {
    private final Parser parser = new Parser();

    ParserTest() {
        new ValueCompareExtensions(parser).extend();
    }

    private boolean eval(String expression) {
        return parser.evaluateExpression(expression, null).boolValue();
    }

    @Test
    void comparesNumbersWithTheFirstArgumentOnTheLeft() {
        assertTrue(eval("lt(3, 5)"));
        assertFalse(eval("lt(5, 3)"));
        // 2.5 and 2.50 are the same value, so lt is false while lte is true.
        assertFalse(eval("lt(2.5, 2.50)"));
        assertTrue(eval("lte(2.5, 2.50)"));
        assertTrue(eval("gt(-1, -3.25)"));
        assertTrue(eval("gte(7, 7)"));
        // A string operand is not read as a number, so the result is false rather than 5 > 3.
        assertFalse(eval("gt(\"5\", 3)"));
        assertFalse(eval("lt(undefined, 3)"));
    }

    @Test
    void comparesVersions() {
        assertTrue(eval("semverLt(\"1.9\", \"1.10\")"));
        // The numeric parts are equal, so the suffixes decide, and "zzz" sorts after "foo".
        assertTrue(eval("semverGt(\"1.0-zzz\", \"1.0-foo\")"));
        assertTrue(eval("semverLt(\"1.0-foo\", \"1.0-zzz\")"));
        assertTrue(eval("semverLte(\"1.0-foo\", \"1.0-foo\")"));
        assertTrue(eval("semverGte(\"2.0.0\", \"1.0-zzz\")"));
        // "1.0" and "1.0.0" count as equal, which is why semverNe on the same pair is false.
        assertTrue(eval("semverEq(\"1.0\", \"1.0.0\")"));
        assertFalse(eval("semverNe(\"1.0\", \"1.0.0\")"));
        // A number where a version string is expected makes both semverEq and semverNe false.
        assertFalse(eval("semverEq(1, \"1\")"));
        assertFalse(eval("semverNe(1, \"1\")"));
    }

    @Test
    void readsLiteralsAsTheirValues() {
        assertEquals("a, b (c)", parser.evaluateExpression("\"a, b (c)\"", null).stringValue());
        assertEquals("", parser.evaluateExpression("\"\"", null).stringValue());
        assertEquals("true", parser.evaluateExpression("true", null).stringValue());
        // For 2.5, integerValue gives 2, which drops the fractional part.
        assertEquals(Integer.valueOf(2), parser.evaluateExpression("2.5", null).integerValue());
        assertEquals(Double.valueOf(2.5), parser.evaluateExpression("2.5", null).doubleValue());
        assertNull(parser.evaluateExpression("undefined", null).stringValue());
        assertNull(parser.evaluateExpression("unknownName", null).stringValue());
        // The string "true" is text, not a boolean, so boolValue is false.
        assertFalse(parser.evaluateExpression("\"true\"", null).boolValue());
        assertNull(parser.evaluateExpression("\"text\"", null).integerValue());
        assertNull(parser.evaluateExpression("", null).stringValue());
    }

    @Test
    void tokenizesListsAndMapsAsOperands() {
        // Only names in the given set, here just "lt", are taken as operators.
        List<Node> tokens = new TokenizedExpression("lt([1, \"a\"], {\"k\": true})", Collections.singleton("lt")).getTokens();
        assertEquals(3, tokens.size());
        assertEquals(Node.Type.Rator, tokens.get(0).getType());
        // The 1 in the list is held as a BigDecimal with ten decimal places, and the expected
        // value must match that scale because BigDecimal equality counts it.
        assertEquals(Arrays.asList(new BigDecimal("1.0000000000"), "a"), tokens.get(1).getValue());
        assertEquals(Node.Type.Rand, tokens.get(2).getType());
        assertEquals(Collections.singletonMap("k", true), (Map) tokens.get(2).getValue());
    }

    @Test
    void anOperatorWithTooFewArgumentsThrows() {
        // lt needs two operands, so with only one, evaluation pops from an empty stack.
        assertThrows(EmptyStackException.class, () -> eval("lt(3)"));
    }
}
