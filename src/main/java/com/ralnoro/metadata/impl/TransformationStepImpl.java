/*
 * Links a transformation step to its transformations, activities, triggered events and the
 * dependencies before and after it, each held as a repository association. Most associations come
 * with a getter, a setter and a flag overload that forwards its flag to assoc, and the SyncStep
 * type inherits all of them.
 */
package com.ralnoro.metadata.impl;

import com.ralnoro.metadata.AssociationList;
import com.ralnoro.metadata.MdException;
import com.ralnoro.metadata.TransformationStep;

/**
 * {@link TransformationStep} over the shared {@link MdObjectImpl} base (attribute and association names as in the repository XML).
 */
public class TransformationStepImpl extends TransformationImpl implements TransformationStep {
    /**
     * Unlike its flag overload, it reads through assocChecked and so declares MdException to its
     * callers.
     */
    public AssociationList getTransformations() throws MdException { return assocChecked("Transformations"); }
    public void setTransformations(AssociationList list) { setAssociation("Transformations", list); }
    public AssociationList getTransformations(boolean flag) { return assoc("Transformations", flag); }
    /**
     * Activities has no no-argument getter, so reading it needs the flag.
     */
    public AssociationList getActivities(boolean flag) { return assoc("Activities", flag); }
    public void setActivities(AssociationList list) { setAssociation("Activities", list); }
    public AssociationList getTriggeredEvents() { return assoc("TriggeredEvents"); }
    public void setTriggeredEvents(AssociationList list) { setAssociation("TriggeredEvents", list); }
    public AssociationList getTriggeredEvents(boolean flag) { return assoc("TriggeredEvents", flag); }
    /**
     * Successor and predecessor dependencies are kept under separate association names.
     */
    public AssociationList getSuccessorDependencies() { return assoc("SuccessorDependencies"); }
    public void setSuccessorDependencies(AssociationList list) { setAssociation("SuccessorDependencies", list); }
    public AssociationList getSuccessorDependencies(boolean flag) { return assoc("SuccessorDependencies", flag); }
    public AssociationList getPredecessorDependencies() { return assoc("PredecessorDependencies"); }
    public void setPredecessorDependencies(AssociationList list) { setAssociation("PredecessorDependencies", list); }
    public AssociationList getPredecessorDependencies(boolean flag) { return assoc("PredecessorDependencies", flag); }
}
