/*
 * Builds Teradata-specific SQL text into a CodegenRequest for dropping and creating indexes,
 * listing a table's existing indexes from DBC.IndicesX, deleting every row, and committing. The
 * index and unique-key lists to create both leave out any entry whose only column is the table's
 * first column. Each generator takes the table name from getDataLocation, and some throw a
 * CodegenException when the table name, index name or index columns are empty.
 */
package com.ralnoro.codegen;

import com.ralnoro.metadata.AssociationList;
import com.ralnoro.metadata.Column;
import com.ralnoro.metadata.Index;
import com.ralnoro.metadata.MdException;
import com.ralnoro.metadata.UniqueKey;
import com.ralnoro.workspace.WAdminResource;

import java.util.List;

public class TERADATA extends DBMSSTORE
{
  private static WAdminResource bundle = WAdminResource.getBundle(TERADATA.class);

  public TERADATA() 
  { 
    super(); 
    setAddOneKeyPerExecute(true);
  }

  /**
   * Index names are quoted when quoting is on.
   */
  public void dropSingleIndex(CodegenRequest req) throws MdException
  {
    String tabname = getDataLocation(req, true, true);
    // With quoting on, the macro variable is trimmed and masked with bquote inside double quotes,
    // so an index named IX1 is emitted as drop index "IX1" followed by the on clause.
    if (req.getQuoting())
      req.addSourceCode("drop index \"%trim(%bquote(&etls_indexName))\"");
    else
      req.addSourceCode("drop index &etls_indexName");
    req.addSourceCode(" on " + tabname + " \n");
  }

  public List getIndexesToCreate() throws MdException
  {
    List ret = getIndexesNotInUniqKeys();

    // Remove indexes on the leading column alone.
    removeIndexMatchingCol1(ret);

    return ret;
  }

  public void removeIndexMatchingCol1(List indexes)
                                      throws MdException
  {
    // Iterate list in reverse so we can delete indexes
    // on-the-fly instantly.  Remove those indexes whose single
    // column is col1.
    Column col1 = (Column) m_table.getColumns().get(0);
    Index index;
    Column idxcol;
    // Walking backwards means removing element i shifts only entries already visited, so no index
    // is skipped; this relies on the table having at least one column for the get(0) above.
    for (int i = indexes.size() - 1; i >= 0; i--)
    {
      index = (Index) indexes.get(i);
      // Only single-column indexes are removed: an index on (col1, col2) stays even though it
      // starts with col1. Columns are matched by FQID, not by reference.
      if (index.getColumns().size() == 1)
      {
        idxcol = (Column) index.getColumns().get(0);
        if (col1.getFQID().equals(idxcol.getFQID()))
          indexes.remove(i);
      }
    }
  }

  /**
   * Return list of uniquekeys for the table.
   */
  public List getUniqueKeysToCreate() throws MdException
  {
    // The unique keys are copied into a new list, so the removals below leave the table's own key
    // list unchanged.
    List ret = new java.util.ArrayList(m_table.getUniqueKeys());

    // Remove unique keys on the leading column alone.
    removeUniqueKeyMatchingCol1(ret);

    return ret;
  }

  public void removeUniqueKeyMatchingCol1(List ukeys)
                                          throws MdException
  {
    // Iterate list in reverse so we can delete keys
    // on-the-fly instantly.  Remove those keys whose single
    // column is col1.
    Column col1 = (Column) m_table.getColumns().get(0);
    UniqueKey key;
    Column idxcol;
    for (int i = ukeys.size() - 1; i >= 0; i--)
    {
      key = (UniqueKey) ukeys.get(i);
      // This uses the same rule as the index filter: only a key whose single keyed column has
      // col1's FQID is removed.
      if (key.getKeyedColumns().size() == 1)
      {
        idxcol = (Column) key.getKeyedColumns().get(0);
        if (col1.getFQID().equals(idxcol.getFQID()))
          ukeys.remove(i);
      }
    }
  }

