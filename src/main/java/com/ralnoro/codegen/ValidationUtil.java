package com.ralnoro.codegen;

import com.ralnoro.metadata.AssociationList;
import com.ralnoro.metadata.ClassifierMap;
import com.ralnoro.metadata.DataTable;
import com.ralnoro.metadata.Event;
import com.ralnoro.metadata.MdException;
import com.ralnoro.metadata.Property;
import com.ralnoro.metadata.PropertySet;
import com.ralnoro.metadata.TransformationStep;
import com.ralnoro.workspace.WAdminResource;

import java.util.List;

/**
 * Static helpers that emit SAS source for status handling into a CodegenRequest: exception
 * capture, the makeReport and abortJob macros, error-table updates and automatic column mapping.
 */
public class ValidationUtil
{
  /**
   * All comment, title and label text in the generated code comes from this bundle, so the keys
   * used below must exist in it.
   */
  private static WAdminResource bundle = WAdminResource.getBundle(ValidationUtil.class);

  public static final String EMAILREPORT = "EmailReport";

  public static final String SAVEREPORT = "SaveReport";

  public static final String SAVETABLE = "SaveTable";

  public static final String NOREPORT = "NoReport";

  public static final String ERROR_TABLE_OPTION = "ErrorTable";

  public static final String WORK_ERROR_TABLE = "work.etls_Errors";

  public static final String WORK_EXCEPTIONS_TABLE = "work.etls_Exceptions";

  public static final String WORK_DUPS_TABLE = "work.etls_Dups";

  public static final String WORK_SOURCE_TABLE = "work.etls_Source";

  public static final String WORK_FMT_TABLE = "work.etls_fmtData";

  /**
   * Private constructor for this class. It is not to be used since all the methods
   * are static.
   */
  private ValidationUtil()
  {
  }

  /**
   * Generate the abortJob macro. The abortJob macro will call
   * abort, if a job abort condition is detected, static or runtime.
   *
   * %macro abortJob;
   * %if (&m_abort eq 1) %then
   * %do;
   * %makeReport;
   * ...
   * %end;
   * %mend abortJob;
   *
   * @param request  - codegen request
   * @param hasAbort - indicates if job abort is enabled
   */
  public static void genAbortJobMacro(CodegenRequest request,
      boolean hasAbort)
  {
    if (hasAbort)
    {
      // Defines the macro only; it does nothing until %abortJob is called. %makeReport inside it
      // is defined by genMakeReportMacro, and m_abort is set by the eof block of
      // genExceptionHandling.
      request.addCommentLine(bundle.getString("ValidationUtil.AbortJob.comment.txt")).
          addSourceCode("%macro abortJob; \n\n").
          indent().
          addSourceCode("%if (&m_abort eq 1) %then \n").
          addSourceCode("%do; \n").
          indent().
          addSourceCode("%makeReport; \n\n").
          addSourceCode(CodegenRequest.makeAbortJobCode("8000")).
          unIndent().
          addSourceCode("%end;\n\n").
          unIndent().
          addSourceCode("%mend abortJob; \n\n");
    } // end if
  } // end method genAbortJobMacro(CodegenRequest, boolean)

  /**
   * Generate the inline job abort check, which aborts the job
   * if a job abort condition is detected, static or runtime.
   *
   * %if (&m_abort eq 1) %then
   * %do;
   * %makeReport;
   * ...
   * %end;
   *
   * @param request  - codegen request
   * @param hasAbort - indicates if job abort is enabled
   */
  public static void genAbortJob(CodegenRequest request,
                                 boolean hasAbort)
  {
    if (hasAbort)
    {
      // Inline form of genAbortJobMacro: the same test and abort code "8000", plus an ERROR: line
      // written to the log before the abort.
      request.addCommentLine(bundle.getString("ValidationUtil.AbortJob.comment.txt")).
          addSourceCode("%if (&m_abort eq 1) %then \n").
          addSourceCode("%do; \n").
          indent().
          addSourceCode("%makeReport; \n\n").
          genPercentPutStatement(bundle.getString("ValidationUtil.Abort.comment.sasmacro.notrans"), "ERROR:").
          genAbortJob("8000").
          unIndent().
          addSourceCode("%end;\n\n");
    } // end if
  } // end method genAbortJob(CodegenRequest, boolean)

