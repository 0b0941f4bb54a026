package com.ralnoro.codegen;

import com.ralnoro.metadata.ClassifierMap;
import com.ralnoro.metadata.MdException;

/**
 <p>
 This Command will read data From a a resource as defined by the
 <code>ClassifierMap</code> and load it into the table as defined by the
 <code>ClassifierMap</code>. A <code>CodegenRequest</code> is used to define
 context by describing request-specific details such as the target program,
 data streaming requirement, and logging option.
 </p>
 */
public class DBMSLoader {
    /**
     * Only the static codegen entry point is used, so instances are never created.
     */
    private DBMSLoader() {
    }

    /* CodegenRequest >> class */
    public static void codegen(CodegenRequest request, ClassifierMap cmap)
            throws MdException {

        //check for source and target only
        request.checkSourceAndTarget(cmap);

        //check for source and target external tables.
        request.checkSourcesForExternalTable(cmap);
        request.checkTargetsForExternalTable(cmap);

        PhysicalTableCG codeGenClass;
        // The target table's code generator must be a PhysicalTableCG, or this cast fails with
        // ClassCastException.
        codeGenClass = (PhysicalTableCG) CodeGenUtil.getCodeGenClass(request.getTargetTable(cmap));
        // An SPDS target loads through its SAS instance rather than through the table generator
        // itself.
        if (codeGenClass instanceof SASSPDS) {
            SASSPDS table = (SASSPDS) codeGenClass;
            table.getSASInstance().load(request, cmap);
        } else {
            codeGenClass.load(request, cmap);
        }
    }
}
