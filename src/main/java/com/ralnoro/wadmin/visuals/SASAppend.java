package com.ralnoro.wadmin.visuals;

import com.ralnoro.codegen.Append;
import com.ralnoro.codegen.ClassifierMapUtilityInterface;
import com.ralnoro.codegen.CodegenRequest;
import com.ralnoro.metadata.ClassifierMap;
import com.ralnoro.metadata.MdException;
import com.ralnoro.wadmin.plugins.TransformInterface;

/**
 * Transform plug-in of the append of several tables into one.
 * A step's CLASS property names it; it generates the code through Append.executeUtility.
 */
public class SASAppend implements ClassifierMapUtilityInterface, TransformInterface {

    public String getName() {
        return "Append";
    }

    public void executeUtility(CodegenRequest request, ClassifierMap map) throws MdException {
        Append.executeUtility(request, map);
    }
}
