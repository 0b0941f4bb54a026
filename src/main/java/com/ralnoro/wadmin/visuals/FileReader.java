package com.ralnoro.wadmin.visuals;

import com.ralnoro.codegen.ClassifierMapUtilityInterface;
import com.ralnoro.codegen.CodegenRequest;
import com.ralnoro.codegen.FileReaderCodegen;
import com.ralnoro.metadata.ClassifierMap;
import com.ralnoro.metadata.MdException;
import com.ralnoro.wadmin.plugins.TransformViewInterface;

/**
 * Transform plug-in of the reader of an external file into a table, named by a step's CLASS
 * property: it generates the transformation's code through FileReaderCodegen.executeUtility.
 */
public class FileReader implements ClassifierMapUtilityInterface, TransformViewInterface {

    public String getName() {
        return "File Reader";
    }

    /**
     * A reader's target is a table unless its external source is read as a view (the source's
     * own setting, which PhysicalTableCG reads); this default applies only without such a source.
     */
    public String getMemberTypeTargetDefault() {
        return "DATA";
    }

    /** The reader keeps no view option among its step options. */
    public String getViewPropertyName() {
        return null;
    }

    public void executeUtility(CodegenRequest request, ClassifierMap map) throws MdException {
        FileReaderCodegen.executeUtility(request, map);
    }
}
