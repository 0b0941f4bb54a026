package com.ralnoro.codegen;

import com.ralnoro.metadata.AssociationList;
import com.ralnoro.metadata.Column;
import com.ralnoro.metadata.ForeignKey;
import com.ralnoro.metadata.Index;
import com.ralnoro.metadata.MdException;
import com.ralnoro.metadata.PhysicalTable;
import com.ralnoro.metadata.UniqueKey;
import com.ralnoro.workspace.WAdminResource;

import java.util.ArrayList;
import java.util.List;

// **********************************************************************
// Class: SAS
//
// Description:
//     Code generation class for SAS data sets
//
// **********************************************************************
public class SAS extends DBMSSTORE {

    private static WAdminResource bundle = WAdminResource.getBundle(SAS.class);

    private static final String CI_MODEL_TABLE = "work.etls_CITemplate";
    private static final String COMMANDS_WORK_TABLE = "etls_commands";
    private static final String COMPARE_WORK_TABLE1 = "etls_compare1";
    private static final String COMPARE_WORK_TABLE2 = "etls_compare2";
    private static final String CI_FILTER_PRELOAD = "when in ('PRE1','PRE2')";
    private static final String CI_FILTER_POSTLOAD = "when in ('POST1','POST2')";
    private static final String IC_CREATE_COMMAND = "ic create";

    // ***********************************************
    // Constructor
    //
    // This method sets the designated DBMS-specific values.
    //
    public SAS() {
        m_passthru = false;

        // defaults
        setConstraintTypesDroppable("PUNF");
        setNotNullIsConstraint(true);
        setExcludeCOwnFromIndexCreate(false);
    }

    // ***********************************************
    // genModIndexStatement
    //
    // Generate a single modify statment to create an index.
    //
    public void genModIndexStatement(CodegenRequest request, String memberTable, Index i, boolean isUnique) throws MdException {

        IndexCG cgIndex = (IndexCG)CodeGenUtil.getCodeGenClass(i);
        request.addSourceCode("modify ")
               .addSourceCode(memberTable)
               .addSourceCode(getDSOptions(true)).addSourceCode("\n").indent()
               .addSourceCode("key = ")
               .addSourceCode(cgIndex.getIndexName(request, false));
        // With isUnique, the key definition ends in "/ unique".
        if (isUnique) {
           request.addSourceCode(" / unique");
        }
        request.addSourceCode(";\n\n").unIndent();
    }


    // ***********************************************
    // createIndexes2
    //
    // Generate the source code to create indexes that are defined within the
    // model.  The source code is generated using the proc datasets method
    // of creating indexes.
    //
    public void createIndexes2(CodegenRequest request, List indexes) throws MdException {
        createIndexes2(request, indexes, "");
    }


    /**
     * An empty memberTable means the table comes from getDataLocation(request, false, true). An
     * empty index list produces no code at all, not even the proc datasets step.
     */
    public void createIndexes2(CodegenRequest request, List indexes, String memberTable) throws MdException {
        String dataLocation = "";

        if (indexes.isEmpty()) {
            return;
        }

        request.addSectionComment(bundle.getString("DBMSSTORE.CreateIndex.msg.notrans"));

        request.genPercentPutStatement(bundle.getString("DBMSSTORE.CreateIndex.note.sasmacro.notrans"));

        if (memberTable.length() > 0) {
            dataLocation = memberTable;
        } else {
            dataLocation = getDataLocation(request, false, true);
        }


        String libref = PhysicalTableCG.getLibref(dataLocation);
        String tableName = PhysicalTableCG.getTableName(dataLocation);

        request.addSourceCode("proc datasets lib = ").addSourceCode(libref)
               .addSourceCode(" nolist; ").addSourceCode("\n")
               .indent()
               .addSourceCode("modify ").addSourceCode(tableName)
               .addSourceCode("; ").addSourceCode("\n")
               .indent();

        for (int i = 0; i < indexes.size(); i++) {
            Index index = (Index)indexes.get(i);
            createSingleIndex(request, index);
        } // for

        request.unIndent().unIndent()
               .addSourceCode("quit; ").addSourceCode("\n\n");

        request.genRCSetCall("&syserr");
    } // createIndexes2




    // ***********************************************
    // createSingleIndex
    //
    // Generate code to create an index
    //   If there is only one index column, its name must match the
    //   name of the index and this simple form is generated:
    //      index create <name>
    //   otherwise, generate this form:
    //      index create <name> = ( <col1>...)
    //   where <name> is the name of the index.
    //
    public void createSingleIndex(CodegenRequest request, Index index) throws MdException {
        String indexName = getIndexName(request, index);
        AssociationList indexColumns = index.getColumns();

        // Generate the first line that specifies the columns to index
        //   1 column  - the index name must match the column name
        //   2+ column - name required on index, traditional form used
        if (indexColumns.size() == 1) {
            String indexColumnName = getIndexColumnName(request, (Column)indexColumns.elementAt(0));
            // A single-column index must have the same name as its column. For example, an index
            // named K on column C is rejected.
            if (indexColumnName.equals(indexName)) {
                request.addSourceCode("index create ").addSourceCode(indexName);
            } else {
                // Returning here keeps the statement from being completed with options and the
                // ending semicolon.
                request.throwException(bundle.messageString("DBMSSTORE.IndexNoMatch.msg.txt", indexName, indexColumnName));
                return;
            }
        } // 1 column specified
        else if (indexColumns.size() > 0) {
            request.addSourceCode("index create ")
                   .addSourceCode(indexName).addSourceCode(" = ");
            String columns = request.makeColumnList(indexColumns, "                ");
            request.addSourceCode("(").addSourceCode(columns).addSourceCode(")");
        } else {
            request.throwException(bundle.getString("DBMSSTORE.NoColumnsOnIndex.msg.txt"));
            return;
        }

        // Collect the specified options in a local variable
        StringBuffer sb = new StringBuffer("");

        if (index.getIsUnique() != 0) {
            sb.append(" unique");
        }

        if (index.getIsNoMiss() != 0) {
           sb.append(" nomiss");
        }

        // Do we have specified options?  If so, generate them properly
        if (sb.length() > 1) {
            request.addSourceCode("\n").indent()
                   .addSourceCode("/").addSourceCode(sb.toString())
                   .unIndent();
        }

        request.addSourceCode(";\n");
    } // createSingleIndex




    // ***********************************************
    // dropSingleIndex
    //
    // Generate code to drop an index.
    //
    public void dropSingleIndex(CodegenRequest request) throws MdException {
        String indexTableOptions = getIndexTableOptions();
        if (indexTableOptions.length() > 0) {
            indexTableOptions = "(" + indexTableOptions.trim() + ")";
        }
        if (request.getQuoting() == true) {
            // The generated statement uses &etls_indexName and &etls_indexTable, which must
            // already be set when it runs. With quoting on, the index name is written as a name
            // literal.
            request.addSourceCode("drop index \"%trim(%bquote(&etls_indexName))\"n from %bquote(&etls_indexTable)");
        }
        else {
            request.addSourceCode("drop index &etls_indexName from &etls_indexTable");
        }
        request.addSourceCode(" " + indexTableOptions + "\n");
    }



