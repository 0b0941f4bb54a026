package com.ralnoro.codegen;

import com.ralnoro.metadata.AssociationList;
import com.ralnoro.metadata.ClassifierMap;
import com.ralnoro.metadata.Column;
import com.ralnoro.metadata.Index;
import com.ralnoro.metadata.MdException;
import com.ralnoro.metadata.MdModelUtil;
import com.ralnoro.metadata.PhysicalTable;
import com.ralnoro.metadata.Property;
import com.ralnoro.metadata.SASLibrary;
import com.ralnoro.metadata.ServerComponent;
import com.ralnoro.metadata.TransformationStep;
import com.ralnoro.workspace.DBMSNamesUtil;
import com.ralnoro.workspace.PropertyHandler;
import com.ralnoro.workspace.TableLoaderOptions;
import com.ralnoro.workspace.WAdminResource;

/**
 * This class generates SAS code for loading tables with the SAS SPD Server engine (SPDS).
 * <P><B> Use Limitations and Assumptions </B></P>
 * <P>See the class documentation for
 * <CODE><A href="com/ralnoro/codegen/DBMSStore.html">DBMSStore</A></CODE>
 * for a list of use assumptions and limitations.</P>
 **/

public class SASSPDS extends SAS
{
   private static WAdminResource bundle=WAdminResource.getBundle(SASSPDS.class);

   private static final String APPEND_OPTION   = "APPEND";
   private static final String DEFAULT_LOADTIME = "_LOADTM";

   /**
    * Set in load from the table loader options. It decides whether remove rebuilds indexes itself.
    */
   private boolean recreateIndex;
   private boolean m_removeRows;
   /**
    * 0 means every index is created under one MODIFY statement. Set in load.
    */
   private Integer parallelGroup;


   public SASSPDS()
   {
      // Constraint generation is switched off, and createConstraints below emits nothing.
      super();

      // constraints are not generated for SPDS tables
      setConstraintSupport(false);
   }
   
   /**
    * Returns a plain SAS generator bound to the same metadata object, so base SAS code is
    * generated without the SPDS overrides in this class.
    */
   public SAS getSASInstance()
      {
      SAS s=new SAS();
      s.setMetadataClass(this.getMetadataClass());
      return s;
      }

   /**
    * This internal method generates code that updates the data in
    * a table in the SAS Data library.
    * See <A href="com/ralnoro/codegen/CodeGenerator.html#update(SASTable)" target="_top">CodeGenerator.update(SASTable)</A>
    *
    * @param request the CodegenRequest which contains inputs
    *  <BR>          to guide the code generation process
    * @throws <B><A href="com/ralnoro/codegen/CodegenException.html" target="_top">CodegenException</A>
    */
   public void update(CodegenRequest request)
                      throws MdException
   {
      request.addSectionComment(bundle.getString("DBMSSTORE.Update.msg.notrans"))
         .genPercentPutStatement(bundle.getString("DBMSSTORE.Update.note.sasmacro.notrans"))
         .addSourceCode("\n");

      String dataLocation  = getDataLocation(request);
      
      // The options end up on the base table of PROC APPEND. The FORCE option on the data side
      // lets the append proceed when the variables differ.
      StringBuffer dsopts=getDSOptions();
      // UNIQUESAVE=REP is the SPD Server option that makes an appended row replace an existing row
      // with the same unique key, so this PROC APPEND acts as an upsert. Because of this append
      // the buffer is never empty, so the options are always wrapped, e.g. " ( UNIQUESAVE=REP )"
      // when getDSOptions adds nothing.
      dsopts.append(" UNIQUESAVE=REP ");
      if (dsopts.length()>0)
         {
         dsopts.insert(0," (");
         dsopts.append(")");
         }

      request.genJobStatusUpdateBefore(m_table)
         .addSourceCode("proc append base = ")
         .addSourceCode(dataLocation)
         .addSourceCode(dsopts.toString())
         .addSourceCode("\n")
         .addSourceCode("   data = &etls_lastTable (&SYSOPT) force; \n")
         .addSourceCode("run; \n\n")
         .genRCSetCall("&syserr")
         .genJobStatusUpdateAfter(m_table);
   }

   /**
    * This internal method returns back a the string to replace
    * the database null value 'DBNULL'
    * in the expression list that corresponds to keyMap.
    *
    * @param   request the CodegenRequest which contains inputs
    *             to guide the code generation process
    * @param   keyMap the map representing the classifier
    * @return  the string representing the value to put into the
    *             expression list of the database insert for a
    *             null value
    * @throws  <B><A href="com/ralnoro/codegen/CodegenException.html" target="_top">MdException</A>
    */
   public String getDBNULL(CodegenRequest request,
                           ClassifierMap keyMap)
                           throws MdException
   {
      // SPDS loads use no null substitution, so callers always get an empty string.
      return("");
   }

