package com.ralnoro.metadata.impl;

import com.ralnoro.metadata.SyncStep;

/**
 * {@link SyncStep} over the shared {@link MdObjectImpl} base (attribute and association names as in the repository XML).
 */
public class SyncStepImpl extends TransformationStepImpl implements SyncStep {
}
