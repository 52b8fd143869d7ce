package io.rollout.experiments;

import io.rollout.flags.models.TargetGroupModel;

import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A simple repository holding {@link TargetGroupModel}s by name.
 */
public class TargetGroupsRepository {
    /**
     * Keyed by target group name. Adding a group with an existing name replaces it.
     */
    private ConcurrentHashMap<String, TargetGroupModel> targetGroups = new ConcurrentHashMap<String, TargetGroupModel>();

    public TargetGroupsRepository() {
    }

    /**
     * Adds a target group
     * @param targetGroupModel
     */
    public void addTargetGroup(TargetGroupModel targetGroupModel) {
        this.targetGroups.put(targetGroupModel.getName(), targetGroupModel);
    }

    /**
     * Replaces all the target groups.
     * @param targetGroups
     */
    public void setTargetGroups(ConcurrentHashMap<String, TargetGroupModel> targetGroups) {
        // The given map becomes the storage itself, so later changes through either reference are
        // shared.
        this.targetGroups = targetGroups;
    }

    /**
     * Adds the given list of target groups
     * @param targetGroups
     */
    public void setTargetGroups(List<TargetGroupModel> targetGroups) {
        // Merges into the existing groups. Groups missing from the list are kept, not removed.
        for (TargetGroupModel model : targetGroups) {
            this.targetGroups.put(model.getName(), model);
        }
    }

    /**
     * Returns the target group by the given key or null if it doesn't exist.
     * @param key
     * @return
     */
    public TargetGroupModel getTargetGroupByName(String key) {
        return this.targetGroups.get(key);
    }

    /**
     * Linear scan over all groups, matching ids without regard to case. A null id throws
     * NullPointerException. Returns null when nothing matches.
     */
    public TargetGroupModel getTargetGroupById(String targetGroupId) {
        for (TargetGroupModel targetGroupModel : this.targetGroups.values()){
            if (targetGroupId.equalsIgnoreCase(targetGroupModel.getId())){
                return targetGroupModel;
            }
        }

        return null;
    }

    public ConcurrentHashMap<String, TargetGroupModel> getAllTargetGroups() {
        // Returns the live map, not a copy.
        return targetGroups;
    }
}