   /**
    * This internal method loads the macro values if they exist for
    * this transformation into the source code
    * See <A href="com/ralnoro/codegen/CodeGenerator.html#load(com.ralnoro.metadata.DataJob,SourceTableCG,request)" target="_top">CodeGenerator.load(<SourceTableCG, SASTable>,request)</A>
    * This can be used to correctly handle special cases that occur during load such
    * as classifier value handling.
    * @param   request the CodegenRequest which contains inputs
    *                to guide the code generation process
    * @throws  MdException
    */
   public void loadMacroValues(CodegenRequest request)
      throws MdException
   {
      TransformationStep t = null;
      if (request.getCurrentTransformation() instanceof TransformationStep)
         t = (TransformationStep)request.getCurrentTransformation();
      request.addCommentLine(bundle.getString("SPDS.MacroOptions.comment.notrans"));
      PropertyHandler ph = new PropertyHandler(t,"MACROOPTIONS");
      AssociationList macroOptions = ph.getPropertyList();
      // When there is no property list, only the comment line above is emitted.
      if (macroOptions == null) return;
      Property curProperty = null;
      // All %local declarations are written before any %let, so every assignment lands in the
      // macro's local scope and not in a global of the same name. For example, a property X with
      // delimiter "=" and default value 1 produces "%local X;" and then "%let X=1;".
      for(int cnt=0; cnt < macroOptions.size(); cnt++) {
         curProperty = (Property)macroOptions.get(cnt);
         request.addSourceCode("%local ");
         request.addSourceCode(curProperty.getPropertyName());
         request.addSourceCode(";\n");
      }
      for(int cnt=0; cnt < macroOptions.size(); cnt++) {
         curProperty = (Property)macroOptions.get(cnt);
         request.addSourceCode("%let ");
         request.addSourceCode(curProperty.getPropertyName());
         request.addSourceCode(curProperty.getDelimiter());
         request.addSourceCode(curProperty.getDefaultValue());
         request.addSourceCode(";\n");
      }
   }


  /**
   * This method generates code to load data from
   * a given SourceTableCG object (empty or non-empty) into
   * the target SASTable object (empty or non-empty).  The loading strategy
   * used might be derived from the load strategy. This can be accessed
   * via the getLoadType method.
   *
   * @param   request the CodegenRequest which contains inputs
   *                to guide the code generation process
   *                (i.e. property lists, TLO, TDO, etc)
   * @param   keyMap a k,v pair that is used to defined what classifiers are
   *             are used in the join
   * @throws  MdException
   * @throws <B><A href="com/ralnoro/codegen/CodegenException.html" target="_top">CodegenException</A>
   */
   public void load(CodegenRequest request,
                    ClassifierMap keyMap)
                    throws MdException
   {
      // Column mapping is always done on this path.
      load(request, keyMap, true);
   }
   
