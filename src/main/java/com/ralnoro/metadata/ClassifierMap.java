package com.ralnoro.metadata;

/**
 * A table-to-table transformation (mapping). Passed to genSystemOptions / genAdditionalSystemOptions / OptionsPropertyHandler, so it must be an AbstractTransformation.
 */
public interface ClassifierMap extends Transformation {
    AssociationList getClassifierSources();
    AssociationList getClassifierTargets();
    AssociationList getSteps();
    AssociationList getSteps(boolean flag);
    AssociationList getFeatureMaps();
    RowSelector getAssociatedRowSelector();
}
