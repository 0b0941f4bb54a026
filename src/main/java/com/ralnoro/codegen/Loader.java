package com.ralnoro.codegen;

import com.ralnoro.metadata.MdException;
import com.ralnoro.metadata.PhysicalTable;
import com.ralnoro.workspace.WAdminResource;

/**
 * Gives the DBMS-specific generator (a DBMSSTORE: SAS, SPDE, TERADATA, ...) of a target table,
 * bound to the table and ready to generate load, row-count and index code.
 */
public class Loader {
    private static WAdminResource bundle = WAdminResource.getBundle(Loader.class);

    private CodegenRequest m_request;
    private PhysicalTable m_table;

    public Loader(CodegenRequest request, PhysicalTable table) {
        m_request = request;
        m_table = table;
    }

    /**
     * The table's generator from CodeGenUtil, with its table and connection name set as load()
     * would set them. A table whose DBMS has no generator class is an error.
     */
    public DBMSSTORE getDBMSSTORE() throws MdException {
        CodeGenInterface cg = CodeGenUtil.getCodeGenClass(m_table);
        if (!(cg instanceof DBMSSTORE))
            throw new CodegenException(bundle.messageString("CodeGenUtil.UnknownDBMS.msg.txt",
                    CodeGenUtil.getDBMSProductName(m_table).toUpperCase()));
        DBMSSTORE store = (DBMSSTORE) cg;
        store.setMetadata();
        store.setNickname(m_request);
        return store;
    }

    /** Creates the table's indexes after it was loaded. */
    public void createIndexes2() throws MdException {
        getDBMSSTORE().createIndexes2(m_request);
    }
}
