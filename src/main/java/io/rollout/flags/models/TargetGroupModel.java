package io.rollout.flags.models;

/**
 * A target group: an id, a name and the condition a context must meet to belong to it.
 */
public class TargetGroupModel {
    private final String id;
    private final String name;
    private final String condition;

    /**
     * Ids are matched without regard to case. The condition is a parser expression that decides
     * membership.
     */
    public TargetGroupModel(String id, String name, String condition) {
        this.id = id;
        this.name = name;
        this.condition = condition;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getCondition() {
        return condition;
    }
}