  /**
   * This method generates a data step that sets the DATETIME, DATE or TIME
   * macro variable from the run time, when the source table name refers to
   * one of them, for example &targetlib.SOURCE_&date;
   *
   * @param request           - codegen request
   * @param sourceTableOut    - the table name
   * @param isExternalMacro   - boolean denoting if this is macro execution
   */
  public static void setupErrorTable(CodegenRequest request,
                                     String sourceTableOut,
                                     boolean isExternalMacro)
  {
    // An empty name means no table was given, so no data step is generated.
    if (sourceTableOut.length() == 0) return;
    // Only macro execution with a macro reference in the name needs the date or time variables
    // resolved at run time. Otherwise the name is used as given.
    if ((isExternalMacro) && (sourceTableOut.indexOf("&") >= 0))
    {
      request.addCommentLine(bundle.getString("ValidationUtil.ETLSource.comment.txt")).
          addSourceCode("data _null_;\n").
          indent();
      // &DATETIME must be tested before &DATE, since "&DATETIME" also contains "&DATE". Only the
      // first match in this chain is set.
      if (sourceTableOut.toUpperCase().indexOf("&DATETIME") >= 0)
      {
        // Colons are turned into underscores so the value can be part of a SAS table name. The
        // time test below does the same.
        request.addSourceCode("call symput(\"DATETIME\", translate(put(&runTime, datetime13.), \"_\", \":\")); \n");
      } // end if
      else if (sourceTableOut.toUpperCase().indexOf("&DATE") >= 0)
      {
        request.addSourceCode("call symput(\"DATE\", put(datepart(&runTime), date7.)); \n");
      } // end else if
      else if (sourceTableOut.toUpperCase().indexOf("&TIME") >= 0)
      {
        request.addSourceCode("call symput(\"TIME\", translate(put(timepart(&runTime), time5.), \"_\", \":\")); \n");
      } // end else if
      // The data _null_ step is closed even when no variable matched, so the generated step is
      // always complete.
      request.unIndent().
          addSourceCode("run; \n\n");
    } // end if

  } // end method setupErrorTable(CodegenRequest, String, boolean)

  /**
   * Generates code to capture and manage exceptions, as well as error tables.
   *
   * @param request       - codegen request
   * @param mainTableName - for example - work.init_tableName
   * @param excpTableName - for example - work.excp_tableName
   * @param recordErrors  - boolean to denote if mainTableName should make use of a rejects table
   * @param hasTargets    - boolean to denote if the abort flag should be set
   */
  public static void genExceptionHandling(CodegenRequest request,
                                          String mainTableName,
                                          String excpTableName,
                                          boolean recordErrors,
                                          boolean hasTargets)
  {
    // This code runs inside the caller's data step. i_move, i_excp, i_abort and eof must be
    // defined there.
    if (recordErrors)
    {
      // Rows flagged with i_move go only to the exception table. All other rows go to the main
      // table.
      request.addCommentLine(bundle.getString("ValidationUtil.MoveToError.comment.txt")).
          addSourceCode("if (i_move) then \n").
          indent().
          addSourceCode("output " + excpTableName + ";\n").
          unIndent().
          addCommentLine(bundle.getString("ValidationUtil.MoveToOutput.comment.txt")).
          addSourceCode("else \n").
          indent().
          addSourceCode("output " + mainTableName + ";\n\n").
          unIndent();
    } // end if
    else
    {
      // Without error recording, every row goes to the main table.
      request.addSourceCode("output " + mainTableName + ";\n\n");
    } // end else

    // At eof, set the exception flag and, if requested, the abort flag.

    request.addSourceCode("if eof then \n").
        addSourceCode("do; \n").
        indent().
        addCommentLine(bundle.getString("ValidationUtil.CreateFlags.comment.txt")).
        addSourceCode("call symput(\"m_excp\", put(i_excp, 1.));\n");
    // put(x, 1.) writes one digit, so the "eq 1" tests in makeReport and abortJob match. Without
    // targets m_abort is not set here.
    if (hasTargets)
    {
      request.addSourceCode("call symput(\"m_abort\", put(i_abort, 1.));\n");
    } // end if
    request.unIndent().addSourceCode("end; \n");
  } // end method genExceptionHandling(CodegenRequest, String, String, boolean, boolean)