   public void load(CodegenRequest request,
                   ClassifierMap keyMap,boolean doColumnMapping)
                   throws MdException
                   {                
         // 0. Setup
         // 1. Set database options
         // 2. If needed, create a view or intermediate table (using filter, etc)
         // 3. Delete the data from the target table if needed (upsert != true)
         // 4. Load data from the source objects into the target object
         //    Only set the source option if there is only one source. Set the target
         //    database options as well. Check for a cause of code generation failure
         //    due to more than 1 source and upsert != true
         // 5. Cleanup: view or table delete

      m_table = (PhysicalTable)this.getMetadataClass();
      m_classifierMap = keyMap;
      this.setNickname(request);

      boolean deleteTable       = false;
      boolean upsert            = false;

      m_TLO              = new TableLoaderOptions(m_classifierMap);
      String LoadType      = m_TLO.getLoadType();
      recreateIndex      = m_TLO.getRecreateIndex();
      boolean parallelIndex     = m_TLO.getParallelIndex();
      boolean truncate       = m_TLO.getTruncate();
      boolean remove        = m_TLO.getRemove();
      // An empty parallel group option means 0, which means no grouping. A non-numeric value
      // throws NumberFormatException.
      if(m_TLO.getParallelGroupOption().length()==0){
          parallelGroup=new Integer("0");
      } else {
          parallelGroup=new Integer(m_TLO.getParallelGroupOption());
      }
      // Indexes are built in parallel only when they are also being recreated.
      boolean parallel      = (parallelIndex && recreateIndex);

      // The status globals start at -1 and etls_lastTable starts at the current SYSLAST, before
      // the loader macro is defined.
      request.addSourceCode("%global etls_tableExist;\n")
             .addSourceCode("%global etls_numIndex;\n")
             .addSourceCode("%global etls_lastTable;\n")
             .addSourceCode("%let etls_tableExist = -1; \n")
             .addSourceCode("%let etls_numIndex = -1; \n")
             .addSourceCode("%let etls_lastTable = &SYSLAST; \n\n");

      // 0. throw the configuration exception so that the user can fix the TL technique
      if ((!LoadType.equalsIgnoreCase("Update"))&&
          (!LoadType.equalsIgnoreCase("Append")) &&
          (!LoadType.equalsIgnoreCase("Refresh")))
         {
            throw new CodegenException(bundle.messageString("DBMSSTORE.BadLoadTechnique.msg.txt",LoadType));
         }
      //
      // 1. Set database options
      //
      try
         {
         // When the system options fail, generation goes on without them.
         request.genAdditionalSystemOptions(keyMap);
         }
      catch (Exception e) {/* errors from the system options are ignored */ ;}

      request.addSectionComment(bundle.getString("DBMSSTORE.DefineMacro.msg.notrans"))
             .addSourceCode("%macro etls_loader;\n\n")
             .indent();

      // extra macro variable code need to be before everything else.
      this.loadMacroValues(request);

     // 2. If needed, create a view or intermediate table (using filter, etc)
      //    This is done to set a loadtime column or to read from multiple sources
      //    when they are appended.

      AssociationList sources = keyMap.getClassifierSources();
      int numClassifItems = sources.size();
      
     boolean     isAppend = m_TLO.stringToBoolean(m_TLO.getSpecificOptionValue(APPEND_OPTION));
     // Several sources can only be loaded when the APPEND option is set, so past this check
     // numClassifItems > 1 always means isAppend.
     if(numClassifItems > 1 && !isAppend)
     {
     	//Multiple inputs not configured to append
     	throw new CodegenException(bundle.getString("DBMSSTORE.MultipleInputs.msg.txt"));
     }
      String sysOpt = "";
      // Source options reach SYSOPT only when there is exactly one source. With zero or several
      // sources, SYSOPT is empty. %nrquote keeps special characters in the options from being
      // resolved.
      if (numClassifItems == 1)
         {
         sysOpt = request.getSourceTableCG(keyMap).getSourceTableOptions(false);
         if (sysOpt.length()>0)
            {
            request.addSourceCode("%let SYSOPT = %nrquote(")
            .addSourceCode(sysOpt)
            .addSourceCode(");\n\n");
            }    
         else
            request.addSourceCode("%let SYSOPT = ;\n\n");
         }
      else
         {
         request.addSourceCode("%let SYSOPT = ;\n\n");
         }

      String CASE_CODE = request.getGlobalData("Case");
      String SPECIAL_CHARACTER_CODE = request.getGlobalData("SpecChar");

      // check for LoadTime column
      AssociationList cols = m_table.getColumns();
      boolean hasLoadTime       = false;
      String loadTimeColumnName   = m_TLO.getSpecificOptionValue("LoadTime");
      boolean userSetLoadTimeColumn   = true;

      // A blank LoadTime option falls back to _LOADTM. The table may then lack that column without
      // error, because only a column the user named must exist (checked below).
      if(loadTimeColumnName.trim().equals(""))
         {
         loadTimeColumnName = DEFAULT_LOADTIME;
         userSetLoadTimeColumn = false;
         }
     
      // The first column whose name matches is used. The match is exact when the Case global is
      // "Y" and case-insensitive otherwise. The column must be numeric ("N").
      for(int i=0; i<cols.size(); i++){
         Column col = (Column)cols.get(i);
         String SASColname = col.getSASColumnName();
         if (CASE_CODE.equals("Y"))
            {
            if (SASColname.equals(loadTimeColumnName))
               {
               if(!col.getSASColumnType().equalsIgnoreCase("N"))
                  {
                  throw new CodegenException(bundle.messageString("DBMSSTORE.InvalidColumnType.msg.txt",loadTimeColumnName));
                  }
               hasLoadTime=true;
               break;
               }
            }
         else
            {
            if (SASColname.equalsIgnoreCase(loadTimeColumnName))
               {
               if(!col.getSASColumnType().equalsIgnoreCase("N"))
                  {
                  throw new CodegenException(bundle.messageString("DBMSSTORE.InvalidColumnType.msg.txt",loadTimeColumnName));
                  }
               hasLoadTime=true;
               break;
               }
            }
         }
        
      // lets make sure that if the user has set the loadtime field in the TL UI, there
      // is a loadTimeColumnName on the table. Hit the user with something here, instead
      // of just ignoring the request. if no column and the user hasn't set the property than
      // everything is ok.
      if ((!hasLoadTime) && (userSetLoadTimeColumn))
          {
          throw new CodegenException(bundle.messageString("DBMSSTORE.InvalidColumnName.msg.txt",loadTimeColumnName));
          }



     // A work view is built when a load-time column must be set on at least one source, or when
     // several sources are appended.
     if (      (  numClassifItems > 0 &&  hasLoadTime   )  ||           (numClassifItems > 1&&    isAppend  )    )
     {

       if(hasLoadTime){
         request .addSectionComment(bundle.getString("DBMSSTORE.SetLoadTime.msg.notrans"));
        } 
      
         ///create a view in the work library here
         String viewName = request.getUniqueWorkTableName();
         request.genTableDelete(viewName)
         .addSourceCode("data work.")
         .addSourceCode(viewName)
         .addSourceCode(" / view=work.")
         .addSourceCode(viewName)
         .addSourceCode(";\n").indent()
         .addSourceCode("set ");
          
        if (numClassifItems == 1)
         {
          request.addSourceCode("&SYSLAST (&SYSOPT)");
         }
         else if(isAppend)
         {
          // Listing several data locations in one SET statement concatenates the sources, which is
          // how multiple inputs are appended into one view.
          for(int i=0; i<numClassifItems; i++)
          {
          PhysicalTable t = (PhysicalTable)sources.get(i);
          PhysicalTableCG dTableCG = (PhysicalTableCG)CodeGenUtil.getCodeGenClass(t);
          String pathName = dTableCG.getDataLocation(request);
          
          request.addSourceCode(  pathName+"\n    "   );
          }   
         }  
         
        request.addSourceCode(";\n");
        ///set the time field here.
          
         if(hasLoadTime){
          // The name is quoted when names are case sensitive or may hold special characters.
          if (CASE_CODE.equals("Y") || SPECIAL_CHARACTER_CODE.equals("Y"))
                  loadTimeColumnName   = DBMSNamesUtil.getQuotedString(loadTimeColumnName, false);
        
           // SYSDATE9 and SYSTIME hold the time the SAS session started, so every row loaded in a
           // run gets the same load-time value. The NOTE is written only for the first row.
           request.addSourceCode("\n")
            .addSourceCode(loadTimeColumnName)
            .addSourceCode(" = input(\"&SYSDATE9 &SYSTIME\",DATETIME20.);\n\n")
            .addSourceCode(       "if _n_ eq 1 then \n")             .indent()  
            .addSourceCode("put 'NOTE: ")
            .addSourceCode(bundle.getString("DBMSSTORE.LoadtimeNote.msg.notrans"))
            .addSourceCode(" ' ")
            .addSourceCode(loadTimeColumnName)
            .addSourceCode(" datetime20.;\n")  .unIndent();     
      }         
      // From here on SYSLAST and etls_lastTable name the work view, so the append or update step
      // reads the view and not the raw source.
      request.unIndent().addSourceCode("run;\n\n")
         .genRCSetCall("&syserr")
         .addSourceCode("%let SYSLAST = work.")
         .addSourceCode(viewName)
         .addSourceCode( ";\n");
     
     request.addSourceCode("%let etls_lastTable = &SYSLAST; \n");
         
     // The source options were already applied inside the view's SET statement, so SYSOPT is
     // cleared to keep the later load step from applying them a second time.
     if(sysOpt.length()>0)
         request.addSourceCode("%let SYSOPT = ;\n\n");
     else
         request.addSourceCode("\n");
    }
     
      // check whether the target table exists
      this.exist(request);

      boolean appendMode = false;
      // Update becomes an upsert, Append keeps the existing rows, and any other accepted type
      // (Refresh) empties or replaces the table first.
      if (LoadType.equalsIgnoreCase("Update"))
      {
         upsert = true;
      }
      else if (LoadType.equalsIgnoreCase("Append"))
         {
         appendMode = true;
         }
      else
         {
         deleteTable = true;
         }

      // refresh: replace the contents of the table
      if(deleteTable)
         {
         if(truncate||remove)
            {
            this.create(request);

            // When indexes are not recreated, indexes are built only for a table that did not
            // exist before the job. Otherwise existing indexes are dropped before the table is
            // emptied and rebuilt afterwards.
            if(!recreateIndex){
               this.createIndexes(request,true,true,parallelGroup);
            }else{
               //delete the table indexes
               request.addSourceCode( "%if (&etls_tableExist gt 0) ")
               .addSourceCode("%then \n")
               .addSourceCode("%do;  ")
               .indent();
               // The plain SAS generator for the same metadata object writes the index drop code.
               this.getSASInstance().dropIndexes(request);
               request.unIndent().addSourceCode("%end;  \n\n");
            }
            
            request.addSourceCode( "%if (&etls_tableExist gt 0) %then \n")
            .addSourceCode("%do;  ")
            .addCommentLine(bundle.getString("DBMSSTORE.TableExists.msg.notrans"))
            .addSourceCode("\n")
            .indent();
   
            // When both truncate and remove are requested, truncate wins.
            if (truncate)
               {
               // truncate the table
               this.truncate(request,keyMap);                        
               }
            else // remove
               {
               // remove the rows
               this.remove(request,false);
               }      
            genCodeConditionCheck(request, "Condition8");
             
            request.unIndent().addSourceCode("%end;  ")
            .addCommentLine(bundle.getString("DBMSSTORE.TableExists.msg.notrans"))
            .addSourceCode("\n");

            // recreate indexes
            if(recreateIndex){
               // Indexes are rebuilt before the append below, so they exist on the empty
               // table while rows are loaded.
               this.createIndexes(request,parallel,false,parallelGroup);
            }
            }
         else  // drop
            {
            this.drop(request);
            genCodeConditionCheck(request, "Condition6");

            this.create(request);

            this.createIndexes(request,parallel,false,parallelGroup);
            }
         // 4. Load data from the source objects into the target object
         if (doColumnMapping)
            {
            this.columnMapping(request);
            }
         this.append(request);
         genCodeConditionCheck(request, "Condition4");
         }
      else
         {
         this.create(request);

         // Append and Update use the same index rule as Refresh. Here the drop and the rebuild
         // both happen before any rows are loaded.
         if(!recreateIndex){
            this.createIndexes(request,true,true,parallelGroup);
         }else{
            //delete the table indexes
            request.addSourceCode( "%if (&etls_tableExist gt 0) ")
            .addSourceCode("%then \n")
            .addSourceCode("%do;  ");
            this.getSASInstance().dropIndexes(request);
            request.addSourceCode("%end;  \n\n");
            this.createIndexes(request,parallel,false,parallelGroup);                  
         }

         // 4. Load data from the source objects into the target object
         if (!upsert)
            {
            if (doColumnMapping)
               {
               this.columnMapping(request);
               }
            this.append(request);
            genCodeConditionCheck(request, "Condition4");
            }
         else
            {
            // UPSERT ONLY
            this.update(request);
            genCodeConditionCheck(request, "Condition4");
            }
         }

      // 5. Cleanup: view or table delete
      if (m_mapFlag)
         {
         request
         .genTableDelete("work.mapped");
         }
      
      // The macro is closed and invoked at once, so the condition checks below are generated
      // outside it.
      request.unIndent().addSourceCode("%mend etls_loader;\n")
         .addSourceCode("%etls_loader;\n\n");

      genCodeConditionCheck(request, "Condition1");
      genCodeConditionCheck(request, "Condition2");
      genCodeConditionCheck(request, "Condition3");
   }

/**
* This internal method generates code to create the indexes
* used by the SASTable in the SAS Data library.
*
* See <A href="com.ralnoro.codegen.CodeGenerator.html#createIndexes(SASTable)" target="CodeGen">CodeGenerator.createIndexes(SASTable)</A>
* for more details.
*
* @param request the CodegenRequest which contains inputs
*      to guide the code generation process
*
* @throws <B><A href="com/ralnoro/codegen/CodegenException.html" target="_top">CodegenException</A>
**/
   public void createIndexes(CodegenRequest request,boolean parallel,boolean newTable,Integer groupSize)
                             throws MdException
   {
      //Iterate thru the indexes and create the SQL
      AssociationList indices = m_table.getIndexes();
      int indexCount = indices.size();
      int nextGroupCount=0;
      boolean singleGroup = false;
      // A table with no indexes gets no index code at all.
      if(indexCount <= 0)
         {
         return;
         }
      //add comment


    if( newTable){
      request.addSectionComment(bundle.getString("SPDS.CreateIndexTableNonexistent.note.notrans"));
    }
    
    if(parallel)
    {
     request.addSectionComment(bundle.getString("SPDS.CreateParallelIndex.msg.notrans"));
    }
    else{
        request.addSectionComment(bundle.getString("SPDS.CreateIndex.msg.notrans"));
    }
    
    // For a new-table call the code runs only when etls_tableExist is 0, that is, when the target
    // did not exist before the job.
    if(newTable == true)
    {
      ///put under if tableExists block. 
        request.addSourceCode( "%if (&etls_tableExist eq 0) %then \n")
         .addSourceCode("%do;  ");
        request.addCommentLine(bundle.getString("SPDS.NewIndexTableNoneistent.msg.notrans"))
        .addSourceCode("\n")
        .indent();
    }
    else {
      if( !m_removeRows){
        request .addCommentLine(bundle.getString("SPDS.RecreateIndex.msg.notrans") )  
        .addSourceCode("\n")
        .indent();
      }
    }
    
    
if( parallel ){
    request.genPercentPutStatement(
                           bundle.getString("SPDS.CreateParallelIndex.note.sasmacro.notrans") );
}
else{
    request.genPercentPutStatement(
                       bundle.getString("SPDS.CreateIndex.note.sasmacro.notrans") );
}   

    // grab the data location
    String dataLocation = getDataLocation(request,false,true);
    String lib=PhysicalTableCG.getLibref(dataLocation);
    String shortTableName=PhysicalTableCG.getTableName(dataLocation);
    String MODIFY_Statement = "";
   // ASYNCINDEX=YES asks SPD Server to build the indexes of one MODIFY in parallel.
   if(parallel){
      MODIFY_Statement = "modify " + shortTableName + " (asyncindex=YES); \n";
   } else {
         MODIFY_Statement = "modify " + shortTableName + " ; \n";
   }
    request.addSourceCode ("proc datasets lib = "+lib+" nolist; \n" );
    request.addSourceCode ( MODIFY_Statement);
   //when groupSize equals 0,then need not do grouping with specifing how many indexes to do in parallel,
   singleGroup = true;
    if(groupSize.intValue() == 0  ){
        singleGroup = false;
     }
    // With parallel creation and a nonzero group size, a new MODIFY statement starts every
    // groupSize indexes. For 5 indexes and a group size of 2 the output is MODIFY, idx1, idx2,
    // MODIFY, idx3, idx4, MODIFY, idx5. A group size of 0, or serial creation, puts every index
    // under the single MODIFY above.
    for( int i=0; i<indices.size(); i++)
            {
         if (parallel && singleGroup ){
            //write modify statement at the start of each group
            if( nextGroupCount == groupSize.intValue()){
               request.addSourceCode(MODIFY_Statement);            
               nextGroupCount=0;
            }
            nextGroupCount = nextGroupCount + 1;
          }
            
            Index index = (Index)indices.elementAt(i);
            String indexname = getIndexName(request, index);

            // grab the columns associated with an index
            AssociationList columns = index.getColumns();
            String columnList = "";
            // A single-column index must have the same name as its column, otherwise generation
            // stops. A composite index is written as "name = (col1 col2)" and must have at least
            // one column.
            if(columns.size() == 1)
               {
               // implement naming convention of singledigit index = columnName
               Column c = (Column)columns.elementAt(0);
               String columnname = getIndexColumnName(request,c);
            
               if (!columnname.equals(indexname))
                  {
                  throw new CodegenException(bundle.messageString("DBMSSTORE.IndexNoMatch.msg.txt", indexname,columnname));
                  }
               // add index code
                  request.addSourceCode("   index create " + indexname + " ");
               }
            else // more than one index element
               {
               if (columns.size() > 0 )
                  {
                  // addcode
                  // index create Date  = (Year Month);
                  request.addSourceCode("   index create " + indexname + " = ");
                  columnList = request.makeColumnList(columns, " ");
                  request.addSourceCode("(" + columnList + ")");
                        }
                     else
                  {
                  throw new CodegenException(bundle.getString("DBMSSTORE.NoColumnsOnIndex.msg.txt"));
                     }
               }
               StringBuffer options = new StringBuffer("");
               if (index.getIsUnique() != 0) options.append(" unique ");

//         for NO_MISS_VALUES
         if (index.getIsNoMiss() != 0) options.append(" nomiss ");

         // write any options
         if (options.length() > 1)
            {
            request.addSourceCode("/"+options.toString());
            }
      request.addSourceCode(";\n");
            }
            request.addSourceCode("quit; \n\n")
               .genRCSetCall("&syserr").unIndent();

      if(newTable == true)
      {
         request.addSourceCode("%end;  ")
            .addCommentLine(bundle.getString("DBMSSTORE.NewIndex.msg.notrans"))
            .addSourceCode("\n");
      }
   }

/**
 * This internal method generates code to delete all the contents of a 
 * SASTable from the SAS Data library.
 *
 * @param request the CodegenRequest which contains inputs
 *      to guide the code generation process
 * @param stronglyTyped true if this method is explicitly called from the delete methods
 *
 * @throws <B><A href="com/ralnoro/codegen/CodegenException.html" target="_top">CodegenException</A>
 **/
   public void deleteAllRows(CodegenRequest request,
                             boolean stronglyTyped )
                             throws MdException
   {
      // this method gets called from delete and deleteNoColumns methods
      // delegate this call to the truncate method
      truncate(request);
   }

