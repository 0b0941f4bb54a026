/*
 * Generates DB2UNXPC-specific pass-through SQL on top of DBMSSTORE. queryIndexes lists the table's
 * index names from syscat.indexes, and only rows whose index schema equals the table schema are
 * kept. The unquoted table name action is set in the constructor, and truncate is reported as
 * unsupported.
 */
package com.ralnoro.codegen;

import com.ralnoro.metadata.MdException;
import com.ralnoro.workspace.WAdminResource;

public class DB2UNXPC extends DBMSSTORE  
{
	private static WAdminResource bundle = WAdminResource.getBundle(DB2UNXPC.class);
	
	public DB2UNXPC()
	{
		super();
		setUnquotedTableNameAction("U");
	}

	public void queryIndexes(CodegenRequest codegenRequest) throws MdException
	{
		String tableRef = PhysicalTableCG.getTableName(getDataLocation(codegenRequest, true, false));
        if(tableRef == null || tableRef.length() == 0)
            throw new CodegenException(bundle.getString("DBMSSTORE.NoTableReference.msg.txt"));
        
		// The indentation added here and below is undone by the four unIndent calls at the end.
		codegenRequest.indent().addSourceCode("from connection to " + getNickname() + " \n").addSourceCode("( \n").indent();
		codegenRequest.addSourceCode("select indname as idxname, \n");
		codegenRequest.addSourceCode("       tabname as tabname \n").indent();
		codegenRequest.addSourceCode("from syscat.indexes \n").indent();
		// Single quotes are doubled so that the name cannot end the SQL string literal early.
		tableRef = tableRef.replaceAll("'", "''");
		codegenRequest.addSourceCode("where tabname = '" + tableRef + "' \n");
		codegenRequest.addSourceCode("and indschema=tabschema \n");
		codegenRequest.unIndent().unIndent().unIndent().addSourceCode("); \n").unIndent(); 
	}

    public boolean getTruncateSupport() throws MdException
    {
        return false;
    }

}
