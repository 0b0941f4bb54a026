package com.ralnoro.metadata.impl;

import com.ralnoro.metadata.AssociationList;
import com.ralnoro.metadata.SoftwareComponent;

/**
 * {@link SoftwareComponent} over the shared {@link MdObjectImpl} base (attribute and association names as in the repository XML).
 */
public class SoftwareComponentImpl extends RootImpl implements SoftwareComponent {
    public AssociationList getSoftwareTrees() { return assoc("SoftwareTrees"); }
    public void setSoftwareTrees(AssociationList list) { setAssociation("SoftwareTrees", list); }
}
