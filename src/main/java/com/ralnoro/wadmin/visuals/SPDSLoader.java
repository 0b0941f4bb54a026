package com.ralnoro.wadmin.visuals;

import com.ralnoro.codegen.ClassifierMapUtilityInterface;
import com.ralnoro.codegen.CodegenRequest;
import com.ralnoro.metadata.ClassifierMap;
import com.ralnoro.metadata.MdException;
import com.ralnoro.wadmin.plugins.TransformLoaderInterface;

/**
 * Transform plug-in of the loader of SPD server tables.
 * A step's CLASS property names it; it generates the code through com.ralnoro.codegen.SPDSLoader.codegen.
 */
public class SPDSLoader implements ClassifierMapUtilityInterface, TransformLoaderInterface {

    public String getName() {
        return "SPDS Loader";
    }

    public void executeUtility(CodegenRequest request, ClassifierMap map) throws MdException {
        com.ralnoro.codegen.SPDSLoader.codegen(request, map);
    }
}
