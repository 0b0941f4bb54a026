package com.ralnoro.metadata.impl;

import com.ralnoro.metadata.AssociationList;
import com.ralnoro.metadata.ServiceComponent;

/**
 * {@link ServiceComponent} over the shared {@link MdObjectImpl} base (attribute and association names as in the repository XML).
 */
public class ServiceComponentImpl extends DeployedComponentImpl implements ServiceComponent {
    public AssociationList getInitProcesses() { return assoc("InitProcesses"); }
    public void setInitProcesses(AssociationList list) { setAssociation("InitProcesses", list); }
}
