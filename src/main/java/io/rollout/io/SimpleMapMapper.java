package io.rollout.io;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Maps a {@code Map<String, String>} to and from the archive.
 */
public class SimpleMapMapper implements ObjectsArchive.ObjectMapper<Map<String, String>> {
    @Override
    public Map<String, Object> toMap(Map<String, String> object) {
        // A copy is made, so later changes to the caller's map are not stored.
        return new HashMap<String, Object>(object);
    }

    /**
     * Returns a new map that can be changed.
     */
    @Override
    public Map<String, String> fromMap(Map<String, Object> map) {
        // A ConcurrentHashMap rejects nulls, but String.valueOf never returns null: a stored null
        // comes back as "null".
        Map<String, String> values = new ConcurrentHashMap<String, String>();
        for (Map.Entry<String, Object> entry : map.entrySet()) {
            values.put(entry.getKey(), String.valueOf(entry.getValue()));
        }

        return values;
    }
}
