package com.ralnoro.metadata.impl;

import com.ralnoro.metadata.AssociationList;
import com.ralnoro.metadata.RelationalSchema;

/**
 * {@link RelationalSchema} over the shared {@link MdObjectImpl} base (attribute and association names as in the repository XML).
 */
public class RelationalSchemaImpl extends DeployedDataPackageImpl implements RelationalSchema {
    public AssociationList getUsedByPackages() { return assoc("UsedByPackages"); }
    public void setUsedByPackages(AssociationList list) { setAssociation("UsedByPackages", list); }
}
