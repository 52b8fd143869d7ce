package io.rollout.io;

import java.util.Map;

/**
 * Stores objects under keys, so that they are found again after a restart. Each object is turned
 * into a map, and back, by its {@link ObjectMapper}.
 */
public interface ObjectsArchive {
    /**
     * Returns the object stored under the key, or null if nothing is stored there.
     */
    <T> T unarchiveObject(ObjectMapper<T> mapper, String key);

    /**
     * Stores the object under the key, replacing what was stored there.
     */
    <T> void archiveObject(T object, ObjectMapper<T> mapper, String key);

    /**
     * Removes what is stored under the key.
     */
    void removeArchivedObject(String key);

    /**
     * Turns an object into a map of plain values, and back.
     */
    interface ObjectMapper<T> {
        /**
         * The map has to hold values that JSON can store.
         */
        Map<String, Object> toMap(T object);

        /**
         * The map is rebuilt from storage, so it is not the instance that toMap returned.
         */
        T fromMap(Map<String, Object> map);
    }
}
