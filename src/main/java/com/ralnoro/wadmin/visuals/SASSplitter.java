package com.ralnoro.wadmin.visuals;

import com.ralnoro.codegen.ClassifierMapUtilityInterface;
import com.ralnoro.codegen.CodegenRequest;
import com.ralnoro.codegen.Splitter;
import com.ralnoro.metadata.ClassifierMap;
import com.ralnoro.metadata.MdException;
import com.ralnoro.wadmin.plugins.TransformInterface;

/**
 * Transform plug-in of the splitter (one table into several by row selection).
 * A step's CLASS property names it; it generates the code through Splitter.executeUtility.
 */
public class SASSplitter implements ClassifierMapUtilityInterface, TransformInterface {

    public String getName() {
        return "Splitter";
    }

    public void executeUtility(CodegenRequest request, ClassifierMap map) throws MdException {
        Splitter.executeUtility(request, map);
    }
}
