/*
 * Pins how contexts are built and merged: the builder copies its map, and a merged context prefers
 * the local value, falls back to the global one and tolerates null sides.
 */
package io.rollout.context;

import org.junit.jupiter.api.Test;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

class ContextTest {
    @Test
    void builderCopiesTheMapAndMergedContextPrefersLocalValues() {
        Map<String, Object> values = new HashMap<String, Object>();
        values.put("plan", "free");
        values.put("age", 30);
        Context global = new Context.Builder().from(values);
        // Changing the map after building must not reach the context, so the builder keeps its own
        // copy.
        values.put("plan", "changed");
        assertEquals("free", global.get("plan"));
        // A null key reads as null instead of throwing.
        assertNull(global.get(null));

        Context local = new Context.Builder().from(Collections.<String, Object>singletonMap("plan", "premium"));
        assertEquals("premium", new MergedContext(global, local).get("plan"));
        assertEquals(30, new MergedContext(global, local).get("age"));
        // Both sides null is allowed and gives null.
        assertNull(new MergedContext(null, null).get("plan"));
    }

    @Test
    void aNullValueLeavesTheContextEmpty() {
        Map<String, Object> values = new HashMap<String, Object>();
        values.put("plan", "free");
        values.put("age", null);
        // One null value in the map leaves the whole context empty, not just that key.
        assertNull(new Context.Builder().from(values).get("plan"));
    }
}