    // ***********************************************
    // queryIndexes
    //
    // Generate an SQL query inner view to return the set of indexes
    // for a given table.
    //
    // Note: The generated view will contain idxname and tabname fields
    //
    public void queryIndexes(CodegenRequest request) throws MdException {
        String dataLocation = getDataLocation(request, false, false);
        // Libref and table are upper-cased because the generated where clause compares them with
        // upcase(libname) and upcase(memname). Only the from clause is generated here; the caller
        // supplies the select list.
        String libref = PhysicalTableCG.getLibref(dataLocation).toUpperCase();
        String tableName = PhysicalTableCG.getTableName(dataLocation).toUpperCase();

        // In-line view consists of the following form:
        //
        // (  select distinct indxname as idxname,
        //                    <table name> as tabname
        //        from dictionary.indexes
        //        where upcase(libname) eq "LIBREF" and
        //              upcase(memname) eq "TABLE"
        //   )


        request.indent()
               .addSourceCode("from \n")
               .addSourceCode("( \n")
               .indent()
               .addSourceCode("select distinct indxname as idxname, \n")
               .addSourceCode("       \"").addSourceCode(dataLocation).addSourceCode("\" as tabname \n")
               .indent()
               .addSourceCode("from dictionary.indexes \n")
               .indent()
               .addSourceCode("where upcase(libname) eq \"").addSourceCode(libref).addSourceCode("\" and ")
                          .addSourceCode("upcase(memname) eq \"").addSourceCode(tableName).addSourceCode("\" \n")
               .unIndent()
               .unIndent()
               .unIndent()
               .addSourceCode("); \n")
               .unIndent();
    } // queryIndexes

  // **********************************************
  // syncCISetup
  //
  // Generate a model table and some macros to identify
  // which constraints and indexes need to be recreated.  In addition
  // detect the indexes which match and which ones don't exist.
  //
  public boolean syncCISetup(CodegenRequest request, Index index) throws MdException {

    // get the data table name
    String dataLocation = getDataLocation(request);
    // A missing or empty data location stops generation with an exception.
    if ((dataLocation == null) || (dataLocation.length() == 0)) {
      throw new CodegenException(bundle.getString("DBMSSTORE.NoTableReference.msg.txt"));
    }

    // Before we can start, we need a template PhysicalTable that gives the
    // definitions of the indexes the user really wants by indexname.  Then
    // we need to identify the differences between what currently exists and
    // what is defined in the template, then create any scripts to remove/add
    // the necessary constraints and indexes.

    List miscIndexes = new ArrayList(((PhysicalTable)m_Metadata).getIndexes());
    List foreignKeys = m_table.getForeignKeys();
    List uniqueKeys = m_table.getUniqueKeys();
    List notNullCols = getNotNullCols();

    if ((miscIndexes.size() < 0) && (foreignKeys.size() < 0) && (notNullCols.size() < 0) && (uniqueKeys.size() < 0)) {
      return false;
    }

    // go ahead and build a table that has all the constraints and indexes
    request.addSourceCode("/* Prepare table to use as model for indexing */ \n")
           .addSourceCode("data ").addSourceCode(CI_MODEL_TABLE).addSourceCode("; \n")
           .indent()
           .addSourceCode("set &etls_lastTable; \n")
           .addSourceCode("stop; \n")
           .unIndent()
           .addSourceCode("run; \n");

    // The model table is built from &etls_lastTable with stop, so it has the same columns and no
    // rows. Indexes and constraints are then created on it, and its proc contents listing becomes
    // the target set. Foreign keys are left out here because an empty list is passed. They are
    // added to the compare table as rows by syncCIFKeys instead.
    createIndexes2(request, miscIndexes, CI_MODEL_TABLE);
    if (!notNullCols.isEmpty() || !uniqueKeys.isEmpty())
      genCreateConstraints(request, CI_MODEL_TABLE, notNullCols, uniqueKeys, new ArrayList());

    //
    // Now we have two tables to read: CI_MODEL_TABLE and <lastTable>.
    // For each of these we create a working table that has the items
    // shown below and then use another macro to reconcile it.
    //
    //   Read from the contents
    //      Type   = <index or constraint type>,
    //      name   = <index name>, 
    //      IdxUnique = <idx is Unique>,
    //      IdxNoMiss = <idx is NoMiss>
    //      recreate   = <command to recreate index>
    //   Derived based on the "type" read
    //      selPtr  = 1 for constraints, 2 for indexes
    //      isConstraining = 1 for constraints, 0 for indexes

    // source the macros forming etls_CIContents
    genCIContentsMacro(request, true);

    request.addSourceCode("%etls_CIContents")
           .addSourceCode("(table=")
           .addSourceCode(dataLocation)
           .addSourceCode(", workTableOut=").addSourceCode(COMPARE_WORK_TABLE1)
           .addSourceCode(");\n")
           .addSourceCode("%etls_CIContents")
           .addSourceCode("(table=")
           .addSourceCode(CI_MODEL_TABLE)
           .addSourceCode(", workTableOut=").addSourceCode(COMPARE_WORK_TABLE2)
           .addSourceCode(");\n\n");

    // Foreign keys are added to the model work table separately
    syncCIFKeys(request, COMPARE_WORK_TABLE2, foreignKeys);
    genSyncCICmdsMacro(request, index, dataLocation, CI_MODEL_TABLE);
    request.addSourceCode("%etls_syncCICmds")
           .addSourceCode("(physTable=").addSourceCode(COMPARE_WORK_TABLE1)
           .addSourceCode(",mdlTable=").addSourceCode(COMPARE_WORK_TABLE2)
           .addSourceCode(",workTableOut=").addSourceCode(COMMANDS_WORK_TABLE)
           .addSourceCode(");\n\n");
    // Only the two compare tables are deleted. COMMANDS_WORK_TABLE has to survive because
    // syncCIPreLoad and syncCIPostLoad read it later.
    request.genTableDelete(COMPARE_WORK_TABLE1 + " " + COMPARE_WORK_TABLE2);
    return true;
  }

