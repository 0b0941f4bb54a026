package com.ralnoro.wadmin.visuals;

import com.ralnoro.codegen.ClassifierMapUtilityInterface;
import com.ralnoro.codegen.CodegenRequest;
import com.ralnoro.codegen.SasMiningResults;
import com.ralnoro.metadata.ClassifierMap;
import com.ralnoro.metadata.MdException;
import com.ralnoro.wadmin.plugins.TransformInterface;

/**
 * Transform plug-in of the scoring of a table with a mining model.
 * A step's CLASS property names it; it generates the code through SasMiningResults.executeUtility.
 */
public class SASMiningResults implements ClassifierMapUtilityInterface, TransformInterface {

    public String getName() {
        return "Mining Results";
    }

    public void executeUtility(CodegenRequest request, ClassifierMap map) throws MdException {
        SasMiningResults.executeUtility(request, map);
    }
}
