package com.ralnoro.wadmin.visuals;

import com.ralnoro.codegen.ClassifierMapUtilityInterface;
import com.ralnoro.codegen.CodegenRequest;
import com.ralnoro.codegen.DataValidation;
import com.ralnoro.metadata.ClassifierMap;
import com.ralnoro.metadata.MdException;
import com.ralnoro.wadmin.plugins.TransformInterface;

/**
 * Transform plug-in of the data validation.
 * A step's CLASS property names it; it generates the code through DataValidation.executeUtility.
 */
public class SASDataValidation implements ClassifierMapUtilityInterface, TransformInterface {

    public String getName() {
        return "Data Validation";
    }

    public void executeUtility(CodegenRequest request, ClassifierMap map) throws MdException {
        DataValidation.executeUtility(request, map);
    }
}