  // **********************************************
  // genCIContentsMacro
  //
  // etls_CIContents generates a listing of all indexes and constraints
  // that are not owned by a constraint (ICOwn ne 'YES').
  //
  // When recreate is true, recreate2 is added: recreate with the
  // updatecentiles=nn portion removed.
  //
  private void genCIContentsMacro(CodegenRequest request, boolean recreate) {
    request.addSourceCode("%macro etls_CIContents(table=,workTableOut=);\n")
           .indent()
           .addSourceCode("%put NOTE: Building table listing Constraints and Indexes for: &table;\n")
           .addSourceCode("proc datasets lib=work nolist; delete &workTableOut; quit;\n")
           .addSourceCode("proc contents data=&table noprint out2=&workTableOut; run;\n");

    // The length statement comes before set so these variables get the stated lengths. Rows with
    // ICOwn='YES' are dropped because those indexes belong to a constraint.
    request.addSourceCode("data &workTableOut;\n")
            .indent()
              .addSourceCode("length name $60 type $20 icown idxUnique idxNoMiss $3 recreate $600;\n")
              .addSourceCode("set &workTableOut;\n")
              .addSourceCode("if ICOwn ne 'YES';\n");
    if (recreate) {
      // The recreate text of an index can include an updatecentiles option, which can differ
      // between the existing table and the model even when the index itself is the same. recreate2
      // holds recreate with that option removed, so the later merge compares definitions without
      // it. For example, "index create K / updatecentiles=5;" becomes "index create K ;". The
      // pattern is compiled only on the first row and retained in match. The -1 argument replaces
      // every occurrence.
      request.addSourceCode("length recreate2 $600;")
              .addSourceCode("retain match 0;\n")
              .addSourceCode("drop match;\n")
              .addSourceCode("IF _N_ = 1 THEN MATCH = PRXPARSE(\"s/\\/ Updatecentiles=[0-9]+|Updatecentiles=[0-9]+//\");\n")
              .addSourceCode("CALL PRXCHANGE(match,-1,recreate,recreate2);\n");
    }
    request.unIndent()
           .addSourceCode("run;\n")
           .genRCSetCall("&syserr")
           .unIndent()
           .addSourceCode("%mend etls_CIContents;\n");
  }

    // ***********************************************
    // dropFKeysBeforeTableDelete
    //
    // Get rid of any foreign keys for a table so it
    // can be dropped
    //
    public void dropFKeysBeforeTableDelete(CodegenRequest request) throws MdException {
        // No point in dropping constraints when the TLM doesn't support them
        if (!m_TLM.isConstraintEnabled()) {
          return;
        }

        String dataLocation = getDataLocation(request);

        // Before we can drop the whole table, we have to drop any
        // foreign keys present.
        //
        request.addSourceCode("/* Check for and remove foreign keys before deleting table */ \n");

        request.addSourceCode("%if &etls_tableExist %then \n")
               .addSourceCode("%do; /* table exists */\n")
               .indent();

        // build a list of constraints and indexes and then drop the foreign keys
        genCIContentsMacro(request, false);
        request.addSourceCode("\n").addSourceCode("%etls_CIContents")
               .addSourceCode("(table=").addSourceCode(dataLocation)
               .addSourceCode(", workTableOut=").addSourceCode(COMMANDS_WORK_TABLE)
               .addSourceCode(");\n\n");
      // Only foreign key rows are kept, each as an "ic delete <name>;" command. The whole block
      // runs only when &etls_tableExist is true.
      request.addSourceCode("data etls_commands; \n")
             .indent()
             .addSourceCode("set etls_commands(where=(upcase(type)=\"FOREIGN KEY\")) end=eof; \n")
             .addSourceCode("command='ic delete '||trim(name)||';';\n")
             .unIndent()
             .addSourceCode("run; \n\n");
      executeProcDatasetsCmds(request, COMMANDS_WORK_TABLE, "", "");
      request.unIndent()
             .addSourceCode("%end; /* table exists */ \n\n");
    }


  //  ***********************************************
  // dropCI
  //
  // Generate code to drop either the constraints (when true) or the
  // indexes (when true) associated with an open physical table.
  // The given index, if any, is not dropped.
  //
  public void dropCI(CodegenRequest request, boolean dropConstraint, boolean dropIndex, Index index) throws MdException {
	  
    // get the data table name
    String dataLocation = getDataLocation(request);
    genCIContentsMacro(request, false);
    request.addSourceCode("%etls_CIContents")
           .addSourceCode("(table=").addSourceCode(dataLocation)
           .addSourceCode(", workTableOut=").addSourceCode(COMMANDS_WORK_TABLE)
           .addSourceCode(");\n\n");
    // Every type other than INDEX counts as a constraint and gets an ic delete command. dropC and
    // dropI hold the caller's choices as 1 or 0.
    request.addSourceCode("data etls_commands; \n")
           .indent()
           .addSourceCode("retain dropC ").addSourceCode(dropConstraint?"1":"0").addSourceCode(" dropI ").addSourceCode(dropIndex?"1":"0").addSourceCode("; /* user choices */ \n")
           .addSourceCode("set etls_commands; \n")
           .addSourceCode("if upcase(type)='INDEX' then command='index delete '||trim(name)||';';\n")
           .addSourceCode("else command='ic delete '||trim(name)||';';\n")
           .addSourceCode("if dropC and upcase(type) ne 'INDEX' then output;\n")
           .addSourceCode("else if dropI and upcase(type) eq 'INDEX'");
    // The given index is excluded by comparing each row's name with index.toString(). With a null
    // index, every index is dropped when dropI is set.
    if (index != null) {
      request.addSourceCode(" and name ne \"").addSourceCode(index.toString()).addSourceCode("\"");
    }
    request.addSourceCode(" then output;\n")
           .unIndent()
           .addSourceCode("run; \n\n");
    executeProcDatasetsCmds(request, COMMANDS_WORK_TABLE, "", "");
    request.genTableDelete(COMMANDS_WORK_TABLE);
  }

  /**
   * call execute queues code that runs after this data step ends. The first selected row opens
   * proc datasets and the modify statement for contextTable. Every row then adds its command, and
   * the last row closes the step. The when value is inserted directly into a where= clause, so it
   * must be a valid expression; an empty string becomes "1", which selects all rows. An empty
   * contextTable means the table from getDataLocation. If no row is selected, no proc datasets
   * step is queued.
   */
  private void executeProcDatasetsCmds(CodegenRequest request, String commandTable, String when, String contextTable) throws MdException {
    if (contextTable.equals("")) contextTable = getDataLocation(request);
    if (when.equals("")) when = "1";
    request.addSourceCode("data _null_;\n")
           .indent()
           .addSourceCode("set ").addSourceCode(commandTable).addSourceCode("(where=(").addSourceCode(when).addSourceCode(")) end=eof;\n")
           .addSourceCode("if _n_=1 then \n")
           .indent()
           .addSourceCode("call execute('proc datasets nolist lib=")
           .addSourceCode(PhysicalTableCG.getLibref(contextTable)).addSourceCode(";modify ")
           .addSourceCode(PhysicalTableCG.getTableName(contextTable)).addSourceCode(";');\n")
           .unIndent()
           .addSourceCode("call execute(command);\n")
           .addSourceCode("if eof then call execute('; quit;');\n")
           .unIndent()
           .addSourceCode("run;\n")
           .genRCSetCall("&syserr");
  }

