package com.ralnoro.metadata.impl;

import com.ralnoro.metadata.AssociationList;
import com.ralnoro.metadata.CMetadata;
import com.ralnoro.metadata.PropertySet;

/**
 * {@link PropertySet} over the shared {@link MdObjectImpl} base (attribute and association names as in the repository XML).
 */
public class PropertySetImpl extends RootImpl implements PropertySet {
    public AssociationList getSetProperties() { return assoc("SetProperties"); }
    public void setSetProperties(AssociationList list) { setAssociation("SetProperties", list); }
    public String getSetRole() { return attr("SetRole"); }
    public void setSetRole(String value, int state) { setAttribute("SetRole", value); }
    public CMetadata getOwningObject() { return single("OwningObject"); }
    public void setOwningObjects(AssociationList list) { setAssociation("OwningObject", list); }
}
