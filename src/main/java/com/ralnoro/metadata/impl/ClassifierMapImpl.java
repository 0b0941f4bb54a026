/*
 * Links a classifier map to its source and target tables, steps, feature maps and row selector.
 * Each accessor reads or replaces one association list of the shared base, and a plain get fetches
 * that list from the server while it is still unread. Setters change only this side; server reads
 * also fill the tables' inverse map lists.
 */
package com.ralnoro.metadata.impl;

import com.ralnoro.metadata.AssociationList;
import com.ralnoro.metadata.ClassifierMap;
import com.ralnoro.metadata.RowSelector;

/**
 * {@link ClassifierMap} over the shared {@link MdObjectImpl} base (attribute and association names as in the repository XML).
 */
public class ClassifierMapImpl extends TransformationImpl implements ClassifierMap {
    public AssociationList getClassifierSources() { return assoc("ClassifierSources"); }
    public void setClassifierSources(AssociationList list) { setAssociation("ClassifierSources", list); }
    public AssociationList getClassifierTargets() { return assoc("ClassifierTargets"); }
    public void setClassifierTargets(AssociationList list) { setAssociation("ClassifierTargets", list); }
    public AssociationList getSteps() { return assoc("Steps"); }
    public void setSteps(AssociationList list) { setAssociation("Steps", list); }
    /**
     * With false there is no server read: Steps comes back as held, for example holding the step
     * this map was loaded through.
     */
    public AssociationList getSteps(boolean flag) { return assoc("Steps", flag); }
    public AssociationList getFeatureMaps() { return assoc("FeatureMaps"); }
    public void setFeatureMaps(AssociationList list) { setAssociation("FeatureMaps", list); }
    public RowSelector getAssociatedRowSelector() { return (RowSelector) single("AssociatedRowSelector"); }
    public void setAssociatedRowSelectors(AssociationList list) { setAssociation("AssociatedRowSelector", list); }
}