  /**
   * Generate the makeReport macro code. The make report macro will process
   * the actions associated with triggered events or code conditions.
   *
   * @param request         - codegen request
   * @param classifierMap   - The ClassifierMap containing the status handling rules.
   * @param dataTableCG     - DataTableCG
   *
   * @throws MdException On error in SAS Java Metadata.
   */
  public static void genMakeReportMacro(CodegenRequest request,
                                        ClassifierMap classifierMap,
                                        DataTableCG dataTableCG)
      throws MdException
  {
    // If no exception table is needed then just return.
    if (!needExceptionTable(classifierMap)) return;
      
    // Expects the map to have at least one step. Only the first step's triggered events are read.
    AssociationList transforms = classifierMap.getSteps(false);
    TransformationStep step = (TransformationStep) transforms.get(0);
    AssociationList triggeredEvents = step.getTriggeredEvents();
    request.
        addCommentLine(bundle.getString("ValidationUtil.MakeReport.comment.txt")).
        addSourceCode("%macro makeReport; \n\n").
        indent();
    request.addSourceCode("%if (&m_excp eq 1) %then \n").
        addSourceCode("%do; \n").
        indent();

    // With no triggered events the exceptions are still printed once, to the default output.
    if (triggeredEvents.isEmpty())
    {
      genProcPrint(request, dataTableCG);
    } // end if

    // Each action of each event adds its own block, so several actions lead to several reports or
    // appends.
    for (int i = 0; i < triggeredEvents.size(); i++)
    {
      Event event = (Event) triggeredEvents.get(i);
      if (!event.getPropertySets().isEmpty())
      {
        PropertySet propertySet = CodeConditionOptionsUtil.getActionsPropertySet(event, true);

        if (propertySet != null)
        {
          AssociationList properties = propertySet.getSetProperties();
          for (int j = 0; j < properties.size(); j++)
          {
            Property property = (Property) properties.get(j);
            String action = property.getDefaultValue();

            // Report and table actions are written out here. Any other action value falls through
            // to the generated call of its own macro.
            if ( action.equals(EMAILREPORT) ||
                action.equals(SAVEREPORT) ||
                action.equals(SAVETABLE) )
            {
              // The setting values are joined in order with ", ". For example, settings "one" and
              // "two" give "one, two".
              StringBuffer destination = new StringBuffer("");
              AssociationList settings = property.getProperties();
              for (int k = 0; k < settings.size(); k++)
              {
                Property setting = (Property) settings.get(k);
                destination.append(setting.getDefaultValue());
                if (k != (settings.size() - 1))
                {
                  destination.append(", ");
                } // end if
              } // end for

              if ( action.equals(EMAILREPORT) ||
                  action.equals(SAVEREPORT) )
              {
                if (action.equals(EMAILREPORT))
                {
                  request.addCommentLine(bundle.getString("ValidationUtil.EmailReport.comment.txt")).
                      addSourceCode("filename report email \"" + destination.toString() + "\"" +
                      " subject= \"" + bundle.getString("ValidationUtil.EmailSubject.txt") + "\"" +
                      "; \n\n");
                } // end if
                else if (action.equals(SAVEREPORT))
                {
                  request.addCommentLine(bundle.getString("ValidationUtil.SaveReport.comment.txt")).
                      addSourceCode("filename report \"" + destination.toString() + "\"; \n\n");

                } // end else if
                // This sends the print to the report fileref, and "new" replaces earlier contents.
                // The plain printto and the fileref clear below restore default output for the
                // steps that follow.
                request.addSourceCode("proc printto print = report new; \n").
                    addSourceCode("run; \n\n");

                genProcPrint(request, dataTableCG);

                request.addSourceCode("proc printto; \n").
                    addSourceCode("run; \n\n").
                    addSourceCode("filename report; \n\n");
              } // end if

              else if (action.equals(SAVETABLE))
              {
                // This stamps each exception row with the current datetime and then appends the
                // rows to the destination. "force" allows the append when the columns differ from
                // the base table.
                request.addCommentLine(bundle.getString("ValidationUtil.SaveTable.comment.txt")).
                    addSourceCode("data work.etls_Exceptions; \n").
                    indent().
                    addSourceCode("attrib x_datetime format = datetime. label = \"" +
                    bundle.getString("ValidationUtil.DateTimeLabel.txt") + "\"; \n").
                    addSourceCode("x_datetime = datetime(); \n").
                    addSourceCode("set work.etls_Exceptions; \n").
                    unIndent().addSourceCode("run; \n\n").
                    addSourceCode("proc append base = " + destination.toString() +
                    "\n").
                    addSourceCode("            data = work.etls_Exceptions force; \n").
                    addSourceCode("run; \n");
              } // end else if
            } // end if action.equals(EMAILREPORT)
            else // otherwise execute the macro for this action
            {
              // A leading newline keeps the macro call off the end of the previous generated line.
              request.addSourceCode("\n");
              request.addSourceCode(CodeConditionOptionsUtil.getActionMacroCall(property));
            } //end else
          } // end for
        } // end if propertySet != null
      } // end if !event.getPropertySets().isEmpty()
    } // end for
    // This closes the %do and the macro in the reverse order they were opened, matching the two
    // indents.
    request.unIndent().
        addSourceCode("%end; \n\n").
        unIndent().
        addSourceCode("%mend makeReport; \n\n");

  } // end method genMakeReportMacro(CodegenRequest, ClassifierMap, DataTableCG)