  // **********************************************
  // syncCIPreLoad
  //
  // Generate code to sync constraints and indexes with the model
  // being used as a data to load from.  This method is called prior
  // to loading data and runs the commands marked for the pre-load step.
  //
  public void syncCIPreLoad(CodegenRequest request) throws MdException {
    executeProcDatasetsCmds(request, COMMANDS_WORK_TABLE, CI_FILTER_PRELOAD, "");
  }

  // **********************************************
  // syncCIPostLoad
  //
  // Generate code to sync constraints and indexes with the model
  // being used as a data to load from.  This method is called after
  // loading data and runs the commands marked for the post-load step.
  //
  public void syncCIPostLoad(CodegenRequest request, Index index) throws MdException {
    executeProcDatasetsCmds(request, COMMANDS_WORK_TABLE, CI_FILTER_POSTLOAD, "");
  }


  // ***********************************************
  // genSyncCICmdsMacro
  //
  // Generate macros to aid in pre or post load scripts for
  // the sync model table and sync tables steps.
  //
  public void genSyncCICmdsMacro(CodegenRequest request, Index index, String dataLocation, String CI_MODEL_TABLE) throws MdException {
    String CISelected = m_TLM.getCIActionsSelected(",", true);
    request.addSourceCode("%macro etls_CIDelete(when);\n")
           .indent()
           .addSourceCode("do;\n")
           .indent()
           .addSourceCode("command=typeCmd||' delete '||trim(name)||';';\n")
           .addSourceCode("when=\"&when\";\n")
           .addSourceCode("output;\n")
           .unIndent()
           .addSourceCode("end;\n")
           .unIndent()
           .addSourceCode("%mend;\n");
    request.addSourceCode("%macro etls_CICreate(when);\n")
           .indent()
           .addSourceCode("do;\n")
           .indent()
           .addSourceCode("command=recreate;\n")
           .addSourceCode("when=\"&when\";\n")
           .addSourceCode("output;\n")
           .unIndent()
           .addSourceCode("end;\n")
           .unIndent()
           .addSourceCode("%mend;\n");

    // Both lists are sorted by recreate2 because the merge below needs its inputs sorted by its BY
    // variable. The merge is by recreate2 alone, so an existing item and a model item pair up only
    // when their definitions match. The existing side's name and flags are renamed to nameOld,
    // IUOld and IMOld so they are not overwritten by the model side. The &CISelected list fills
    // CISelections in row order: (1,1) and (1,2) are constraints before and after the load, and
    // (2,1) and (2,2) are indexes before and after. selPtr picks the row. The final nodupkey sort
    // keeps one row for each when, isConstraining and command.
    request.addSourceCode("%macro etls_syncCICmds(physTable=,mdlTable=,workTableOut=);\n\n")
           .indent()

    // The array written out here holds the user's choices as a 2x2 array:
    //   row 1 for constraints, row 2 for indexes
    //   column 1 before the load, column 2 after the load

           .addSourceCode("%let CISelected=")
           .addSourceCode(CISelected)
           .addSourceCode(";  /* constrainst before/after, misc indexes before/after */ \n\n")

           .addSourceCode("proc sort data=&physTable; by recreate2 name type; run;\n")
           .addSourceCode("proc sort data=&mdlTable; by recreate2 name type; run;\n\n")

           .addSourceCode("data &workTableOut;\n")
           .indent()
           .addSourceCode("merge &physTable(in=inExisting keep=recreate2 ")
              .addSourceCode("type ")
              .addSourceCode("name ")
              .addSourceCode("recreate IdxUnique IdxNoMiss ") 
              .addSourceCode("rename=(IdxUnique=IUOld IdxNoMiss=IMOld name=nameOld))\n")
           .addSourceCode("      &mdlTable(in=inToBe keep=recreate2 ")
              .addSourceCode("type ")
              .addSourceCode("name ")
              .addSourceCode("recreate IdxUnique IdxNoMiss ")
              .addSourceCode("name);\n")
           .addSourceCode("by recreate2;\n")
           .addSourceCode("array CISelections(2,2) $8 _temporary_ (&CISelected);\n")
           .addSourceCode("keep command when typeCmd ")
              .addSourceCode("type ")
              .addSourceCode("selPtr isConstraining;\n")
           .addSourceCode("length command $1000 when $6 typeCmd $5;\n")
           .addSourceCode("type=upcase(type);\n");
           // Each output row gets a when tag. PRE1 and PRE2 rows run before the load, POST1 and
           // POST2 rows run after it, and SKIP rows are never run because neither filter selects
           // them. A pair counts as a match if it is a constraint, or if it is an index whose old
           // and new names are equal. A matched pair is handled by the first block, which ends
           // with return, so the unmatched branches below see only items on one side or renamed
           // indexes. An item that exists only on the table is deleted unless both of its choices
           // are ASIS.
           request.addSourceCode("if type='INDEX' then typeCmd='index';\n")
           .addSourceCode("else typeCmd='ic';\n")
           .addSourceCode("if not inToBe then\n")
           .addSourceCode("do;\n")
           .indent()
           .addSourceCode("IdxUnique=IUOld;\n")
           .addSourceCode("IdxNoMiss=IMOld;\n")
              .addSourceCode("name=nameOld;\n")
           .unIndent()
           .addSourceCode("end;\n")
           .addSourceCode("if type='INDEX' then isConstraining=0;\n")
           .addSourceCode("else isConstraining=1;\n")

           .addSourceCode("if isConstraining then selPtr=1;\n")
           .addSourceCode("else selPtr=2;\n")
            
           .addSourceCode("/* Identify matches */\n")
           .addSourceCode("if inExisting and inToBe and \n")
              .addSourceCode("   ((type ne 'INDEX') or (type='INDEX' and nameOld eq name)) then\n")
           .addSourceCode("do;\n")
           .indent()
           .addSourceCode("if CISelections(selPtr,1) in ('OFF') then %etls_CIDelete(PRE1)\n")
           .addSourceCode("else /* on,asis */ %etls_CICreate(SKIP);\n")

           .addSourceCode("if CISelections(selPtr,2) in ('OFF') and ")
               .addSourceCode("not (CISelections(selPtr,1) in ('OFF')) then ")
               .addSourceCode("%etls_CIDelete(POST1)\n")
           .addSourceCode("else if CISelections(selPtr,2) in ('ON') and ")
               .addSourceCode("CISelections(selPtr,1)='OFF' then ")
               .addSourceCode("%etls_CICreate(POST2)\n")
           .addSourceCode("else /* asis */ %etls_CICreate(SKIP);\n")
           .addSourceCode("return;\n")
           .unIndent()
           .addSourceCode("end;\n")

           .addSourceCode("/* For those that didn't match... clean out any no longer defined... */\n")
           .addSourceCode("/* unless user doesn't want anything changed.                        */\n")
           .addSourceCode("if inExisting then\n") 
           .addSourceCode("do;\n")
           .indent()
           .addSourceCode("if CISelections(selPtr,1) in('ASIS') and CISelections(selPtr,2) in('ASIS') then %etls_CICreate(SKIP)\n")
           .addSourceCode("else do; \n")
           .indent()
           .addSourceCode("if CISelections(1,1)='ASIS' and CISelections(2,1)='ASIS' then %etls_CIDelete(POST1) \n")
           .addSourceCode("else %etls_CIDelete(PRE1) \n")
           .unIndent()
           .addSourceCode("end; \n")
           .unIndent()
           .addSourceCode("end;\n")

           .addSourceCode("/* Add any not yet defined (or name changed)... */\n")
           .addSourceCode("if inToBe then\n")
           .addSourceCode("do;\n")
           .indent()
           .addSourceCode("if CISelections(selPtr,1) in('ON') then %etls_CICreate(PRE2)\n")
           .addSourceCode("else /* off,asis */ %etls_CICreate(SKIP)\n")
           .addSourceCode("if CISelections(selPtr,2) in('ON') and ")
              .addSourceCode("not (CISelections(selPtr,1) in('ON')) then ")
              .addSourceCode("%etls_CICreate(POST2)\n")
           .addSourceCode("else if CISelections(selPtr,2) in ('OFF') and ")
              .addSourceCode("CISelections(selPtr,1) in ('ON') then ")
              .addSourceCode("%etls_CIDelete(POST2)\n")
           .addSourceCode("else /* asis */ %etls_CICreate(SKIP)\n")
           .unIndent()
           .addSourceCode("end;\n")
           .unIndent()
           .addSourceCode("run;\n\n")
           .genRCSetCall("&syserr")

           .addSourceCode("proc sort data=&workTableOut nodupkey; by when isconstraining command; run;\n")
           .unIndent()
           .addSourceCode("%mend etls_syncCICmds;\n");
  }

