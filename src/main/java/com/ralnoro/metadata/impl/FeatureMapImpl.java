package com.ralnoro.metadata.impl;

import com.ralnoro.metadata.AssociationList;
import com.ralnoro.metadata.FeatureMap;

/**
 * {@link FeatureMap} over the shared {@link MdObjectImpl} base (attribute and association names as in the repository XML).
 */
public class FeatureMapImpl extends TransformationImpl implements FeatureMap {
    public AssociationList getFeatureSources() { return assoc("FeatureSources"); }
    public void setFeatureSources(AssociationList list) { setAssociation("FeatureSources", list); }
    public AssociationList getFeatureTargets() { return assoc("FeatureTargets"); }
    public void setFeatureTargets(AssociationList list) { setAssociation("FeatureTargets", list); }
}
