package com.ralnoro.metadata;

/**
 * Status-handling condition of a step.
 */
public interface Event extends Root {
    String getEventRole();
    String getCondition();
    AssociationList getTriggeringTransforms(boolean flag);
}
