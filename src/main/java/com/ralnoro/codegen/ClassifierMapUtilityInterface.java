package com.ralnoro.codegen;

import com.ralnoro.metadata.ClassifierMap;
import com.ralnoro.metadata.MdException;

/**
 * Plug-in code generator of one transformation, named by the step's CLASS property and loaded
 * with PluginLoader.getClassLoader() (ClassifierMapCG).
 */
public interface ClassifierMapUtilityInterface {
    /** Generates the transformation's code. */
    void executeUtility(CodegenRequest request, ClassifierMap map) throws MdException;
}
