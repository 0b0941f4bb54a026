package com.ralnoro.codegen;

/**
 * Implemented by com.ralnoro.wadmin.visuals.MacroLoader.
 */
public interface CodegenUtilityInterface {
    ClassifierMapUtilityInterface getCodegenTransform(String pluginClassName);
}