    protected String getIndexTableOptions() {
        return("");
    }

    // ***********************************************
    // getIndexColumnName
    //
    // Get an index column name
    //
    public String getIndexColumnName(CodegenRequest request, Column column) throws MdException {
        String columnName = ((ColumnCG)CodeGenUtil.getCodeGenClass(column)).getColumnName(request);
        if ((columnName == null) || (columnName.length() == 0)) {
            throw new CodegenException(bundle.getString("DBMSSTORE.NoColumnName.msg.txt"));
        }

        return columnName;
    } // getIndexColumnName




    // ***********************************************
    // getIndexName
    //
    // Get an index name.
    //   - error generated if index name is empty
    //
    public String getIndexName(CodegenRequest request, Index index) throws MdException {
        String name = ((IndexCG)CodeGenUtil.getCodeGenClass(index)).getIndexName(request);
        if ((name == null) || (name.length() == 0)) {
                throw new CodegenException(bundle.getString("DBMSSTORE.IndexNameUndefined.msg.txt"));
        }

        return name;
    } // getIndexName


    // ***********************************************
    // genGetNumRows
    //
    // Generate a sequence of statements to get the
    // number of rows from table and place the result
    // in the specified macro variable.
    //
    public void genGetNumRows(CodegenRequest request, String table, String output) {
        request.genGetNumRows(table, output, true);
    }  // genGetNumRows


    // ***********************************************
    // genConnect
    //
    // This method is intentionally void; no connection is generated.
    public void genConnect(CodegenRequest request) {
    }


	// ***********************************************  
  // getPassThroughSupport  
  //  
  // Returns a value indicating whether the DBMS supports    
  // Pass through processing.                                
  public boolean getPassThroughSupport()  {  
  	return false;  
  }
  
  
  // ***********************************************
  // genBeginSelectAllFromConnect
  //
  // This method is intentionally void.
  //
  public void genBeginSelectAllFromConnect(CodegenRequest request) {
  }


  // ***********************************************
  // genEndSelectAllFromConnect
  //
  // This method is intentionally void.
  //
  public void genEndSelectAllFromConnect(CodegenRequest request) {
  }


  // ***********************************************
  // genDisconnect
  //
  // This method is intentionally void.
  public void genDisconnect(CodegenRequest request) {
  }


    // ***********************************************
    // genExecuteBegin
    //
    // pre-fix for following SQL statements - nothing required
    public void genExecuteBegin(CodegenRequest request, String command) {
    }



    // ***********************************************
    // genExecuteEnd
    //
    // post-fix for previous SQL statements
    public void genExecuteEnd(CodegenRequest request, String command) {
        // The command is ended with a semicolon here because genExecuteBegin emits nothing before
        // it.
        request.addSourceCode(command + "; \n");
    }


    // ***********************************************
    // truncate
    //
    // Generate an operation to delete all records from a table
    // The approach depends on whether the table has referential
    // constraints and other constraints:
    //   1) with referential constraints, delete all rows using a delete statement
    //   2a) otherwise delete all constraints and physically remove the data
    //   2b) write code to restore previous constraints
    //
    public void truncate(CodegenRequest request) throws MdException {

        request.addSectionComment(bundle.getString("DBMSSTORE.Truncate.msg.notrans"));
        request.genPercentPutStatement(bundle.getString("DBMSSTORE.Truncate.note.sasmacro.notrans"));

        String dataLocation = getDataLocation(request);
        String tableName = PhysicalTableCG.getTableName(dataLocation);
        String libref = PhysicalTableCG.getLibref(dataLocation);
        String constraintsTable = "work.etls_constraints";

        // Split the warning text into quoted lines for a put statement.
        List lines = request.splitString(bundle.getString("DBMSSTORE.Truncate.Warning.msg.notrans"), 80, false);
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < lines.size(); i++) {
            sb.append("\n    \" ").append(lines.get(i)).append("\"");
        }
        String warningText = sb.toString();

        request.addCommentLine(bundle.getString("DBMSSTORE.Truncate.Contents.msg.notrans"));
        request.addSourceCode("proc contents data = ").addSourceCode(dataLocation).addSourceCode("\n")
               .addSourceCode("              out2 = ").addSourceCode(constraintsTable).addSourceCode(" \n")
               .addSourceCode("              noprint; \n")
               .addSourceCode("run;\n\n");

        //////////////////////////////////////////////////////////////////
        //                                                              //
        //  Step 1:             GET NUM CONSTRAINTS                     //
        //                                                              //
        //////////////////////////////////////////////////////////////////
        request.addCommentLine(bundle.getString("DBMSSTORE.Truncate.GetNumConstraints.msg.notrans"));
        request.genGetNumRows(constraintsTable, "etls_hasRows", false, "1");

        request.addSourceCode("%let ").addSourceCode("etls_numICOwned").addSourceCode(" = 0;\n");
        request.addSourceCode("%let etls_primaryKey = NO; \n\n");

        request.addSourceCode("%if &etls_hasRows %then  \n")
               .addSourceCode("%do;  ").addCommentLine(bundle.getString("DBMSSTORE.Truncate.HaveConstraints.msg.notrans")).addSourceCode("\n")
               .indent();


