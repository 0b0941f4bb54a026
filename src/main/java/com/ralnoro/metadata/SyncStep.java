package com.ralnoro.metadata;

/**
 * A synchronisation step; getTransformations().size()==0 means synchronisation only. No own members.
 */
public interface SyncStep extends TransformationStep {

}
