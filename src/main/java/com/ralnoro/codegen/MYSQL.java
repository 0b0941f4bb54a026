/*
 * Emits program text that maintains one target table: dropping an index, listing indexes through a
 * pass-through connection, updating rows and dropping the table. Each method appends to the
 * CodegenRequest through chained calls, and each indent and unIndent call sets the nesting of the
 * lines that follow. update reads the target's columns from m_table and the chosen mode, keys and
 * index from m_TLO. It then picks one of four templates by a case-insensitive match on the update
 * type. Any other type writes only the section header and note.
 */
package com.ralnoro.codegen;

import com.ralnoro.metadata.AssociationList;
import com.ralnoro.metadata.Column;
import com.ralnoro.metadata.Index;
import com.ralnoro.metadata.MdException;
import com.ralnoro.workspace.DBMSNamesUtil;
import com.ralnoro.workspace.WAdminResource;

import java.util.ArrayList;
import java.util.List;

public class MYSQL extends DBMSSTORE {
  /**
   * Localized message and note texts used in generated comments, %put notes and exceptions.
   */
  private static WAdminResource bundle = WAdminResource.getBundle(MYSQL.class);
  /**
   * The four update-type values that update compares, ignoring case, with m_TLO.getUpdateType().
   */
  private final static String IMPLICIT_UPDATE  = "IMPLICIT";
  private final static String PASSTHRU_UPDATE  = "PASSTHRU";
  private final static String BY_UPDATE        = "BY";
  private final static String KEY_UPDATE       = "KEY";

  public MYSQL() 
  {
    // Configures inherited behavior: a comma as the add-key delimiter, and the COwn exclusion
    // switched off for index creation.
    setAddKeyDelimiter(",");
    setExcludeCOwnFromIndexCreate(false);
  }

  public void dropSingleIndex(CodegenRequest genReq) throws MdException
  {
    // Resolves the table through getDataLocation with both flags true. A null or empty name throws
    // before any code is written.
    String IndexToDropTable = PhysicalTableCG.getTableName(getDataLocation(genReq,true,true));
    if (IndexToDropTable == null || IndexToDropTable.length() == 0)
      throw new CodegenException(bundle.getString("DBMSSTORE.NoTableReference.msg.txt"));

    // The index name is not known here; it comes from the macro variable etls_indexName at run
    // time. With quoting on, it is trimmed, bquoted and wrapped in double quotes so that names
    // needing quotes still parse.
    if (genReq.getQuoting())
      genReq.addSourceCode(
      "drop index \"%trim(%bquote(&etls_indexName))\" on ").addSourceCode(
      IndexToDropTable).addSourceCode(
      "\n");
    else 
      genReq.addSourceCode(
      "drop index &etls_indexName on ").addSourceCode(
      IndexToDropTable).addSourceCode(
      "\n");
    return;
  }

  public void queryIndexes(CodegenRequest genReq) throws MdException
  {
    // Unlike dropSingleIndex, the third getDataLocation flag is false here, so the bare table name
    // passed to DBMS::Indexes may differ in form from the name used in a drop.
    String queryTable = PhysicalTableCG.getTableName(getDataLocation(genReq,true,false));

    if (queryTable == null || queryTable.length() == 0)
      throw new CodegenException(bundle.getString("DBMSSTORE.NoTableReference.msg.txt"));

    // Use connection to <dbms-name>
    genReq.indent().addSourceCode(
    "from \n").indent().addSourceCode(
    "( \n").addSourceCode(
    " select distinct index_name as idxname, \n").addSourceCode(
    "        table_name as tabname \n").indent().addSourceCode(
    " from connection to ").addSourceCode(
    getNickname()).addSourceCode(
    "\n").indent().addSourceCode(
    " (DBMS::Indexes (\"\", \"\", \"");
    genReq.addSourceCode(queryTable);
    genReq.addSourceCode("\")) \n").unIndent().unIndent().addSourceCode(
    ");\n").unIndent().unIndent();
    return;
  }