   /**
* This method generates DBMS code to truncate the contents of an
* entire DBMS table (removes all rows from the table).
* This method is used to remove the necessity of having to do a full
* delete of an entire DBMS table.
*
* @param   request - the CodegenRequest which contains inputs
*    to guide the code generation process
* @throws  MdException
*/
   public void truncate(CodegenRequest request)
                        throws MdException
   {
      // get the table information from the metadata and check the
      // server version to decide whether truncate is supported

      m_table = (PhysicalTable)this.getMetadataClass();
      // The version comes from the first deployed component of the table's package.
      ServerComponent currentDeployment  = (ServerComponent)m_table.getTablePackage().getDeployedComponents().get(0);
                     
      boolean truncateSupported = false;
      int major, minor;
      major = currentDeployment.getMajor();
      minor = currentDeployment.getMinor();

      // The truncate statement is used from version 4.3 on. For example, 4.3 and 5.0 qualify and
      // 4.2 falls back to removing rows with a DATA step.
      if (major > 4 || (major == 4 && minor >= 3))
         {
            truncateSupported = true;
         }

      // put truncation macro, library information and put the truncation code
      String SMajor = String.valueOf(major);
      String SMinor = String.valueOf(minor);
      if (truncateSupported)
         {
         request.addSectionComment(bundle.getString("SPDS.Truncate.msg.notrans"))
                .genPercentPutStatement(bundle.messageString("SPDS.Truncate.note.sasmacro.notrans", SMajor, SMinor))
                .addSourceCode("\n");
         request.addSourceCode("proc spdo lib=");
         request.addSourceCode(this.getDataLocationLibRef(request) + ";\n");
         // The dataset name comes from this generator's data location, while SPDO takes only the
         // libref.
         String datasetName = PhysicalTableCG.getTableName(getDataLocation(request));
         request.addSourceCode("   truncate " + datasetName);
         request.addSourceCode(";\n");
         request.addSourceCode("quit;\n");
         request.genRCSetCall("&sqlrc");
         }
      else
         {
         request.addSectionComment(bundle.getString("SPDS.TruncateRemove.msg.notrans"));                
         request.genPercentPutStatement(bundle.messageString("SPDS.TruncateRemove.note.sasmacro.notrans", SMajor, SMinor))
                .addSourceCode("\n");
         // true skips remove's own section comment, because the fallback comment was already
         // written above.
         this.remove(request,true);
         }


   }


