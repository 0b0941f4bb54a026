package com.ralnoro.codegen;

import com.ralnoro.metadata.Index;
import com.ralnoro.metadata.MdException;

import java.util.List;

public class EXCEL extends DBMSSTORE {

    /**
     * Excel tables have no indexes, constraints or random access, so the generators for those do
     * nothing.
     */
    public EXCEL() {
        setIndexSupport(false);
        setConstraintSupport(false);
        setRandomAccessSupport(false);
    }

    /* CodegenRequest >> <none> */
    public String getDBNULL(CodegenRequest request) {

        /*
         * Default access is to map NULL data to '' so that read from EXCEL or
         * other ODBC compliant DBMSs isn't problematic
         * */
        return "";
    }

    public void createIndexes(CodegenRequest request) {
        // indexes not supported
    }

    public void createIndexes2(CodegenRequest request) {
        // indexes not supported
    }

    public void createIndexes2(CodegenRequest request, List indexList) {

        //indexes not supported
    }

    public void dropIndexes(CodegenRequest request, Index indexInstance) {

        // indexes not supported
    }

    public void queryIndexes(CodegenRequest request) {
        // indexes not supported - no code required
    }

    public void deleteAllRows(CodegenRequest request, boolean exceptionOnError)
            throws MdException {

        // Deleting all rows is done by dropping the whole table.
        drop(request);
    }

    public void truncate(CodegenRequest request) throws MdException {

        //treat truncates as custom deletes
        drop(request);
    }

    /**
     * Reports true, while getDeleteAllRowsSupport below reports false; each caller gets the answer
     * for the name it asks for.
     */
    public boolean getDeleteAllRowSupport() {
        return true;
    }

    public void createConstraints(CodegenRequest request) throws MdException {
        //noConstraints is default setting for EXCEL
    }

    /**
     * Truncation is reported unsupported, yet truncate() still drops the table if called.
     */
    public boolean getTruncateSupport() throws MdException {
        return false;
    }

    public boolean getDeleteAllRowsSupport() {
        return false;
    }

}
