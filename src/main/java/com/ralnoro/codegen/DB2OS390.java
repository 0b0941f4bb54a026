/*
 * Generates DB2OS390-specific pass-through SQL on top of DBMSSTORE. queryIndexes emits a query for
 * this table's index names from sysibm.sysindexes, and genConnect emits a connect statement built
 * from the library's connection options. The constructor sets the unquoted table name action, and
 * truncate is reported as unsupported.
 */
package com.ralnoro.codegen;

import com.ralnoro.metadata.MdException;
import com.ralnoro.metadata.MdModelUtil;
import com.ralnoro.workspace.WAdminResource;

/**
*   Code-generation class for DB2OS390.
*   <br>
*   <br>
*/
public class DB2OS390 extends DBMSSTORE 
{
	private static WAdminResource bundle = WAdminResource.getBundle(DB2OS390.class);
	
	public DB2OS390() 
	{
		super();
		setUnquotedTableNameAction("U");
	}

	public void queryIndexes(CodegenRequest codegenRequest) throws MdException 
	{
		// The table name is taken from the data location. An empty result stops generation before
		// any SQL is written.
		String tableRef = PhysicalTableCG.getTableName(getDataLocation(codegenRequest, true, false));
		if(tableRef == null || tableRef.length() == 0)
			throw new CodegenException(bundle.getString("DBMSSTORE.NoTableReference.msg.txt"));
		
		// The four indent calls here and below are matched by the four unIndent calls at the end,
		// so the request's indentation returns to its starting level.
		codegenRequest.indent().addSourceCode("from connection to " + getNickname() + "\n").addSourceCode("( \n").indent();
		codegenRequest.addSourceCode("select name as idxname, \n");
		codegenRequest.addSourceCode("       tbname as tabname \n").indent();
		codegenRequest.addSourceCode("from sysibm.sysindexes \n").indent();
		// Doubling single quotes keeps the name inside the SQL literal. For example, A'B becomes
		// A''B.
		tableRef = tableRef.replaceAll("'", "''");
		codegenRequest.addSourceCode("where tbname = '" + tableRef + "' \n");
		codegenRequest.unIndent().unIndent().unIndent().addSourceCode("); \n").unIndent();
	}

	/**
	*  Generate the SQL pass through connect statment
	*/
	public void genConnect(CodegenRequest codegenRequest)
	{

		String connInfo = "";
		try
		{
			// Any failure, including a null deployment, is rethrown as a CodegenException with the
			// original message appended.
			connInfo  = MdModelUtil.getConnectionOptions(getBestDeployment(codegenRequest).getLibrary());
		}
		catch (Exception mde)
		{
			throw new CodegenException(bundle.getString("DBMSSTORE.NoConnectionInfo.msg.txt") + " " + mde.getMessage());
		}
		
		// The nickname is checked only after the connection options have been read.
		if(m_Nick == null)
		{
			throw new CodegenException(bundle.getString("DBMSSTORE.NoLibraryEngine.msg.txt"));
		}

		codegenRequest.addSourceCode("connect to " + m_Nick + "\n");
		codegenRequest.addSourceCode("( \n").indent();
		// With no options, the statement is still written, as empty parentheses.
		if(connInfo.length() > 0) 
		{
		    codegenRequest.addSourceCode(connInfo + "\n");
		}

		/* Close the connect statement */
		codegenRequest.unIndent().addSourceCode("); \n\n");
	}
	
	public boolean getTruncateSupport() throws MdException
	{
		return false;
	}
	
}
