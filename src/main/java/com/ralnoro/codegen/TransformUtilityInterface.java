package com.ralnoro.codegen;

import com.ralnoro.metadata.TransformationStep;

/**
 * Plug-in generator of an event's triggering step (EventCG).
 */
public interface TransformUtilityInterface {
    void executeUtility(CodegenRequest request, TransformationStep step);
}
