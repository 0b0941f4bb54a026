package com.ralnoro.metadata.impl;

import com.ralnoro.metadata.AssociationList;
import com.ralnoro.metadata.StepPrecedence;

/**
 * {@link StepPrecedence} over the shared {@link MdObjectImpl} base (attribute and association names as in the repository XML).
 */
public class StepPrecedenceImpl extends RootImpl implements StepPrecedence {
    public AssociationList getPredecessors() { return assoc("Predecessors"); }
    public void setPredecessors(AssociationList list) { setAssociation("Predecessors", list); }
    public AssociationList getPredecessors(boolean flag) { return assoc("Predecessors", flag); }
    public AssociationList getSuccessors() { return assoc("Successors"); }
    public void setSuccessors(AssociationList list) { setAssociation("Successors", list); }
    public AssociationList getSuccessors(boolean flag) { return assoc("Successors", flag); }
}
