package com.ralnoro.metadata.impl;

import com.ralnoro.metadata.AssociationList;
import com.ralnoro.metadata.File;

/**
 * {@link File} over the shared {@link MdObjectImpl} base (attribute and association names as in the repository XML).
 */
public class FileImpl extends TextImpl implements File {
    public String getFileName() { return attr("FileName"); }
    public void setFileName(String value, int state) { setAttribute("FileName", value); }
    public AssociationList getDeployedComponents() { return assoc("DeployedComponents"); }
    public void setDeployedComponents(AssociationList list) { setAssociation("DeployedComponents", list); }
}