   /**
* This method generates DBMS code to truncate the contents of an
* entire DBMS table (removes all rows from the table).
* This method is used to remove the necessity of having to do a full
* delete of an entire DBMS table.
*
* @param   request - the CodegenRequest which contains inputs
*    to guide the code generation process
* @throws  MdException
*/
   public void truncate(CodegenRequest request,ClassifierMap map)
                        throws MdException
   {
      // get the target table from the map and check the
      // server version to decide whether truncate is supported

      PhysicalTable t = (PhysicalTable)map.getClassifierTargets().get(0);
      
      // The version is read from the first deployed component of the map's first target table, but
      // the truncated dataset still comes from this generator's data location.
      ServerComponent currentDeployment  = (ServerComponent)t.getTablePackage().getDeployedComponents().get(0);
                     
      boolean truncateSupported = false;
      int major, minor;
      major = currentDeployment.getMajor();
      minor = currentDeployment.getMinor();

      if (major > 4 || (major == 4 && minor >= 3))
         {
            truncateSupported = true;
         }

      // put truncation macro, library information and put the truncation code
      String SMajor = String.valueOf(major);
      String SMinor = String.valueOf(minor);
      if (truncateSupported)
         {
         request.addSectionComment(bundle.getString("SPDS.Truncate.msg.notrans"))
                .genPercentPutStatement(bundle.messageString("SPDS.Truncate.note.sasmacro.notrans", SMajor, SMinor))
                .addSourceCode("\n");
         request.addSourceCode("proc spdo lib=");
         request.addSourceCode(this.getDataLocationLibRef(request) + ";\n");
         String datasetName = PhysicalTableCG.getTableName(getDataLocation(request));
         request.addSourceCode("   truncate " + datasetName);
         request.addSourceCode(";\n");
         request.addSourceCode("quit;\n");
         request.genRCSetCall("&sqlrc");
         }
      else
         {
         request.addSectionComment(bundle.getString("SPDS.TruncateRemove.msg.notrans"));                
         request.genPercentPutStatement(bundle.messageString("SPDS.TruncateRemove.note.sasmacro.notrans", SMajor, SMinor))
                .addSourceCode("\n");
         this.remove(request,true);
         }


   }
   /**
    * Utility method that returns whether the server version of the
    * target table supports truncate.
    */
   public boolean getTruncateSupport()
                        throws MdException
   {
      // get the table information from the metadata and check the
      // server version

      m_table = (PhysicalTable)this.getMetadataClass();
      ServerComponent currentDeployment  = (ServerComponent)m_table.getTablePackage().getDeployedComponents().get(0);
                     
      boolean truncateSupported = false;
      int major, minor;
      major = currentDeployment.getMajor();
      minor = currentDeployment.getMinor();

      if (major > 4 || (major == 4 && minor >= 3))
         {
            truncateSupported = true;
         }

      // Same version rule as truncate. As a side effect, m_table is set from the metadata class.
      return truncateSupported;
   }
   public void createConstraints(CodegenRequest request)
      throws MdException
   {
      // constraints are not generated for SPDS tables
   }

/**
* This method generates code that removes all rows from a 
* SAS library table.
*
* See <A href="com/ralnoro/codegen/CodeGenerator.html#remove(SASTable,D5CodegenRequest)" target="_top">CodeGenerator.remove(SASTable, D5CodegenRequest)</A>
*
* @param   request the CodegenRequest which contains inputs
*    to guide the code generation process
* @param   skipInitialization (set by the delete and truncate methods)
* @throws  MdException
*/
   public void remove(CodegenRequest request,
                      boolean skipInitialization )
                      throws MdException
   {
      
      
      if (!skipInitialization)
         {
         request.addSectionComment(bundle.getString("SPDS.Remove.msg.notrans"))
                .genPercentPutStatement(bundle.getString("SPDS.Remove.note.sasmacro.notrans"))
                .addSourceCode("\n");
         }

         
      String dataLocation = getDataLocation(request);
      request.addCommentLine(
                             bundle.getString("DBMSSTORE.Truncate.PhysicallyDeleteRecords.msg.notrans"))
     .addSourceCode("data " + dataLocation + "; \n")
     .indent()
     .addSourceCode("set " + dataLocation + "; \n")
     .addSourceCode("stop; \n")
     .unIndent()
           .addSourceCode("run; \n\n")
           .genRCSetCall("&syserr");
           // Rewriting a table with a DATA step drops its indexes, so when they are not rebuilt
           // later in the load they are created again here. m_removeRows makes createIndexes skip
           // its recreate comment and indent, and nothing in this class sets it back to false.
           if(!recreateIndex){
             m_removeRows=true;
             this.createIndexes(request,true,false,parallelGroup);
           }                      
}

