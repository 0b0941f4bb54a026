package com.ralnoro.codegen;

import com.ralnoro.metadata.MdException;
import com.ralnoro.workspace.WAdminResource;

public class SQLSVR extends DBMSSTORE {

    private static WAdminResource bundle = WAdminResource.getBundle( SQLSVR.class );

    public SQLSVR() {
        super();
        m_idxNameLength = "100";

        this.setAddKeyDelimiter(",");
        setRepeatAddKeyCommand(false);

    }

    public void queryIndexes(CodegenRequest req) throws MdException {
        String tableName = getDataLocation(req, true, false);
        String schema = "";

        if (tableName==null || tableName.length()==0 ) {
            throw new CodegenException(bundle.getString("DBMSSTORE.NoTableReference.msg.txt"));
        }

        // Get the table name from the table location, which may contain a
        // schema.
        if (tableName.indexOf('.') > 0) {
            // The location is split only at a dot past its first character. The text before the
            // first dot becomes the schema; the query below puts it in double quotes. For
            // dbo.orders the schema is dbo and the table is orders.
            schema = tableName.substring(0, tableName.indexOf('.'));
            tableName = tableName.substring(tableName.indexOf('.') + 1);
        }

        req.indent().addSourceCode("from \n")
        .addSourceCode("( \n")
        .indent()
        .addSourceCode("select distinct trim(index_name) as idxname, \n")
        .addSourceCode("       trim(table_name) as tabname \n")
        .indent()
        .addSourceCode("from connection to " +
                getNickname() + "\n")
        .indent()
        .addSourceCode("(DBMS::Indexes (" +
                "\"\", \"" + schema.trim() + "\", \"" +
                 tableName.trim() + "\"))\n")
        .unIndent()
        .unIndent()
        .unIndent()
        .addSourceCode(");\n")
        .unIndent();
    }

    public void dropSingleIndex(CodegenRequest req) throws MdException {
        // Table and index names come from macro variables set earlier. %bquote masks special
        // characters, and both names are double-quoted.
        req.addSourceCode("drop index \""
                + "%trim(%bquote(&etls_indexTable))\"." +
                "\"%trim(%bquote(&etls_indexName))\"\n");
    }

}
