package com.ralnoro.wadmin.visuals;

import com.ralnoro.codegen.ClassifierMapUtilityInterface;
import com.ralnoro.codegen.CodegenRequest;
import com.ralnoro.codegen.FileWriterCodegen;
import com.ralnoro.metadata.ClassifierMap;
import com.ralnoro.metadata.MdException;
import com.ralnoro.wadmin.plugins.TransformInterface;

/**
 * Transform plug-in of the writer of a table to an external file.
 * A step's CLASS property names it; it generates the code through FileWriterCodegen.codegen.
 */
public class FileWriter implements ClassifierMapUtilityInterface, TransformInterface {

    public String getName() {
        return "File Writer";
    }

    public void executeUtility(CodegenRequest request, ClassifierMap map) throws MdException {
        FileWriterCodegen.codegen(request, map);
    }
}