  /**
   * Generate a create index statement.  The pre-index
   * options account for an index that might be unique.
   */
  public void genSingleIndex(CodegenRequest req, Index index) throws MdException
  {
    String type = getPreIndexOptions(index);

    String tabname = getDataLocation(req, true, true);
    if (tabname == null || tabname.length() == 0)
      throw new CodegenException(bundle.getString("DBMSSTORE.NoTableReference.msg.txt"));
    
    String ixname = getIndexName(req, index);
    if (ixname == null || ixname.length() == 0)
      throw new CodegenException(bundle.getString("DBMSSTORE.IndexNameUndefined.msg.txt"));
    
    AssociationList al = index.getColumns();
    int sz = al.size();
    if (sz <= 0)
      throw new CodegenException(bundle.getString("DBMSSTORE.NoColumnsDefined.msg.txt"));

    // The indents before "index" and "(" are undone by the two unIndents at the end, so with two
    // columns the output is create <type>, then index IX, then (A, B) on two lines, then on
    // <table>.
    req.addSourceCode("create " + type + "\n")
       .indent().addSourceCode("index " + ixname + "\n");
    
    req.indent().addSourceCode("(");

    Column col;
    String colname;
    for (int i = 0; i < sz; i++)
    {
      col = (Column) al.elementAt(i);
      colname = getIndexColumnName(req, col);
      // The separator goes before every column except the first, so no trailing comma is left.
      if (i > 0)
        req.addSourceCode(", \n ");
      req.addSourceCode(colname);
    }

    req.addSourceCode(")\n").unIndent();

    req.unIndent().addSourceCode("on " + tabname + "\n");
  }

    
  /**
   * Generate code to query for existence of indexes.
   */
  public void queryIndexes(CodegenRequest req) throws MdException
  {
    // The location is reduced to a bare table name because DBC.IndicesX is filtered on TableName
    // alone.
    String tabname = getDataLocation(req, false, false);
    tabname = PhysicalTableCG.getTableName(tabname);

    if (tabname == null || tabname.length() == 0)
      throw new CodegenException(bundle.getString("DBMSSTORE.NoTableReference.msg.txt"));
    
    // Output starts at the from clause, so it must follow a select written before this call.
    req.indent().addSourceCode("from connection to " + getNickname() + "\n");
    req.addSourceCode("( \n").indent();
    req.addSourceCode("select distinct IndexName as idxname, \n");
    req.addSourceCode("       TableName as tabname \n");
    req.indent().addSourceCode("from DBC.IndicesX\n");
    req.indent();
    // Single quotes are doubled so the name stays one literal: ab'c becomes 'ab''c'.
    tabname = tabname.replaceAll("'","''");
    req.addSourceCode("where TableName eq '" + tabname + "' and \n");
    req.addSourceCode("      IndexName ne ' '\n");
    // These three unIndents and the one after the closing parenthesis undo the four indents issued
    // above.
    req.unIndent().unIndent().unIndent();
    req.addSourceCode(");\n").unIndent();
  }
  
  public boolean getTruncateSupport() throws MdException {
    
    // Truncate is reported as unsupported, and genDeleteAll supplies the delete of every row
    // instead.
    return false;
  }

  public void genDeleteAll(CodegenRequest req) throws MdException
  {
    String tabname = getDataLocation(req, true, true);
    
    if(tabname == null || tabname.length() == 0)
      throw new CodegenException(bundle.getString("DBMSSTORE.NoTableReference.msg.txt"));
    
    req.addSourceCode("delete from " + tabname + " ALL" + "\n");
  }
  
  public void genDeleteAll2(CodegenRequest req) throws MdException
  {
    genDeleteAll(req);
  }
  
  /**
   * Release locks by committing. 
   */
  public void genExecuteCommit(CodegenRequest req, String connAlias)
  {
    // The commit is sent over the connection named by getNickname().
    req.addSourceCode("execute (commit) by " + getNickname() + "; \n");    
  }
}
