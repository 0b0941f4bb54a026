package com.ralnoro.wadmin.visuals;

import com.ralnoro.codegen.ClassifierMapUtilityInterface;
import com.ralnoro.codegen.CodegenRequest;
import com.ralnoro.codegen.DBMSLoader;
import com.ralnoro.metadata.ClassifierMap;
import com.ralnoro.metadata.MdException;
import com.ralnoro.wadmin.plugins.TransformLoaderInterface;

/**
 * Transform plug-in of the options-driven loader.
 * A step's CLASS property names it; it generates the code through DBMSLoader.codegen.
 */
public class SASLoader implements ClassifierMapUtilityInterface, TransformLoaderInterface {

    public String getName() {
        return "Loader";
    }

    public void executeUtility(CodegenRequest request, ClassifierMap map) throws MdException {
        DBMSLoader.codegen(request, map);
    }
}
