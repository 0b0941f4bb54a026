package com.ralnoro.wadmin.visuals;

import com.ralnoro.codegen.ClassifierMapUtilityInterface;
import com.ralnoro.codegen.CodegenRequest;
import com.ralnoro.codegen.Transfer;
import com.ralnoro.metadata.ClassifierMap;
import com.ralnoro.metadata.MdException;
import com.ralnoro.wadmin.plugins.TransformInterface;

/**
 * Transform plug-in of the transfer of a table between servers.
 * A step's CLASS property names it; it generates the code through Transfer.executeUtility.
 */
public class SASDataTransfer implements ClassifierMapUtilityInterface, TransformInterface {

    public String getName() {
        return "Data Transfer";
    }

    public void executeUtility(CodegenRequest request, ClassifierMap map) throws MdException {
        Transfer.executeUtility(request, map);
    }
}
