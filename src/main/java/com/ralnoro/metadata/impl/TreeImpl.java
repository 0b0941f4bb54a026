package com.ralnoro.metadata.impl;

import com.ralnoro.metadata.AssociationList;
import com.ralnoro.metadata.Tree;

/**
 * {@link Tree} over the shared {@link MdObjectImpl} base (attribute and association names as in the repository XML).
 */
public class TreeImpl extends RootImpl implements Tree {
    public AssociationList getMembers() { return assoc("Members"); }
    public void setMembers(AssociationList list) { setAssociation("Members", list); }
}
