/*
 * Validates a codegen request's sources and target, then passes the request to the target table's
 * code generator, whose load method writes the load code.
 */
package com.ralnoro.codegen;

import com.ralnoro.metadata.ClassifierMap;
import com.ralnoro.metadata.MdException;

import java.util.HashMap;

public class SPDSLoader {

    private SPDSLoader() {

    }

    static HashMap m_cache = new HashMap(SPDSLoader.CACHE_SIZE);

    public static void codegen(CodegenRequest req, ClassifierMap cm)
            throws MdException {

        req.checkSourceAndTarget(cm);

        req.checkSourcesForExternalTable(cm);

        req.checkTargetsForSPDSTable(cm);

        // The target's code generator must be a PhysicalTableCG; any other kind throws
        // ClassCastException here.
        PhysicalTableCG target =
                (PhysicalTableCG) CodeGenUtil.getCodeGenClass(req.getTargetTable(cm));

        target.load(req, cm);
    }

    private static final int CACHE_SIZE=50;
}