  /**
   * Generates a PROC PRINT of the exceptions table.
   * @param request       - codegen request
   * @param dataTableCG   - DataTableCG
   * @throws MdException
   */
  public static void genProcPrint(CodegenRequest request,
                                  DataTableCG dataTableCG)
      throws MdException
  {
    // Sorting by x_row lists exceptions in row order. nodate is set only for this print and
    // restored to date afterwards.
    request.addSourceCode("options nodate; \n\n").
        addSourceCode("proc sort data = work.etls_Exceptions; \n").
        indent().
        addSourceCode("by x_row; \n").
        unIndent().
        addSourceCode("run; \n\n").
        addSourceCode("proc print data = work.etls_Exceptions noobs label; \n").
        indent().
        addSourceCode("title1 \"").
        addSourceCode(bundle.getString("ValidationUtil.GenProcPrint.title.txt") +
            " " + dataTableCG.getDataLocation(request, false,false) + "\"; \n").
        addSourceCode("title2 \"%sysfunc(datetime(),nldatmap.)\"; \n").
        unIndent().
        addSourceCode("run; \n\n").
        addSourceCode("options date; \n\n");
  } // end method genProcPrint(CodegenRequest, DataTableCG)

  /**
   * Generate code to update the error table with the run time.
   *
   * @param request           - codegen request
   * @param tableName         - name of table
   * @param errorTable        - name of error table
   * @param recordErrors      - not used
   */

  public static void genUpdateErrorTable(CodegenRequest request,
                                         String tableName,
                                         String errorTable,
                                         String recordErrors)
  {
    // recordErrors is ignored. This overload only forwards to the three-argument form.
    genUpdateErrorTable(request, tableName, errorTable);
  } // end method genUpdateErrorTable(CodegenRequest, String, String, String)

