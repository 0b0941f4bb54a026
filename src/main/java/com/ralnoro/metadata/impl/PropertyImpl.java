/*
 * Exposes one metadata Property as named attributes and one association on the shared base: each
 * getter reads, and each setter writes, the repository XML name it passes. PropertyName and
 * DefaultValue are the pair that MacroLoader's Prototype search matches: a CLASS property whose
 * DefaultValue is the transform's class name.
 */
package com.ralnoro.metadata.impl;

import com.ralnoro.metadata.AssociationList;
import com.ralnoro.metadata.Property;

/**
 * {@link Property} over the shared {@link MdObjectImpl} base (attribute and association names as in the repository XML).
 */
public class PropertyImpl extends RootImpl implements Property {
    public String getPropertyName() { return attr("PropertyName"); }
    public void setPropertyName(String value, int state) { setAttribute("PropertyName", value); }
    public String getDefaultValue() { return attr("DefaultValue"); }
    public void setDefaultValue(String value, int state) { setAttribute("DefaultValue", value); }
    public String getDelimiter() { return attr("Delimiter"); }
    public void setDelimiter(String value, int state) { setAttribute("Delimiter", value); }
    /**
     * Read as an int through intAttr, though its setter takes the value as text.
     */
    public int getUseValueOnly() { return intAttr("UseValueOnly"); }
    public void setUseValueOnly(String value, int state) { setAttribute("UseValueOnly", value); }
    public String getPropertyRole() { return attr("PropertyRole"); }
    public void setPropertyRole(String value, int state) { setAttribute("PropertyRole", value); }
    public AssociationList getSpecTargetTransformations() { return assoc("SpecTargetTransformations"); }
    public void setSpecTargetTransformations(AssociationList list) { setAssociation("SpecTargetTransformations", list); }
}
