/*
 * Maps each AbstractTransformation getter and setter onto a named attribute or association of the
 * shared base, and every setter ignores its state argument.
 */
package com.ralnoro.metadata.impl;

import com.ralnoro.metadata.AbstractTransformation;
import com.ralnoro.metadata.AssociationList;
import com.ralnoro.metadata.MdException;
import com.ralnoro.metadata.Text;

/**
 * {@link AbstractTransformation} over the shared {@link MdObjectImpl} base (attribute and association names as in the repository XML).
 */
public class AbstractTransformationImpl extends RootImpl implements AbstractTransformation {
    public int getIsActive() { return intAttr("IsActive"); }
    public void setIsActive(String value, int state) { setAttribute("IsActive", value); }
    public int getIsUserDefined() { return intAttr("IsUserDefined"); }
    public void setIsUserDefined(String value, int state) { setAttribute("IsUserDefined", value); }
    /**
     * Cast to Text, so the SourceCode object must be a File or TextStore.
     */
    public Text getSourceCode() throws MdException { return (Text) singleChecked("SourceCode"); }
    /**
     * Replaces the same SourceCode association that getSourceCode reads as one object.
     */
    public void setSourceCodes(AssociationList list) { setAssociation("SourceCode", list); }
    public AssociationList getNotes() throws MdException { return assocChecked("Notes"); }
    public void setNotes(AssociationList list) { setAssociation("Notes", list); }
    /**
     * For a FeatureMap this holds ONETOONE, MANYTOONE or DERIVED.
     */
    public String getTransformRole() { return attr("TransformRole"); }
    public void setTransformRole(String value, int state) { setAttribute("TransformRole", value); }
}
