/*
 * Read-only property store: copies the given map once at construction and serves every lookup from
 * that copy.
 */
package io.rollout.context;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ContextImp implements Context {
    private final ConcurrentHashMap<String, Object> values = new ConcurrentHashMap<String, Object>();

    protected ContextImp(Map<String, Object> values) {
        // ConcurrentHashMap refuses nulls, so a map with any null key or value is dropped whole,
        // leaving an empty context.
        if (values != null && !values.containsKey(null) && !values.containsValue(null)) {
            this.values.putAll(values);
        }
    }

    @Override
    public Object get(String key) {
        if (key == null) {
            return null;
        }

        return values.get(key);
    }
}
