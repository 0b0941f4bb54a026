package com.ralnoro.codegen;

import com.ralnoro.metadata.ClassifierMap;

/**
 * Plug-in code generator of one transformation, named by the step's CLASS property and loaded with PluginLoader.getClassLoader() (ClassifierMapCG).
 */
public interface ClassifierMapUtilityInterface {
    void executeUtility(CodegenRequest request, ClassifierMap map);
}
