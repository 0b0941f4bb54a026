/*
 * Dependency link between steps, listing its predecessor and successor steps.
 */
package com.ralnoro.metadata;

/**
 * Dependency link between steps.
 */
public interface StepPrecedence extends Root {
    AssociationList getPredecessors();
    AssociationList getPredecessors(boolean flag);
    AssociationList getSuccessors();
    AssociationList getSuccessors(boolean flag);
}