  /**
   * Generate code to add the run time to the table and append it to the errors table
   *
   * @param request           - codegen request
   * @param tableName         - name of table
   * @param errorTable        - name of error table
   */
  public static void genUpdateErrorTable(CodegenRequest request,
                                         String tableName,
                                         String errorTable)
  {
    // An empty error-table name means there is nothing to update.
    if (errorTable.length() == 0) return;
    String tmpTable = tableName;
    // This strips dataset options before the data step. For example, "work.e (keep=a)" and
    // "work.e(keep=a)" become "work.e". A "(" at index 0 is left alone.
    if (tableName.indexOf("(") > 0) tmpTable = tableName.substring(0, tableName.indexOf("(")).trim();
    // &runTime must already be set (see genRunTime). The append below uses tableName with any
    // options, while the data step uses the bare name.
    request.addCommentLine(bundle.getString("ValidationUtil.AddRunTime.comment.txt")).
        addSourceCode("data " + tmpTable + "; \n").
        indent().
        addSourceCode("set " + tmpTable + "; \n").
        addSourceCode("format ETL_Error_JobRunTime datetime16.; \n").
        addSourceCode("ETL_Error_JobRunTime = &runTime; \n").
        unIndent().
        addSourceCode("run; \n\n").
        addCommentLine(bundle.getString("ValidationUtil.UpdateErrors.comment.txt")).
        addSourceCode("proc append base = " + errorTable + "\n").
        addSourceCode("            data = " + tableName + " force; \n").
        addSourceCode("run; \n\n");
  } // end method genUpdateErrorTable(CodegenRequest, String, String)

  /**
   * In the absence of any field mappings, generate a data step that maps the input
   * to the output columns
   *
   * @param request           - codegen request
   * @param classifierMap     - status handling classifier map
   * @param inputTable        - input table
   *
   */
  public static void genAutoExtract(CodegenRequest request,
                                    ClassifierMap classifierMap,
                                    String inputTable)
      throws MdException
  {
    // columnMapping returns true only when it built the work.mapped view. The table must be copied
    // from it before the view is deleted.
    if (AutoExtract.columnMapping(classifierMap, request, inputTable, ""))
    {
      request.addSourceCode("data " + inputTable + "; \n").
          indent().
          addSourceCode("set work.mapped; \n").
          unIndent().
          addSourceCode("run; \n\n").
          genTableDelete("work.mapped", "VIEW");
    }
  } // end method genAutoExtract(CodegenRequest, ClassifierMap, String)

  /**
   * In the absence of any field mappings, generate a data step that maps the input
   * to the output columns
   *
   * @param request           - codegen request
   * @param classifierMap     - status handling classifier map
   * @param inputTable        - input table
   * @param targetColumns     - list of target columns for the job
   *
   */
  public static void genAutoExtract(CodegenRequest request,
                                    ClassifierMap classifierMap,
                                    String inputTable,
                                    List targetColumns)
      throws MdException
  {
    genAutoExtract(request, classifierMap, inputTable, targetColumns, true);
  } // end method genAutoExtract(CodegenRequest, ClassifierMap, String, List)

