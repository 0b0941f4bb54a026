package com.ralnoro.metadata;

/**
 * A step of a job flow. Compared by identity (==), so the store must return one instance per step.
 */
public interface TransformationStep extends Transformation {
    AssociationList getTransformations() throws MdException;
    AssociationList getTransformations(boolean flag);
    AssociationList getActivities(boolean flag);
    AssociationList getTriggeredEvents();
    AssociationList getTriggeredEvents(boolean flag);
    AssociationList getSuccessorDependencies();
    AssociationList getSuccessorDependencies(boolean flag);
    AssociationList getPredecessorDependencies();
    AssociationList getPredecessorDependencies(boolean flag);
}
