package com.ralnoro.metadata;

/**
 * Column-level mapping inside a ClassifierMap (uses getTransformRole "ONETOONE"/"MANYTOONE"/"DERIVED", getSourceCode for derived expressions, getIsUserDefined).
 */
public interface FeatureMap extends Transformation {
    AssociationList getFeatureSources();
    AssociationList getFeatureTargets();
}
