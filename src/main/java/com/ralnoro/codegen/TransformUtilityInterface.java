package com.ralnoro.codegen;

import com.ralnoro.metadata.MdException;
import com.ralnoro.metadata.TransformationStep;

/**
 * Plug-in code generator of the step that an event triggers, named by the step's CLASS property
 * (EventCG).
 */
public interface TransformUtilityInterface {
    /** Generates the step's code. */
    void executeUtility(CodegenRequest request, TransformationStep step) throws MdException;
}
