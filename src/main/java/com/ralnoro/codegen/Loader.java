package com.ralnoro.codegen;

import com.ralnoro.metadata.PhysicalTable;

/**
 * Gives the DBMS-specific generator of a target table.
 */
public class Loader {
    public Loader(CodegenRequest request, PhysicalTable table) {
        // TODO
    }
    public DBMSSTORE getDBMSSTORE() {
        throw new UnsupportedOperationException("TODO");
    }
    public void createIndexes2() {
        throw new UnsupportedOperationException("TODO");
    }
}
