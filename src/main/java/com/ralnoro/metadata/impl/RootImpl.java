/*
 * Supplies the attributes and associations shared by every metadata type that extends it:
 * description, properties, property sets, extensions and the prototype an object uses. Each is
 * mapped to its repository XML name through the MdObjectImpl helpers.
 */
package com.ralnoro.metadata.impl;

import com.ralnoro.metadata.AssociationList;
import com.ralnoro.metadata.Prototype;
import com.ralnoro.metadata.Root;

/**
 * {@link Root} over the shared {@link MdObjectImpl} base (attribute and association names as in the repository XML).
 */
public class RootImpl extends MdObjectImpl implements Root {
    public String getDesc() { return attr("Desc"); }
    public void setDesc(String value, int state) { setAttribute("Desc", value); }
    public AssociationList getProperties() { return assoc("Properties"); }
    public void setProperties(AssociationList list) { setAssociation("Properties", list); }
    public AssociationList getProperties(boolean flag) { return assoc("Properties", flag); }
    public AssociationList getPropertySets() { return assoc("PropertySets"); }
    public void setPropertySets(AssociationList list) { setAssociation("PropertySets", list); }
    public AssociationList getExtensions() { return assoc("Extensions"); }
    public void setExtensions(AssociationList list) { setAssociation("Extensions", list); }
    /**
     * This list and getUsingPrototype both address the same association name, UsingPrototype, so
     * the list and the single object come from one place.
     */
    public AssociationList getUsingPrototypes() { return assoc("UsingPrototype"); }
    public void setUsingPrototypes(AssociationList list) { setAssociation("UsingPrototype", list); }
    public Prototype getUsingPrototype() { return (Prototype) single("UsingPrototype"); }
}
