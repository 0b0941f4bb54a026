package com.ralnoro.metadata;

/**
 * Template of a generated (macro) transformation.
 */
public interface Prototype extends Root {
    AssociationList getPrototypeProperties();
    AssociationList getUsedByPrototypes(boolean flag);
}
