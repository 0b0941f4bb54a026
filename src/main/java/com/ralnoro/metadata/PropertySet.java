package com.ralnoro.metadata;

/**
 * Named set of properties.
 */
public interface PropertySet extends Root {
    AssociationList getSetProperties();
    String getSetRole();
    CMetadata getOwningObject();
}