        request.addCommentLine(bundle.getString("DBMSSTORE.Truncate.CountICOwn.msg.notrans"));
        request.addSourceCode("proc sql noprint;\n")
               .indent()
               .addSourceCode("select count(*) into :etls_numICOwned \n")
               .indent()
               .addSourceCode(" from ").addSourceCode(constraintsTable).addSourceCode(" where ICOwn = 'YES';\n")
               .unIndent()
               .unIndent()
               .addSourceCode("quit;\n\n");


        //////////////////////////////////////////////////////////////////
        //                                                              //
        //  Step 2:             GET CONSTRAINTS                         //
        //                                                              //
        //////////////////////////////////////////////////////////////////
        request.addCommentLine(bundle.getString("DBMSSTORE.Truncate.FindConstraints.msg.notrans"));
        // stop ends the step at the first referential constraint, so rows after it are not written
        // back to the list. That does not matter, because the YES branch only writes a warning and
        // deletes rows; it never reads the list. Constraint-owned indexes are removed from the
        // list because recreating their constraint rebuilds them.
        request.addSourceCode("data ").addSourceCode(constraintsTable).addSourceCode("; \n")
               .indent()
               .addSourceCode("set ").addSourceCode(constraintsTable).addSourceCode("; \n")
               .addSourceCode("type = upcase(type); \n")
               .addSourceCode("if (type eq \"REFERENTIAL\") then \n")
               .addSourceCode("do; \n")
               .indent()
               .addSourceCode("call symput(\"etls_primaryKey\", \"YES\"); \n")
               .addSourceCode("stop; \n")
               .unIndent()
               .addSourceCode("end; \n\n")


        //////////////////////////////////////////////////////////////////
        //                                                              //
        //  Step 3:     REMOVE CONSTRAINT-OWNED INDEXES FROM THE LIST   //
        //                                                              //
        //////////////////////////////////////////////////////////////////

               .addCommentLine(bundle.getString("DBMSSTORE.Truncate.ConstraintIndex.msg.notrans"))

               .addSourceCode("if (type eq \"INDEX\" and ICOwn eq \"YES\") then \n")
               .indent()
               .addSourceCode("delete; \n")
               .unIndent()
               .unIndent()

               .addSourceCode("run; \n\n")

               .unIndent()
               .addSourceCode("%end; ").addCommentLine(bundle.getString("DBMSSTORE.Truncate.HaveConstraints.msg.notrans")).addSourceCode("\n");

        //////////////////////////////////////////////////////////////////
        //                                                              //
        //  Step 4:             BRANCH ON PRIMARY KEY INDEX             //
        //                                                              //
        //////////////////////////////////////////////////////////////////
        request.addSourceCode("%if (&etls_primaryKey eq YES) %then \n")
               .addSourceCode("%do;  ").addCommentLine(bundle.getString("DBMSSTORE.Truncate.HavePrimaryKey.msg.notrans")).addSourceCode("\n")
               .indent();

        request.addSourceCode("data _null_; \n")
               .indent()
               .addSourceCode("put \"WARNING:\"").addSourceCode(warningText).addSourceCode("; \n")
               .unIndent()
               .addSourceCode("run; \n\n");

        //////////////////////////////////////////////////////////////////
        //  Step 6:             DELETE ALL CONTENTS                     //
        //////////////////////////////////////////////////////////////////

        request.addCommentLine(bundle.getString("DBMSSTORE.Truncate.LogicallyDeleteRecords.msg.notrans"))
               .addSourceCode("proc sql; \n")
               .indent();
        // When a referential constraint exists, rows are deleted with SQL and the table is not
        // rewritten. Its constraints stay in place and are not recreated.
        request.addSourceCode("delete * from ").addSourceCode(dataLocation).addSourceCode("; \n");

        request.unIndent()
               .addSourceCode("quit; \n\n");
        request.genRCSetCall("&sqlrc");

        request.unIndent()
               .addSourceCode("%end; ").addCommentLine(bundle.getString("DBMSSTORE.Truncate.HavePrimaryKey.msg.notrans")).addSourceCode("\n")

        //////////////////////////////////////////////////////////////////
        //                                                              //
        //  Step 8:             BRANCH ON NO PRIMARY KEY                //
        //                                                              //
        //////////////////////////////////////////////////////////////////
        .addSourceCode("%else \n")
        .addSourceCode("%do;  ").addCommentLine(bundle.getString("DBMSSTORE.Truncate.DoeNotHavePrimaryKey.msg.notrans")).addSourceCode("\n")
        .indent();

        //////////////////////////////////////////////////////////////////
        //  Step 9:             DELETE ALL CONSTRAINTS                  //
        //////////////////////////////////////////////////////////////////
        request.addSourceCode("%if (&etls_numICOwned gt 0) %then \n")
               .addSourceCode("%do;  ").addCommentLine(bundle.getString("DBMSSTORE.Truncate.HaveConstraints.msg.notrans")).addSourceCode("\n")
               .indent();

        request.addCommentLine(bundle.getString("DBMSSTORE.Truncate.DeleteConstraints.msg.notrans"));
        // This only runs when the count of ICOwn='YES' rows is above zero. With no such rows, ic
        // delete is skipped and the table is rewritten directly.
        request.addSourceCode("proc datasets lib = ").addSourceCode(libref)
               .addSourceCode(" nolist; ").addSourceCode("\n")
               .indent()
               .addSourceCode("modify ").addSourceCode(tableName)
               .addSourceCode("; ").addSourceCode("\n")
               .indent()
               .addSourceCode("ic delete _all_; \n")
               .unIndent()
               .unIndent()
               .addSourceCode("quit; \n\n")
               .unIndent()
               .addSourceCode("%end; ").addCommentLine(bundle.getString("DBMSSTORE.Truncate.HaveConstraints.msg.notrans")).addSourceCode("\n");

        //////////////////////////////////////////////////////////////////
        //  Step 10:            PHYSICALLY DELETE RECORDS               //
        //////////////////////////////////////////////////////////////////
        request.addCommentLine(bundle.getString("DBMSSTORE.Truncate.PhysicallyDeleteRecords.msg.notrans"));
        // The data step with set and stop rewrites the table with no rows. This removes the data
        // physically, and the indexes and constraints recorded earlier are restored from the saved
        // list below.
        request.addSourceCode("data ").addSourceCode(dataLocation).addSourceCode("; \n")
               .indent()
               .addSourceCode("set ").addSourceCode(dataLocation).addSourceCode("; \n")
               .addSourceCode("stop; \n")
               .unIndent()
               .addSourceCode("run; \n\n");
        request.genRCSetCall("&syserr");

        //////////////////////////////////////////////////////////////////
        // RECREATE CONSTRAINTS                                         //
        //////////////////////////////////////////////////////////////////
        request.addSourceCode("%if &etls_hasRows %then \n")
               .addSourceCode("%do;  ").addCommentLine(bundle.getString("DBMSSTORE.Truncate.HaveConstraints.msg.notrans")).addSourceCode("\n")
               .indent();

