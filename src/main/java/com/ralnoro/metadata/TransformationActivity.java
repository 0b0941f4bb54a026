package com.ralnoro.metadata;

/**
 * A job flow (ordered set of steps).
 */
public interface TransformationActivity extends Transformation {
    AssociationList getSteps();
    AssociationList getSteps(boolean flag);
    AssociationList getJobs(boolean flag);
    AssociationList getTransformationTargets(boolean flag);
}
