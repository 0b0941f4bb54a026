package com.ralnoro.metadata.impl;

import com.ralnoro.metadata.AssociationList;
import com.ralnoro.metadata.Prototype;

/**
 * {@link Prototype} over the shared {@link MdObjectImpl} base (attribute and association names as in the repository XML).
 */
public class PrototypeImpl extends RootImpl implements Prototype {
    public AssociationList getPrototypeProperties() { return assoc("PrototypeProperties"); }
    public void setPrototypeProperties(AssociationList list) { setAssociation("PrototypeProperties", list); }
    public AssociationList getUsedByPrototypes(boolean flag) { return assoc("UsedByPrototypes", flag); }
    public void setUsedByPrototypes(AssociationList list) { setAssociation("UsedByPrototypes", list); }
}