        request.addCommentLine(bundle.getString("DBMSSTORE.Truncate.RecreateConstraints.msg.notrans"));
        // Each saved recreate command is replayed inside one proc datasets step. The step is
        // opened on the first row and closed with quit on the last row. This branch only runs when
        // the contents listing had rows.
        request.addSourceCode("data _null_; \n\n")
               .indent()
               .addSourceCode("set ").addSourceCode(constraintsTable).addSourceCode(" end=eof; \n\n")
               .addSourceCode("if _n_ eq 1 then \n")
               .addSourceCode("do; \n\n")
                   .indent()
                   .addSourceCode("call execute(\"proc datasets lib = ").addSourceCode(libref).addSourceCode(" nolist;\"); \n")
                   .addSourceCode("call execute('   modify ").addSourceCode(tableName).addSourceCode(";'); \n")
                   .unIndent()
               .addSourceCode("end; \n\n")
               .addSourceCode("call execute(\"      \" || recreate); \n\n")

               .addSourceCode("if eof then \n")
               .indent()
               .addSourceCode("call execute(\"quit;\"); \n\n")
               .unIndent()
               .unIndent()

               .addSourceCode("run; \n\n");

        request.genRCSetCall("&syserr");

        request.unIndent()
               .addSourceCode("%end; ").addCommentLine(bundle.getString("DBMSSTORE.Truncate.HaveConstraints.msg.notrans")).addSourceCode("\n")

               .unIndent()
               .addSourceCode("%end; ").addCommentLine(bundle.getString("DBMSSTORE.Truncate.DoeNotHavePrimaryKey.msg.notrans")).addSourceCode("\n");