  /**
   * Adds a note that a key is needed to match rows.
   */
  public void genMatchingRowsPrelim(CodegenRequest genReq)
  {
    // Writes only the %put note; no keys or columns are checked here.
    genReq.addSourceCode(
    "\n").genPercentPutStatement(
    bundle.getString("DBMSSTORE.KeyNeededForMatching.note.sasmacro.notrans")).addSourceCode(
    "\n");
  }

  public void update(CodegenRequest genReq) throws MdException
  {
    genReq.addSectionComment(
    bundle.getString("DBMSSTORE.Update.msg.notrans")).genPercentPutStatement(
    bundle.getString("DBMSSTORE.Update.note.sasmacro.notrans")).addSourceCode(
    "\n");

    // getDataLocation gives the reference used in every template.
    String tableName = getDataLocation(genReq);
    StringBuffer dsOptions = getDSOptions();
    // Options are wrapped only when present: "bulkload=yes" becomes " (bulkload=yes)", while an
    // empty buffer stays empty so nothing extra is appended after the table name.
    if (dsOptions.length() > 0) dsOptions.insert(0, " (").append(")");

    AssociationList cols = m_table.getColumns();
    // Checked before the mode is chosen, so every update type fails the same way on a table with
    // no columns.
    if (cols.size() <= 0)
      throw new com.ralnoro.codegen.CodegenException(
      bundle.getString("DBMSSTORE.NoColumnsDefined.msg.txt"));

    String updType = m_TLO.getUpdateType();
    if (updType.equalsIgnoreCase(IMPLICIT_UPDATE))
    {
      // Implicit update template is formatted like this.
      //
      //   for(recordsReadForTarget) { if(row exists on target) {update} else {insert} }
      //
      // The SELECT is replaced by the contents of etls_lastTable.
      String blankSp = "                    ";
      // The continuation is 25 spaces, which lines each " and" key condition up under the "where"
      // of joinList.
      String matchContinuationLine = blankSp + "     ";
      StringBuffer joinList = new StringBuffer(blankSp + "where"); 
      StringBuffer whereClause = new StringBuffer("where");
      StringBuffer setClause = new StringBuffer("set");

      // An empty key list fails here, before any code for this mode is written.
      List keyValues = m_TLO.getKeyList();
      if (keyValues.size() <= 0)
        throw new com.ralnoro.codegen.CodegenException(
        bundle.getString("DBMSSTORE.NoKeysSelected.msg.txt"));

      String colItem, keyString;
      Column dsColObj;
      List keyList = new ArrayList();
      List nonKeyList = new ArrayList();
      // Lists every column, keys included, for the insert's column list and select list.
      String columnList = genReq.makeColumnList(cols, false, "    ", false, ",", "");
      // iterate across the column list, and split the columns into key or non-key matches.
      for(int ii=0; ii<cols.size(); ++ii)
      {
        dsColObj = (Column) cols.get(ii);
        ColumnCG colObj = (ColumnCG)com.ralnoro.codegen.CodeGenUtil.getCodeGenClass(dsColObj);
        colItem = colObj.getColumnName(genReq, false);

        // Membership is tested by each column's getSASColumnName with List.indexOf, which uses an
        // exact, case-sensitive equals. The lists, however, store the generated name from
        // getColumnName.
        if((keyValues.indexOf(dsColObj.getSASColumnName())) < 0)
          nonKeyList.add(colItem);
        else  
          keyList.add(colItem);
      }

      // keyValues can be non-empty yet name no column of the table, so the split is checked again.
      if(keyList.size() <= 0)
        throw new com.ralnoro.codegen.CodegenException(
        bundle.getString("DBMSSTORE.NoKeysSelected.msg.txt"));

      // Example with keys A and B: joinList becomes "where m.A=t.A and \n<25 spaces> m.B=t.B", and
      // whereClause becomes "where A in (select distinct A from &etls_lastTable) and \n B in
      // (select distinct B from &etls_lastTable)".
      for(int ii=0; ii<keyList.size(); ++ii)
      {
        keyString = (String)keyList.get(ii);
        if(ii>0) joinList.append(new StringBuffer(" and \n").append(matchContinuationLine).toString());
        joinList.append(new StringBuffer(" m.").append(keyString).append("=t.").append(keyString).toString());

        if(ii>0) whereClause.append(" and \n        ");
        whereClause.append(new StringBuffer(" ").append(keyString).append(" in (select distinct ").append(keyString).append(" from &etls_lastTable)").toString());
      }

      // Each non-key column C gets " C = (select C from &etls_lastTable as t \n<joinList>)", a
      // subquery correlated to the target row m by every key. With no non-key columns, setClause
      // stays the bare word "set".
      for(int ii=0; ii<nonKeyList.size(); ++ii)
      {
        colItem = (String)nonKeyList.get(ii);

        if(ii>0) setClause.append(",\n      ");
        setClause.append(new StringBuffer(" ").append(colItem).append(" = (select ").append(colItem).append(" from &etls_lastTable as t \n").append(joinList).append(")").toString());
      }
      // First updates target rows whose keys appear in &etls_lastTable. Then newRecords is built
      // from the staged rows that have no key match in the target, those rows are inserted, and
      // newRecords is dropped. Because newRecords is computed after the update, the insert adds
      // only rows that matched nothing. The return code comes from &sqlrc.
      genReq.addSourceCode("proc sql; \n\n").indent().addCommentLine(
      bundle.getString("DBMSSTORE.UpdateRecords.msg.notrans")).addSourceCode(
      "update ").addSourceCode(
      tableName).addSourceCode(
      dsOptions.toString()).addSourceCode(
      " as m\n").indent().addSourceCode(
      setClause.toString()).addSourceCode(
      "\n").indent().addSourceCode(
      whereClause).addSourceCode(
      "\n").unIndent().unIndent().addSourceCode(
      ";\n\n").addCommentLine(
      bundle.getString("DBMSSTORE.CreateTempTable.msg.notrans")).addSourceCode(
      "create table newRecords as \n").indent().addSourceCode(
      "select * \n").indent().addSourceCode(
      "from &etls_lastTable as t \n").indent().addSourceCode(
      "where not exists \n").addSourceCode(
      "   (select * from ").addSourceCode(tableName).addSourceCode(
      dsOptions.toString()).addSourceCode(
      " as m \n").addSourceCode(
      joinList.toString()).addSourceCode(
      ")\n").unIndent().unIndent().unIndent().addSourceCode(
      "; \n\n").addCommentLine(
      bundle.getString("DBMSSTORE.InsertRecords.msg.notrans")).addSourceCode(
      "insert into ").addSourceCode(
      tableName).addSourceCode(
      dsOptions.toString()).addSourceCode(
      " \n").addSourceCode(
      "   (").addSourceCode(
      columnList).addSourceCode(
      ")\n").indent().addSourceCode(
      "select \n").addSourceCode(
      genReq.getDefaultIndent()).addSourceCode(
      " ").addSourceCode(
      columnList).addSourceCode(
      "\n").indent().addSourceCode(
      "from newRecords \n").unIndent().unIndent().addSourceCode(
      "; \n\n").addCommentLine(
      bundle.getString("DBMSSTORE.DeleteTempTable.msg.notrans")).addSourceCode(
      "drop table newRecords; \n\n").unIndent().addSourceCode(
      "quit;\n\n").genRCSetCall("&sqlrc");
     
    }
    else if (updType.equalsIgnoreCase(PASSTHRU_UPDATE))
    {
      // Passthru update template is formatted like this.
      //
      //   for(recordsReadForTarget) { 
      //       update table target 
      //       where ... ;
      //       delete target2 where ... ; 
      //       insert into target select * from target2; 
      //   }
      String passthruTableName = getDataLocation(genReq,true,true);
      // Get the LIBREF of the 2 tables.
      String libref = PhysicalTableCG.getLibref(tableName);
      // The pass-through table name uses getDataLocation with both flags true, and its libref
      // qualifies the staging table inside the execute block.
      String passthruLibref = PhysicalTableCG.getLibref(passthruTableName);
      // A fresh work table name keeps the staging table from colliding with other generated steps.
      String tempTable = genReq.getUniqueWorkTableName();
      String tableNameRef = tempTable;   
      // With pass-through libref X and work name W1, tableNameRef becomes "X.W1". An empty libref
      // leaves the bare "W1".
      if (!passthruLibref.equals(""))
        tableNameRef = new StringBuffer(passthruLibref).append(".").append(tableNameRef).toString();
      // Starts with six spaces so the clause lines up under "set" in the generated update.
      StringBuffer whereClause = new StringBuffer("      where");
      // Starts empty because "set" is written separately in the update statement.
      StringBuffer setClause = new StringBuffer("");

      List keyValues = m_TLO.getKeyList();
      if (keyValues.size() <= 0)
        throw new com.ralnoro.codegen.CodegenException(
        bundle.getString("DBMSSTORE.NoKeysSelected.msg.txt"));

      String colItem, keyString;
      Column dsColObj;
      List keyList = new ArrayList();
      List nonKeyList = new ArrayList();
      // Unlike the implicit mode, column names here follow the m_passthru flag, because the list
      // is used inside the pass-through execute block.
      String columnList = genReq.makeColumnList(cols, false, "      ", m_passthru, ",", "");
      // iterate across the column list, and split the columns into key or non-key matches.
      for(int ii=0; ii<cols.size(); ++ii)
      {
        dsColObj = (Column) cols.get(ii);
        ColumnCG colObj = (ColumnCG)com.ralnoro.codegen.CodeGenUtil.getCodeGenClass(dsColObj);
        colItem = colObj.getColumnName(genReq, false);

        // Same split as the implicit mode: exact getSASColumnName match against the key list,
        // storing generated names.
        if((keyValues.indexOf(dsColObj.getSASColumnName())) < 0)
          nonKeyList.add(colItem);
        else  
          keyList.add(colItem);
      }

      if(keyList.size() <= 0)
        throw new com.ralnoro.codegen.CodegenException(
        bundle.getString("DBMSSTORE.NoKeysSelected.msg.txt"));

      // Example with keys A and B and tableNameRef X.W1: "      where m.A = X.W1.A and \n
      // m.B = X.W1.B". The same clause is reused in the delete's exists subquery.
      for(int ii=0; ii<keyList.size(); ++ii)
      {
        keyString = (String)keyList.get(ii);
        if(ii>0) whereClause.append(" and \n           ");

        // Update statement is formatted like this:
        //    update <tablename> as m
        //    set <colname1> = t2.<colname1>, ..., <colnameN> = t2.<colnameN>
        //    where
        //    m.<keyname1> = t2.<keyname1> and ... and m.<keyZZZ> = t2.<keyZZZ>;
        whereClause.append(new StringBuffer(" m.").append(keyString).append(" = ").append(tableNameRef).append(".").append(keyString).toString());
      }

      // Example with non-key columns C and D: " C = X.W1.C,\n           D = X.W1.D".
      for(int ii=0; ii<nonKeyList.size(); ++ii)
      {
        colItem = (String)nonKeyList.get(ii);

        if(ii>0) setClause.append(",\n          ");
        setClause.append(new StringBuffer(" ").append(colItem).append(" = ").append(tableNameRef).append(".").append(colItem).toString());
      }

      // create, update, delete
      genReq.addSourceCode("proc sql; \n\n").indent();
      // The connection is opened right after proc sql starts, before the staging table is created
      // and the execute block runs.
      genConnect(genReq);

      // The staging copy of &etls_lastTable is made outside the execute block under the target's
      // libref, with bulkload=YES. Inside the block it is read as tableNameRef.
      genReq.addSourceCode("\n").addCommentLine(
      bundle.getString("DBMSSTORE.CreateTempTable2.msg.notrans")).addSourceCode(
      "create table ").addSourceCode(
      libref).addSourceCode(
      ".").addSourceCode(
      tempTable).addSourceCode(
      " (bulkload=YES) as \n").indent().addSourceCode(
      "select * from &etls_lastTable \n").unIndent().addSourceCode(
      "  ; \n\n").addCommentLine(
      bundle.getString("DBMSSTORE.UpdateRecords.msg.notrans"));
      // One execute block holds update, delete, insert and drop. The delete removes staged rows
      // that already matched the target (named by its alias m in a subquery), so the insert adds
      // only new rows.
      genExecuteBegin(genReq, "");
      genReq.addSourceCode(
      "update ").addSourceCode(
      passthruTableName).addSourceCode(
      dsOptions.toString()).addSourceCode(
      " as m \n").indent().addSourceCode(
      "set").addSourceCode(
      setClause.toString()).addSourceCode(
      "\n").addSourceCode(
      whereClause.toString()).addSourceCode(
      "\n").unIndent().addCommentLine(
      bundle.getString("DBMSSTORE.DeleteRows.msg.notrans")).addSourceCode(
      "delete from ").addSourceCode(
      tableNameRef).addSourceCode(
      "\nwhere exists (select * from " + passthruTableName + " as m\n").addSourceCode(
      whereClause.toString()).addSourceCode(
      ")\n").unIndent().addCommentLine(
      bundle.getString("DBMSSTORE.InsertRecords.msg.notrans")).addSourceCode(
      "insert into ").addSourceCode(
      passthruTableName).addSourceCode(
      dsOptions.toString()).addSourceCode(
      " \n").addSourceCode(
      "   (").addSourceCode(
      columnList).addSourceCode(
      ")\n").indent().addSourceCode(
      "select \n").indent().addSourceCode(
      columnList).addSourceCode(
      " \n").unIndent().addSourceCode(
      "from ").addSourceCode(
      tableNameRef).addSourceCode(
      " \n\n").unIndent().addCommentLine(
      bundle.getString("DBMSSTORE.DeleteTempTable.msg.notrans")).addSourceCode(
      "drop table ").addSourceCode(tableNameRef).addSourceCode(
      " \n");
      // Closes the execute block, commits, then disconnects before quit. The return code is taken
      // from &sqlrc.
      genExecuteEnd(genReq, "  ");
      genExecuteCommit(genReq, "  ");
      genDisconnect(genReq);
      genReq.addSourceCode(
      "\n").unIndent().addSourceCode(
      "quit; \n\n").genRCSetCall("&sqlrc");
    }
    else if (updType.equalsIgnoreCase(BY_UPDATE))
    {
      // When set, the modify statement gets "updatemode = nomissingcheck". Otherwise no updatemode
      // option is written.
      boolean check = m_TLO.getNoMissingCheck();
      String updcheck = "";
      if (check) updcheck = "updatemode = nomissingcheck \n";
      List keyValues = m_TLO.getKeyList();
      if (keyValues.size() <= 0)
        throw new com.ralnoro.codegen.CodegenException(
        bundle.getString("DBMSSTORE.NoKeysSelected.msg.txt"));

      StringBuffer byKeyList = new StringBuffer();
      // The keys come straight from keyValues, not mapped through column objects. With quoting,
      // keys A and B become "\"A\"n \"B\"n ", as name literals each followed by a space.
      if (genReq.getQuoting())
      {
        for(int ii=0; ii<keyValues.size(); ii++)
        {
          String key = (String)keyValues.get(ii);
          byKeyList.append(new StringBuffer("\"").append(key).append("\"n ").toString());
        }
      }
      else byKeyList.append(genReq.makeColumnList(keyValues, "   "));
      // The result is kept and passed to genLibname after the data step, so these two calls work
      // as a pair around the step.
      boolean tableexistsprop = genRereadExposure(genReq);

      // we use output, modify and replace. 
      // by-key update is formatted like this:
      //
      //    data T;
      //       modify T T2 updatemode=nomissingcheck/missingcheck; by <key>;
      //       if _iorc_ eq %sysrc(_SOK) then replace; * replace rows that match the key;
      //       if _iorc_ eq %sysrc(_DSENMR) then output; * add row if it does not equal the key;
      //       _iorc_=0;_error_=0; * reset _error_ for error trapping;
      //    run;

      genReq.addSourceCode(
      new StringBuffer("data ").append(tableName).append(dsOptions.toString()).append("; \n\n").toString()).indent().addSourceCode(
      new StringBuffer("modify ").append(tableName).append("\n").toString()).addSourceCode(
      "       &etls_lastTable");
      // The option line is added only when nomissingcheck was requested, so it stays inside the
      // modify statement before its semicolon.
      if (updcheck.length()>0)
        genReq.addSourceCode(new StringBuffer("\n       ").append(updcheck).toString());
      // Rows with no key match are output as new, and matching rows are replaced. _iorc_ and
      // _error_ are reset on every row so that one unmatched key does not flag the step. The
      // return code is taken from &syserr because this is a data step.
      genReq.addSourceCode(
      "; \n\n").addSourceCode(
      new StringBuffer("by ").append(byKeyList.toString()).append(";\n\n").toString()).addCommentLine(
      bundle.getString("DBMSSTORE.RecordDoesNotExist.msg.notrans")).addSourceCode(
      "if %sysrc(_DSENMR) eq _iorc_ then \n").indent().addSourceCode(
      "output; \n\n").unIndent().addCommentLine(
      bundle.getString("DBMSSTORE.RecordExists.msg.notrans")).addSourceCode(
      "else if %sysrc(_SOK) eq _iorc_ then \n").indent().addSourceCode(
      "replace; \n\n").unIndent().addSourceCode(
      "_iorc_ = 0; \n").addSourceCode(
      "_error_ = 0; \n\n").unIndent().addSourceCode(
      "run; \n\n").genRCSetCall("&syserr");
      genLibname(genReq, tableexistsprop);
    }
    else if (updType.equalsIgnoreCase(KEY_UPDATE))
    {
      // The emitted index name is quoted for the key= option, but the search below compares the
      // unquoted m_TLO.getIndex() with each index name, ignoring case.
      String indexName = DBMSNamesUtil.getQuotedString(m_TLO.getIndex(),m_table);
      List allIndexes = m_table.getIndexes();

      // Throws when no index is chosen or the table has none. If the chosen name matches no index,
      // keyCols stays empty and every column is treated as non-key, without an error.
      if (indexName == null || indexName.length() == 0 || allIndexes.size() <= 0)
        throw new com.ralnoro.codegen.CodegenException(
        bundle.getString("DBMSSTORE.NoIndexSelected.msg.txt"));
      List keyCols = new ArrayList();
      // find the specific index
      for(int ii=0; ii < allIndexes.size(); ++ii)
      {
        Index idxObj = (Index)allIndexes.get(ii);
        if(idxObj.getName().equalsIgnoreCase(m_TLO.getIndex()))
        {
          // matching index found...
          AssociationList idxColList = idxObj.getColumns();
          // for each index column ...
          for(int ic=0; ic < idxColList.size(); ++ic)
          {
            Column col = (Column)idxColList.get(ic);
            keyCols.add(col.getSASColumnName());
          }
          // The first index whose name matches supplies the key columns.
          break;
        }
      }
      String uni = "";
      // " / unique" is appended to the key= option when the mode is marked unique.
      if (m_TLO.getUnique()) uni = " / unique";
      // Example with non-key columns C and "D x": the rename becomes (rename=(C = etls_C\n "D x" =
      // "etls_D x")), and setNames holds "C = etls_C;" and "\"D x\" = \"etls_D x\";".
      StringBuffer newNames = new StringBuffer("(rename=(");
      StringBuffer setNames = new StringBuffer("");
      String colItem, newColItem;
      int nonKeyCnt = 0; 
      for(int ii = 0; ii < cols.size(); ++ii)
      {
        Column colObj = (Column) cols.get(ii);

        // Key columns keep their names so that modify's key= lookup uses the incoming values.
        if(keyCols.indexOf(colObj.getSASColumnName()) < 0)
        {
          // non-key column; it must be renamed
          ColumnCG colCGObj = (ColumnCG)com.ralnoro.codegen.CodeGenUtil.getCodeGenClass(colObj);
          colItem = colCGObj.getColumnName(genReq, false);
          // The prefix goes inside an opening double or single quote so the quoted name stays one
          // literal. Unquoted names just get "etls_" in front.
          if(colItem.startsWith("\""))
            newColItem = colItem.replaceFirst("\"","\"etls_");
          else if(colItem.startsWith("'"))
            newColItem = colItem.replaceFirst("'","'etls_");
          else
            newColItem = new StringBuffer("etls_").append(colItem).toString();

          // nonKeyCnt controls only the line break between pairs. With no non-key columns, an
          // empty "(rename=())" is written.
          if(nonKeyCnt > 0) newNames.append("\n             ");
          newNames.append(
          new StringBuffer(colItem).append(" = ").append(newColItem).toString());
          setNames.append(
          new StringBuffer(colItem).append(" = ").append(newColItem).append(";\n").toString());
          nonKeyCnt++;
        }
      }
      newNames.append("))");
      // we use modify key= statement. template is formatted like:
      //    data <target>;
      //      set &etls_lastTable (rename=(colA = etls_colA ...));
      //      modify <target> key = keyname;
      //      if _iorc_ is one of _DSENMR, _DSENOM, _DSEMTR, _SOK then do;
      //         colA = etls_colA;
      //         if _iorc_=%sysrc(_SOK) then replace;
      //         else output;
      //      end;
      //      _iorc_=0; 
      //      _error_=0; 
      //    run;
      //
      boolean tableexistsprop = genRereadExposure(genReq);
      // The incoming non-key values are renamed on set so that modify, which reads the matched
      // target row into same-named variables, does not overwrite them. The do-block copies them
      // back before replace or output. Rows with any return code other than the four listed are
      // neither replaced nor output.
      genReq.addSourceCode(new StringBuffer("data ").append(tableName).append(dsOptions.toString()).append("; \n\n").toString()).indent().addSourceCode(
             "set &etls_lastTable \n").indent().indent().addSourceCode(new StringBuffer(" ").append(newNames.toString()).append("\n").toString()).unIndent().unIndent().addSourceCode(
             "; \n\n").addSourceCode(new StringBuffer("modify ").append(tableName).append(dsOptions.toString()).append("\n").toString()).addSourceCode(new StringBuffer("       key = ").append(indexName).append(uni).append(
             ";\n\n").toString()).addSourceCode("if %sysrc(_DSENMR) eq _iorc_ or \n").addSourceCode("   %sysrc(_DSENOM) eq _iorc_ or \n").addSourceCode("   %sysrc(_DSEMTR) eq _iorc_ or \n").addSourceCode(
             "   %sysrc(_SOK) eq _iorc_ then \n").addSourceCode("do; \n").indent().addSourceCode(new StringBuffer(setNames.toString()).append("\n").toString()).addCommentLine(
             bundle.getString("DBMSSTORE.RecordExists.msg.notrans")).addSourceCode("if %sysrc(_SOK) eq _iorc_ then \n").indent().addSourceCode("replace; \n\n").unIndent().addCommentLine(
             bundle.getString("DBMSSTORE.RecordDoesNotExist.msg.notrans")).addSourceCode("else \n").indent().addSourceCode("output; \n").unIndent().unIndent().addSourceCode("end; \n\n").addSourceCode("_iorc_ = 0; \n").addSourceCode(
             "_error_ = 0; \n\n").unIndent().addSourceCode("run; \n\n").genRCSetCall("&syserr");

      // Paired with the genRereadExposure call made before the data step.
      genLibname(genReq, tableexistsprop);
    }
  }

  public void drop(CodegenRequest genReq) throws MdException
  {
    // The section header and note are written before the table name is checked, so they are
    // already in the output if the check throws.
    genReq.addSectionComment(
    bundle.getString("DBMSSTORE.DropTable.msg.notrans")).genPercentPutStatement(
    bundle.getString("DBMSSTORE.DropTable.note.sasmacro.notrans"));

    String tableName = getDataLocation(genReq);

    if (tableName == null || tableName.length() == 0)
      throw new CodegenException(bundle.getString("DBMSSTORE.NoTableReference.msg.txt"));
    // After the drop and the &sqlrc return code, the etls_tableExist macro variable is set to 0.
    genReq.addSourceCode(
    "proc sql; \n").indent().addSourceCode(
    "drop table ").addSourceCode(
    tableName).addSourceCode(
    "; \n").unIndent().addSourceCode(
    "quit; \n\n").genRCSetCall("&sqlrc").addSourceCode(
    "%let etls_tableExist = 0;\n\n");
    return;
  }
}