   /**
    *    This method generates code to connect to a DBMS server.
    *
    * @param request - the CodegenRequest which contains inputs
    *    to guide the code generation process
    * @throws CodegenException
    */
   public void genConnect(CodegenRequest request)
   {

      String connectionOptions = "";
      String prefix = "";

     try
     {
         // A metadata failure is reported as a CodegenException carrying the original message. The
         // nickname is checked only after the options are read.
         connectionOptions = MdModelUtil.getConnectionOptions(getBestDeployment(request).getLibrary());
     }
     catch (MdException e)
     {
         throw new CodegenException(bundle.messageString("DBMSSTORE.NoConnectionInfo.msg.txt",e.getMessage()));
     }

     if (m_Nick == null)
     {
        throw new CodegenException(bundle.getString("DBMSSTORE.NoLibraryEngine.msg.txt"));
     }

      // generate the connect statement
      request.addSourceCode("connect to " + m_Nick + "\n")
             .addSourceCode("( \n")
             .indent();
      // With no connection options, the parentheses are written empty.
      if(connectionOptions.length() > 0)
         {
         request.addSourceCode(connectionOptions + "\n");
         }
      request.unIndent()
             .addSourceCode("); \n\n");
      
         }

   /**
    * This method generates code to disconnect from a DBMS server.
    *
    * @param request - the CodegenRequest which contains inputs
    * to guide the code generation process
    * @throws CodegenException
    */
   public void genDisconnect(CodegenRequest request)
   {
       if (m_Nick == null)
       {
       throw new CodegenException(bundle.getString("DBMSSTORE.NoLibraryEngine.msg.txt"));
       }

       // generate the disconnect statement
       request.addSourceCode("disconnect from " + m_Nick + "; \n\n");      
   }

