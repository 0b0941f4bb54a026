package com.ralnoro.wadmin.visuals;

import com.ralnoro.codegen.ClassifierMapUtilityInterface;
import com.ralnoro.codegen.CodegenRequest;
import com.ralnoro.codegen.ExternalTableLoaderCG;
import com.ralnoro.metadata.ClassifierMap;
import com.ralnoro.metadata.MdException;
import com.ralnoro.wadmin.plugins.TransformInterface;

/**
 * Transform plug-in of the load of an external table.
 * A step's CLASS property names it; it generates the code through ExternalTableLoaderCG.codegen.
 */
public class ExternalTableLoader implements ClassifierMapUtilityInterface, TransformInterface {

    public String getName() {
        return "External Table Loader";
    }

    public void executeUtility(CodegenRequest request, ClassifierMap map) throws MdException {
        ExternalTableLoaderCG.codegen(request, map);
    }
}
