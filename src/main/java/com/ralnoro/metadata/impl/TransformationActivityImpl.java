/*
 * Gives a transformation activity its steps, jobs and transformation targets as repository
 * associations, on top of the transformation it extends.
 */
package com.ralnoro.metadata.impl;

import com.ralnoro.metadata.AssociationList;
import com.ralnoro.metadata.TransformationActivity;

/**
 * {@link TransformationActivity} over the shared {@link MdObjectImpl} base (attribute and association names as in the repository XML).
 */
public class TransformationActivityImpl extends TransformationImpl implements TransformationActivity {
    public AssociationList getSteps() { return assoc("Steps"); }
    public void setSteps(AssociationList list) { setAssociation("Steps", list); }
    public AssociationList getSteps(boolean flag) { return assoc("Steps", flag); }
    /**
     * Jobs and TransformationTargets can be read only through the overload that forwards the flag
     * to assoc; their setters replace the list under the same name.
     */
    public AssociationList getJobs(boolean flag) { return assoc("Jobs", flag); }
    public void setJobs(AssociationList list) { setAssociation("Jobs", list); }
    public AssociationList getTransformationTargets(boolean flag) { return assoc("TransformationTargets", flag); }
    public void setTransformationTargets(AssociationList list) { setAssociation("TransformationTargets", list); }
}