        request.genTableDelete(constraintsTable);

       
    }  // truncate

    public String getDataTableLabel() {
        String label = m_table.getName();
        // A null or blank table name gives an empty label.
        if (label == null || label.trim().length() == 0) {
            label = "";
        }

        return label;
    } // getDataTableLabel



    // ***********************************************
    // Reread Exposure - NO SOURCE CODE GENERATION
    //
    // The code generation is turned off here.
    public boolean genRereadExposure(CodegenRequest request) throws MdException {
        return false;
    }


    // ***********************************************
    // genLibname
    //
    // This method intentionally generates nothing (does not
    // create and assign librefs).
    public void genLibname(CodegenRequest request, boolean bSpecifyRefAsOutput) throws MdException {
    }


    // ***********************************************
    // getDBNULL
    //
    // This method intentionally returns an empty string.
    public String getDBNULL(CodegenRequest request) throws MdException {

        return "";
    }

    // ***********************************************
    // createConstraints
    //
    // Generate code to create constraints specified in a given table
    // using proc datasets.
    //
    public void createConstraints(CodegenRequest request) throws MdException {
        // Setup basic information about constraints we must create
        List fKeyList = m_table.getForeignKeys();
        List uniqueList = m_table.getUniqueKeys();
        List notNullCols = getNotNullCols();

        // Is there work to do on this one?  (Check this before we proceed
        // since most physical tables will not have constraints to add!)
        if (notNullCols.isEmpty() && fKeyList.isEmpty() && uniqueList.isEmpty()) {
            return;
        }

        String dataLocation = getDataLocation(request, false, true);
        
        // Now let's generate the script to create these constraints
        genCreateConstraints(request, dataLocation, notNullCols, uniqueList, fKeyList);

    } // createConstraints

  // ***********************************************
  // genCreateConstraints
  //
  // An alternate version of createConstraints that supports dataLocation
  // being other then that for the table named in the model.  This is needed
  // by syncCISetup.
  //
  public void genCreateConstraints(CodegenRequest request, String dataLocation, List notNullCols, List uniqueList, List fKeyList) throws MdException {

    // Get ourselves setup for doing work....
    String libref = PhysicalTableCG.getLibref(dataLocation);
    String tableName = PhysicalTableCG.getTableName(dataLocation);

    // Get the access path for the partner table of each foreign key
    int fKeyCount = fKeyList.size();
    // This runs for each partner table before the proc datasets step opens, and before
    // createSingleFKey asks each partner for its data location.
    for (int i=0; i<fKeyCount; i++) {
            ForeignKey foreignKey = (ForeignKey)fKeyList.get(i);
            PhysicalTableCG partnerKeyCG = (PhysicalTableCG)CodeGenUtil.getCodeGenClass(foreignKey.getPartnerUniqueKey().getTable());
            partnerKeyCG.accessPath(request);
    } // for

    // For all constraints...
    request.addSectionComment(bundle.getString("DBMSSTORE.CreateConstraint.msg.notrans"));
    request.genPercentPutStatement(bundle.getString("DBMSSTORE.CreateConstraint.note.sasmacro.notrans"));
    request.addSourceCode("proc datasets library=").addSourceCode(libref).addSourceCode(" nolist;\n");
    request.indent().addSourceCode("modify ").addSourceCode(tableName).addSourceCode(";\n").indent();

    // All must be preceeded with the following statement:
    //    <spaces>ic create
 
    //   - not null constraints
    for (int i=0; i<notNullCols.size(); i++) {
    	ColumnCG column = (ColumnCG)CodeGenUtil.getCodeGenClass((Column)notNullCols.get(i));
    	request.addSourceCode("ic create ")
    								.addSourceCode("not null (")
    								.addSourceCode(column.getColumnName(request))
    								.addSourceCode(");\n");
        }

    //Foreign Keys always follow Not Null 
    for (int i=0; i<fKeyCount; i++) {
        request.addSourceCode(createSingleFKey(request, (ForeignKey)fKeyList.get(i), IC_CREATE_COMMAND)).addSourceCode("\n");
    }
        
    //   - unique and primary keys are created last; unique keys are
    //     moved to the front of the list and primary keys to the end
    int size = uniqueList.size();
    List uniqueListLast = new ArrayList(); 
    for (int i=0; i<size; i++) {
    	UniqueKey uniqueKey = (UniqueKey)uniqueList.get(i);
    	if(uniqueKey.getIsPrimary() == 0){ //not primary
    		// Unique keys are inserted at the front and primary keys appended at the end. This
    		// reverses the order of the unique keys. For example, [U1, P, U2] becomes [U2, U1, P].
    		// The loop below depends on uniqueListLast having exactly size entries.
    		uniqueListLast.add(0,uniqueKey);
    	}else{ //is primary
    		uniqueListLast.add(uniqueKey);
    	}	
    }
    
    for (int i=0; i<size; i++) {
    	UniqueKey uniqueKey = (UniqueKey)uniqueListLast.get(i);
    	
    	// Emit the constraint phrase
        request.addSourceCode("ic create ");
        
        //Generate an index phrase for constraints based on an existing index only
        Index index = getIndexUsedInUniqueKey(uniqueKey);
        // The "name =" form is emitted only when the unique key uses an existing index.
        if(index != null) {
            request.addSourceCode(getIndexName(request, index)).addSourceCode(" = ");
        }
    	if (uniqueKey.getIsPrimary() == 0) {
    		request.addSourceCode("unique ");
    	} else {
    		request.addSourceCode("primary key ");
    	}

        // Generate the columns - be sure to indent for the columns
        String columns = request.makeColumnList(uniqueKey.getKeyedColumns(), (request.getCurrentIndent() + "   "));
        request.addSourceCode("(").addSourceCode(columns).addSourceCode(");\n");
    }

    // Reset indent to where we started for getting to the data
    request.unIndent().unIndent();

    // Close things down...
    request.addSourceCode("quit;\n\n");
    request.genRCSetCall("&syserr");
    } // genCreateConstraints

  
  // ***********************************************
  // createSingleFKey
  //
  // Generate one foreign key create statement.  Currently:
  //   - uses ON UPDATE RESTRICT
  //   - uses ON DELETE RESTRICT
  //
  public String createSingleFKey(CodegenRequest request, ForeignKey foreignKey, String command) throws MdException {
    StringBuffer sb = new StringBuffer("");

    // Get the data location of the partner table
    PhysicalTableCG partnerKeyCG = (PhysicalTableCG)CodeGenUtil.getCodeGenClass(foreignKey.getPartnerUniqueKey().getTable());
    // The partner's location is written in upper case in the references clause. The result looks
    // like "ic create Foreign Key (A) references LIB.T on update Restrict on delete Restrict;".
    String dataLocation = partnerKeyCG.getDataLocation(request, false, true);

    // Generate the columns for the foreign key emitted
    String columns = request.makeColumnList(foreignKey.getKeyedColumns(), (request.getCurrentIndent() + "   "));

    // Put the statement together.
    sb.append(command).append(" ").append("Foreign Key (").append(columns).append(") references ")
      .append(dataLocation.toUpperCase()).append( " on update Restrict on delete Restrict").append(";");
        
    return sb.toString();
  } // createSingleFKey
  
  // ***********************************************
  // syncCIFKeys
  //
  // Add the foreign key recreate commands to a work table for syncCISetup
  //
  private void syncCIFKeys(CodegenRequest request, String modelWorkTable, List fKeyList) throws MdException {
    PhysicalTableCG partnerKeyCG;
    // Generate the command for each 
    int fKeyCount = fKeyList.size();

    // assign tableLocations as necessary
    for (int i=0; i<fKeyCount; i++) {
        ForeignKey foreignKey = (ForeignKey)fKeyList.get(i);
        partnerKeyCG = (PhysicalTableCG)CodeGenUtil.getCodeGenClass(foreignKey.getPartnerUniqueKey().getTable());
        partnerKeyCG.accessPath(request);
    } //for

    // This step runs once because of the stop statement and does not read the table row by row.
    // The modify statement makes the step update the existing model work table in place, so each
    // explicit output adds a foreign key row instead of replacing the table. Every row gets type
    // "foreign key".
    request.addSourceCode("data ").addSourceCode(modelWorkTable).addSourceCode("; \n")
           .indent()
           .addSourceCode("type = \"foreign key\";\n");
	
  for (int i=0; i<fKeyCount; i++) {

      ForeignKey foreignKey = (ForeignKey)fKeyList.get(i);
      // A double quote inside a SAS double-quoted literal is written as two quotes. Doubling keeps
      // the generated statement intact inside recreate="..."; for example, a"b becomes a""b.
      // recreate2 is set equal to recreate so these rows merge by the same key as the rows taken
      // from proc contents.
      request.addSourceCode("recreate =\"")
             .addSourceCode(createSingleFKey(request, foreignKey, IC_CREATE_COMMAND).replaceAll("\"", "\"\""))
             .addSourceCode("\"; \nrecreate2=recreate;\noutput;\n");
    }
	    
    request.addSourceCode("modify ").addSourceCode(modelWorkTable).addSourceCode("; \n");
    request.addSourceCode("stop;\n")
           .unIndent()
           .addSourceCode("run;\n\n");
  } // syncCIFKeys
  
    // ***********************************************
    // dropConstraints
    //
    // Generate code to drop all constraints of a given table.
    //
    public void dropConstraints(CodegenRequest request) throws MdException {

        // Check to see if there are any unique constraints, primary keys, or foreign keys
        // that have code generation
        List fKeyList = m_table.getForeignKeys();
        List uniqueList = m_table.getUniqueKeys();
        List notNullCols = getNotNullCols();

        // Is there work to do on this one?  (Check this before we proceed
        // since most physical tables will not have constraints to drop!)
        if (notNullCols.isEmpty() && fKeyList.isEmpty() && uniqueList.isEmpty()) {
            return;
        }

        // Now we know there are some constraints of some type we must drop or modify
        // so now we can get on with it...
        String dataLocation = getDataLocation(request, false, true);
        String libref = PhysicalTableCG.getLibref(dataLocation);
        String tableName = PhysicalTableCG.getTableName(dataLocation);

        // Generate source code for this script
        request.addSectionComment(bundle.getString("DBMSSTORE.DropConstraint.msg.notrans"));
        request.genPercentPutStatement(bundle.getString("DBMSSTORE.DropConstraint.note.sasmacro.notrans"));
        request.addSourceCode("proc datasets library=").addSourceCode(libref).addSourceCode(" nolist;\n");
        request.indent().addSourceCode("modify ").addSourceCode(tableName).addSourceCode(";\n").indent();
       
        // Simply delete all constraints...
        request.addSourceCode("ic delete _all_;\n");
        request.unIndent().unIndent();

        // Close things down...
        request.addSourceCode("quit;\n\n");
        request.genRCSetCall("&syserr");
    } // dropConstraints



    // ***********************************************
    // genDeleteAll
    //
    // This method generates a delete statement to delete all contents
    // of a table.
    //
    public void genDeleteAll(CodegenRequest request) throws MdException {
        // Need the table name as the context for the operation
        String dataLocation = getDataLocation(request);
        // A missing or empty table reference is rejected before any code is emitted. The delete
        // statement gets no semicolon here.
        if ( (dataLocation == null) || (dataLocation.length() == 0) ) {
            throw new CodegenException(bundle.getString("DBMSSTORE.NoTableReference.msg.txt"));
        }

        // Delete all rows from the table...
        request.addSourceCode("delete * from ").addSourceCode(dataLocation).addSourceCode(" \n");
    } // genDeleteAll


    // ***********************************************
    // genDeleteAll2
    //
    // This method generates a delete statement to delete all contents
    // of a table. <<a variant form of genDeleteAll>>
    //
    public void genDeleteAll2(CodegenRequest request) throws MdException {
        genDeleteAll(request);
    } // genDeleteAll2


    // ***********************************************
    // getTruncateSupport
    // 
    // Returns a value indicating whether the DBMS supports
    // Truncate operations (or something comparable)
    //
    public boolean getTruncateSupport() throws MdException {
        return false;
    } // getTruncateSupport


} // SAS
