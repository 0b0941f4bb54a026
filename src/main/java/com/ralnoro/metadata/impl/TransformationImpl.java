/*
 * Adds source specifications, transformation sources and compute locations to the abstract
 * transformation it extends; the step and activity types build on these lists.
 */
package com.ralnoro.metadata.impl;

import com.ralnoro.metadata.AssociationList;
import com.ralnoro.metadata.Transformation;

/**
 * {@link Transformation} over the shared {@link MdObjectImpl} base (attribute and association names as in the repository XML).
 */
public class TransformationImpl extends AbstractTransformationImpl implements Transformation {
    public AssociationList getSourceSpecifications() { return assoc("SourceSpecifications"); }
    public void setSourceSpecifications(AssociationList list) { setAssociation("SourceSpecifications", list); }
    /**
     * Passes the flag on to assoc for the same SourceSpecifications association that the
     * no-argument getter reads.
     */
    public AssociationList getSourceSpecifications(boolean flag) { return assoc("SourceSpecifications", flag); }
    public AssociationList getTransformationSources() { return assoc("TransformationSources"); }
    public void setTransformationSources(AssociationList list) { setAssociation("TransformationSources", list); }
    /**
     * ComputeLocations and TransformationSources have only a no-argument getter.
     */
    public AssociationList getComputeLocations() { return assoc("ComputeLocations"); }
    public void setComputeLocations(AssociationList list) { setAssociation("ComputeLocations", list); }
}
