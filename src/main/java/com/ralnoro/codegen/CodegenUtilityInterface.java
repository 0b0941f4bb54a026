package com.ralnoro.codegen;

import com.ralnoro.metadata.MdException;

/**
 * Source of the code generators of generated (macro, role ESMACRO) transforms; implemented by
 * com.ralnoro.wadmin.visuals.MacroLoader.
 */
public interface CodegenUtilityInterface {
    /**
     * The generator of the transform named by a step's CLASS value, or null when there is no such
     * transform. The object also has a public method Prototype getPrototype(MdObjectStore), which
     * Macro2 calls by reflection.
     */
    ClassifierMapUtilityInterface getCodegenTransform(String pluginClassName) throws MdException;
}
