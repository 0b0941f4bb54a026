/*
 * Adds a library's libref, preassigned flag, engine and using packages to the relational schema it
 * extends, each stored as a repository XML attribute or association.
 */
package com.ralnoro.metadata.impl;

import com.ralnoro.metadata.AssociationList;
import com.ralnoro.metadata.SASLibrary;

/**
 * {@link SASLibrary} over the shared {@link MdObjectImpl} base (attribute and association names as in the repository XML).
 */
public class SASLibraryImpl extends RelationalSchemaImpl implements SASLibrary {
    public String getLibref() { return attr("Libref"); }
    public void setLibref(String value, int state) { setAttribute("Libref", value); }
    /**
     * Writes the same Libref attribute as the two-argument overload.
     */
    public void setLibref(String libref) { setAttribute("Libref", libref); }
    public int getIsPreassigned() { return intAttr("IsPreassigned"); }
    public void setIsPreassigned(String value, int state) { setAttribute("IsPreassigned", value); }
    /**
     * Stores the flag as its decimal text, so 1 is written as "1", the same attribute that
     * getIsPreassigned reads as an int.
     */
    public void setIsPreassigned(int flag) { setAttribute("IsPreassigned", String.valueOf(flag)); }
    public String getEngine() { return attr("Engine"); }
    public void setEngine(String value, int state) { setAttribute("Engine", value); }
    public AssociationList getUsingPackages() { return assoc("UsingPackages"); }
    public void setUsingPackages(AssociationList list) { setAssociation("UsingPackages", list); }
}
