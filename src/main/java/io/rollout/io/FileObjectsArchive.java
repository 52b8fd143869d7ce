package io.rollout.io;

import io.rollout.logging.Logging;

import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Keeps the archive in one file, as a JSON document of key to map. Every call reads the file, and
 * every change writes it whole.
 */
public class FileObjectsArchive implements ObjectsArchive {
    private final File file;

    public FileObjectsArchive(File file) {
        this.file = file;
    }

    @Override
    public synchronized <T> T unarchiveObject(ObjectMapper<T> mapper, String key) {
        JSONObject stored = read().optJSONObject(key);
        // A missing key, or a value that is not a JSON object, gives null.
        return stored == null ? null : mapper.fromMap(stored.toMap());
    }

    @Override
    public synchronized <T> void archiveObject(T object, ObjectMapper<T> mapper, String key) {
        JSONObject archive = read();
        // The whole entry under the key is replaced, and the file is then rewritten.
        archive.put(key, new JSONObject(mapper.toMap(object)));
        write(archive);
    }

    @Override
    public synchronized void removeArchivedObject(String key) {
        JSONObject archive = read();
        // Removing a key that is not there still rewrites the file.
        archive.remove(key);
        write(archive);
    }

    /**
     * A missing file is an empty archive. A file that can't be read is reported and read as
     * empty.
     */
    private JSONObject read() {
        if (!file.exists()) {
            return new JSONObject();
        }

        try {
            // Only IO failures are caught. Text that is not a JSON object throws out to the
            // caller.
            return new JSONObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
        } catch (IOException e) {
            Logging.getLogger().error("Failed to read the archive " + file + ": ", e);
            return new JSONObject();
        }
    }

    private void write(JSONObject archive) {
        try {
            // This creates or truncates the file. A failed write is only logged, and the caller is
            // not told.
            Files.write(file.toPath(), archive.toString().getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            Logging.getLogger().error("Failed to write the archive " + file + ": ", e);
        }
    }
}
