package com.ralnoro.metadata.impl;

import com.ralnoro.metadata.AssociationList;
import com.ralnoro.metadata.DeployedDataPackage;

/**
 * {@link DeployedDataPackage} over the shared {@link MdObjectImpl} base (attribute and association names as in the repository XML).
 */
public class DeployedDataPackageImpl extends RootImpl implements DeployedDataPackage {
    public AssociationList getDeployedComponents() { return assoc("DeployedComponents"); }
    public void setDeployedComponents(AssociationList list) { setAssociation("DeployedComponents", list); }
}
