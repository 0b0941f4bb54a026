package com.ralnoro.metadata.impl;

import com.ralnoro.metadata.AssociationList;
import com.ralnoro.metadata.Job;
import com.ralnoro.metadata.MdException;

/**
 * {@link Job} over the shared {@link MdObjectImpl} base (attribute and association names as in the repository XML).
 */
public class JobImpl extends TransformationImpl implements Job {
    public AssociationList getJobActivities() throws MdException { return assocChecked("JobActivities"); }
    public void setJobActivities(AssociationList list) { setAssociation("JobActivities", list); }
}
