package io.rollout.experiments;

import io.rollout.io.ObjectsArchive;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A simple wrapper around {@link ObjectsArchive} for persisting paired target groups.
 */
public class TargetGroupLinkArchiver implements ObjectsArchive.ObjectMapper<List<String>> {
    /**
     * Together with archiveKey, this identifies where the link list is stored.
     */
    public static final String filePath = "io.rollout.targetGroupLinks";
    private final String archiveKey = "target_group_links";

    /**
     * List of the target groups that has a paired tag with them
     */
    List<String> targetGroupLinks;
    private ObjectsArchive objectsArchive;

    /**
     * Loads stored links. If nothing is stored yet, it writes an empty list right away, so the key
     * exists after construction.
     */
    public TargetGroupLinkArchiver(ObjectsArchive objectsArchive) {
        this.objectsArchive = objectsArchive;

        this.targetGroupLinks = objectsArchive.unarchiveObject(this, archiveKey);
        if (this.targetGroupLinks == null) {
            this.targetGroupLinks = new ArrayList<String>();
            archive();
        }
    }

    /**
     * Adds a paired target group
     *
     * @param targetGroupId Id of the target group
     */
    public void addTargetGroupLink(String targetGroupId) {
        // Duplicates are appended as they are. Every add rewrites the whole list to the archive.
        targetGroupLinks.add(targetGroupId);
        archive();
    }

    /**
     * Indicates whether or not the given target group is paired.
     *
     * @param targetGroupId Id of the target group
     * @return Whether or not the given target group is paired.
     */
    public boolean isTargetGroupLinkPairedWith(String targetGroupId) {
        return targetGroupLinks.contains(targetGroupId);
    }

    private void archive() {
        objectsArchive.archiveObject(targetGroupLinks, this, archiveKey);
    }

    @Override
    public Map<String, Object> toMap(List<String> object) {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("list", object);

        return map;
    }

    @Override
    public List<String> fromMap(Map<String, Object> map) {
        // Unchecked cast. The stored value is expected to be a list of strings.
        return (List<String>) map.get("list");
    }
}