  /**
   * In the absence of any field mappings, generate a data step that maps the input
   * to the output columns
   *
   * @param request           - codegen request
   * @param classifierMap     - status handling classifier map
   * @param sourceTable       - source table
   * @param targetTable       - target table
   * @param targetLibrary     - name of the output table
   * @param targetColumns     - list of target columns for the job
   * @param outff             - input/output field flag
   * @param inputFlag         - not used
   *
   */
  public static boolean genAutoExtract(CodegenRequest request,
                                    ClassifierMap classifierMap,
                                    DataTable sourceTable,
                                    DataTable targetTable,
                                    String targetLibrary,
                                    List targetColumns,
                                    boolean outff,
                                    boolean inputFlag)
      throws MdException
  {
    // Same mapping as the other overloads, but into targetLibrary. inputFlag is ignored. The
    // result is returned so callers know whether work.mapped was built.
    boolean sqlJoinFlag = AutoExtract.columnMapping(classifierMap, request, outff, "work.mapped", 
        targetLibrary, "", sourceTable, targetTable, true, false, targetColumns, 
        AutoExtract.TARGET_COLUMNS, AutoExtract.EXTRA_COLUMNS, AutoExtract.WHERE_CLAUSE,
        false, true, false, true);

    if (sqlJoinFlag)
    {
      request.addSourceCode("data " + targetLibrary + "; \n").
          indent().
          addSourceCode("set work.mapped; \n").
          unIndent().
          addSourceCode("run; \n\n").
          genTableDelete("work.mapped", "VIEW");
    } // end if
    
    return sqlJoinFlag;

  } // end method genAutoExtract(CodegenRequest, ClassifierMap, DataTable,
    // DataTable, String, List, boolean, boolean)

  /**
   * In the absence of any field mappings, generate a data step that maps the input
   * to the output columns
   *
   * @param request           - codegen request
   * @param classifierMap     - status handling classifier map
   * @param inputTable        - input table
   * @param targetColumns     - list of target columns for the job
   * @param outff             - input/output field flag
   *
   */
  public static void genAutoExtract(CodegenRequest request,
                                    ClassifierMap classifierMap,
                                    String inputTable,
                                    List targetColumns,
                                    boolean outff)
      throws MdException
  {
    if (AutoExtract.columnMapping(classifierMap, request, outff, inputTable, "", targetColumns))
    {
      request.addSourceCode("data " + inputTable + "; \n").
          indent().
          addSourceCode("set work.mapped; \n").
          unIndent().
          addSourceCode("run; \n\n").
          genTableDelete("work.mapped", "VIEW");
    }
  } // end method genAutoExtract(CodegenRequest, ClassifierMap, String, List, boolean)

  /**
   * Generates a call to fetch the current run time from the system
   *
   * @param request               - codegen request
   */
  public static void genRunTime(CodegenRequest request)
  {
    // This defines the runTime macro variable that setupErrorTable and genUpdateErrorTable read as
    // &runTime. It must be generated before them.
    request.addCommentLine(bundle.getString("ValidationUtil.MakeRunTime.comment.txt")).
        genGetDateTime("runTime", "");
    return;
  } // end method genRunTime(CodegenRequest)

  /**
   * Find out if the transform needs to set up exception handling.
   *
   * @param classifierMap         - status handling classifier map
   *
   * @throws MdException On error in SAS Java Metadata.
   */
  public static boolean needExceptionTable(ClassifierMap classifierMap)
      throws MdException
  {
    // Expects at least one step, as genMakeReportMacro does.
    AssociationList transforms = classifierMap.getSteps(false);
    TransformationStep step = (TransformationStep) transforms.get(0);
    AssociationList triggeredEvents = step.getTriggeredEvents();
    // No triggered events means an exception table is always needed.
    if (triggeredEvents != null && triggeredEvents.size() > 0)
    {
      for (int i = 0; i < triggeredEvents.size(); i++)
      {
        Event event = (Event) triggeredEvents.get(i);
        if (event.getPropertySets().size() > 0)
        {
          PropertySet propertySet = CodeConditionOptionsUtil.getActionsPropertySet(event, true);
          if (propertySet != null)
          {
            AssociationList properties = propertySet.getSetProperties();
            for (int j = 0; j < properties.size(); j++)
            {
              Property property = (Property) properties.get(j);
              String action = property.getDefaultValue();
              // A single NoReport action on any event turns off the exception table for the whole
              // step, even if other actions ask for reports.
              if (action.equals(NOREPORT))
              {
                return false;
              } // end if
            } // end for j
          } // end if propertySet
        } // end if event.getPropertySets().size() > 0
      } // end for i
    } // end if triggeredEvents.size() > 0
    else
    {
      return true;
    } // end
    return true;
  } // end method needExceptionTable(ClassifierMap)
}
