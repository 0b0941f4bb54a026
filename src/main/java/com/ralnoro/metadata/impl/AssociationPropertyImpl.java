package com.ralnoro.metadata.impl;

import com.ralnoro.metadata.AssociationList;
import com.ralnoro.metadata.AssociationProperty;
import com.ralnoro.metadata.Prototype;

/**
 * {@link AssociationProperty} over the shared {@link MdObjectImpl} base (attribute and association names as in the repository XML).
 */
public class AssociationPropertyImpl extends PropertyImpl implements AssociationProperty {
    public String getMetadataType() { return attr("MetadataType"); }
    public void setMetadataType(String value, int state) { setAttribute("MetadataType", value); }
    public Prototype getOwningPrototype() { return (Prototype) single("OwningPrototype"); }
    public void setOwningPrototypes(AssociationList list) { setAssociation("OwningPrototype", list); }
    public String getPartnerName() { return attr("PartnerName"); }
    public void setPartnerName(String value, int state) { setAttribute("PartnerName", value); }
}