   /**
    * This code generates the <B>execute</B> statement
    * for passthrough SQL.
    *
    * @param request  The current codegen request object
    * @param NestingID - nesting ID to make the code look good
    * @throws CodegenException
    */
   public void genExecuteBegin(CodegenRequest request,String NestingID)
   {
      // The indent opened here is closed by genExecuteEnd, so the two must be called in pairs.
      request.addSourceCode(NestingID+"execute \n")
             .addSourceCode(NestingID+"( \n")
             .indent();
   }

   /**
    * This code generates the close paren for the<B>execute</B>
    * statement and includes the nickname assignment to which
    * statement to the deployment server for passthrough SQL.
    *
    * @param request  The current codegen request object
    * @param NestingID - nesting ID to make the code look good
    * @throws CodegenException
    */
   public void genExecuteEnd(CodegenRequest request,String NestingID)
   {
      // close the execute paren
      if (m_Nick== null)
      {
      throw new CodegenException(bundle.getString("DBMSSTORE.NoLibraryEngine.msg.txt"));
      }
      
      // execute (select ...) by rdmbs;
       request.unIndent()
              .addSourceCode(NestingID+") by "+m_Nick+"; \n\n");
   }

   /**
    * This method generates code to start a <b>SELECT</B> * from the 
    *    <B>CONNECTION TO </B> construct.
    *    This construct is used with the SPDS engine.
    *
    * @param request - the CodegenRequest which contains inputs
    *    to guide the code generation process
    * @throws CodegenException
    */
   public void genBeginSelectAllFromConnect(CodegenRequest request)
   {
      if (m_Nick == null)
      {
       throw new CodegenException(bundle.getString("DBMSSTORE.NoLibraryEngine.msg.txt"));
      }

      // An empty nickname writes no code here, and genEndSelectAllFromConnect writes none either,
      // so the parentheses stay balanced.
      if(m_Nick.length() > 0 )
         {
            request.addSourceCode("select * from connection to ")
            .addSourceCode( m_Nick )
            .addSourceCode("\n(\n")
            .indent();
         }
   }

