package com.ralnoro.metadata;

/**
 * A transformation proper. At run time every Job, TransformationStep, SyncStep and TransformationActivity must also be a Transformation, because CodegenRequest.genUWC casts its AbstractTransformation argument to Transformation for pre/post-process code.
 */
public interface Transformation extends AbstractTransformation {
    AssociationList getSourceSpecifications();
    AssociationList getSourceSpecifications(boolean flag);
    AssociationList getTransformationSources();
    AssociationList getComputeLocations();
}
