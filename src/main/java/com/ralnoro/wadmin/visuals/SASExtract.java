package com.ralnoro.wadmin.visuals;

import com.ralnoro.codegen.ClassifierMapUtilityInterface;
import com.ralnoro.codegen.CodegenRequest;
import com.ralnoro.codegen.Extract;
import com.ralnoro.metadata.ClassifierMap;
import com.ralnoro.metadata.MdException;
import com.ralnoro.wadmin.plugins.TransformInterface;

/**
 * Transform plug-in of the extract (columns mapped from source to target, where clause, distinct).
 * A step's CLASS property names it; it generates the code through Extract.executeUtility.
 */
public class SASExtract implements ClassifierMapUtilityInterface, TransformInterface {

    public String getName() {
        return "Extract";
    }

    public void executeUtility(CodegenRequest request, ClassifierMap map) throws MdException {
        Extract.executeUtility(request, map);
    }
}