   /**
    * This method generates code to end a <B>SELECT</B> * from the 
    *     <B>CONNECTION TO </B>
    *    construct used with SPDS engine.
    *
    * @param request  the CodegenRequest which contains inputs
    *                   to guide the code generation process
    * @throws CodegenException
    */
   public void genEndSelectAllFromConnect(CodegenRequest request)
   {
       if (m_Nick == null)
       {
        throw new CodegenException(bundle.getString("DBMSSTORE.NoLibraryEngine.msg.txt"));
       }

      if(m_Nick.length() > 0 )
         {
            request.addSourceCode("\n").unIndent()
            .addSourceCode( ");\n");
         }
   }


   /**
    * Pass-through SQL is supported.
    */
   public boolean getPassThroughSupport()
   {
     return true;
   }

   /**
    * This method is used to fetch the schema name, which is the libref of the
    * library of the best deployment.
    * @throws MdException
    * <p>
    * <a href="com/ralnoro/codegen/SQLEngineType.html#getSchemaName(Domain)" target="_top">
    * SQLEngineType.getSchemaName(Domain)</a></p>
    */
   protected String getSchemaName(CodegenRequest request, boolean remote) throws MdException 
   {        
       // Get the library.
       SASLibrary library = this.getBestDeployment(request).getLibrary();
       // A library with no deployment libref gives an empty schema name. The remote flag is not
       // used.
       String schemaName = "";
       // Get the libref of the library.        
       if(library!=null)
           schemaName = library.getLibref().trim();         
       return schemaName;
   }
}
