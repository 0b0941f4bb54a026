/*
 * Generates the SAS code for a data validation transform. It covers missing-value, invalid-value
 * (lookup), custom-rule and duplicate checks, whose rows are flagged, moved to an error table or
 * reported as exceptions, and which can end in a job abort. executeUtility reads the rule lists
 * through DataValidationMetadataHandler and wraps everything in a %macro etls_Validate. Inside it
 * builds the lookup formats, then one DATA step for the custom, missing and invalid checks, then
 * one sort-and-check pass per duplicate rule, and then maps the validated data onto the target.
 * The generated steps share state through macro variables: etls_Source names the current input and
 * moves forward after each pass, while m_excp and m_abort carry the exception and abort flags
 * between steps. Format names made by the format generators are rebuilt with the same numbering by
 * the validation generators, so both must walk the rule lists in the same order.
 */
package com.ralnoro.codegen;

import com.ralnoro.metadata.AssociationList;
import com.ralnoro.metadata.ClassifierMap;
import com.ralnoro.metadata.Column;
import com.ralnoro.metadata.DataTable;
import com.ralnoro.metadata.MdException;
import com.ralnoro.metadata.PhysicalTable;
import com.ralnoro.metadata.StepPrecedence;
import com.ralnoro.metadata.TransformationStep;
import com.ralnoro.metadata.WorkTable;
import com.ralnoro.workspace.DBMSNamesPropertyHandler;
import com.ralnoro.workspace.DBMSNamesUtil;
import com.ralnoro.workspace.OptionsPropertyHandler;
import com.ralnoro.workspace.WAdminResource;

import java.util.ArrayList;
import java.util.List;

/**
 * This class generates the SAS code that performs the data validation for a transform.
 */
public class DataValidation 
{
    /**
     * Message and label texts come from this bundle, both for Java exceptions and for the
     * generated SAS comments, %put messages and exception labels.
     */
    private static WAdminResource bundle = WAdminResource.getBundle(DataValidation.class);
    
    /**
     * Key of the transform option whose value names the permanent error table. The value goes to
     * ValidationUtil and, when non-empty, makes the target duplicate check drop the
     * ETL_Error_JobRunTime column before comparing.
     */
    private static final String   ERROR_TABLE_OPTION = "ErrorTable";
    /**
     * WORK tables used by the generated code. etls_Errors collects moved rows until they are
     * appended to the error table, and etls_Exceptions gathers the exception report rows.
     * etls_Dups holds the duplicate exceptions of one pass before they are appended, etls_Source
     * is the sorted copy read by a duplicate pass, and etls_fmtData is the CNTLIN input for each
     * generated format.
     */
    private static final String   WORK_ERROR_TABLE = "work.etls_Errors";
    private static final String   WORK_EXCEPTIONS_TABLE = "work.etls_Exceptions";
    private static final String   WORK_DUPS_TABLE = "work.etls_Dups";
    private static final String   WORK_SOURCE_TABLE = "work.etls_Source";
    private static final String   WORK_FMT_TABLE = "work.etls_fmtData";
    
    /**
     * Name of the SAS macro that wraps the whole generated program; executeUtility defines and
     * calls it at the end, and the %goto error and %goto endMacro jumps stay inside it.
     */
    private static final String   MACRO_NAME = "etls_Validate";
    
    /**
     * Type codes as returned by getSASColumnType: "N" for numeric and "C" for character. "I" is
     * the CNTLIN type value for an informat, chosen when a lookup must return a number.
     */
    private static final String   NUMERIC = "N";
    private static final String   CHARACTER = "C";
    private static final String   INFORMAT = "I";
    
    /**
     * Numbers are turned into text with left(put(x, 32.)) so they can be compared with the
     * character start values of a format; the 32-wide text fits the $32 start given by
     * MAX_START_LENGTH. MIN_FORMAT_LENGTH is the label and default width for non-character columns
     * and the lowest label width for character ones.
     */
    private static final String   NUM_FORMAT_TO_USE = "32.";
    private static final int      MIN_FORMAT_LENGTH = 32;
    private static final int      MAX_START_LENGTH = 32;
    
    
    /**
     * All members are static; the private constructor keeps the class from being instantiated.
     */
    private DataValidation()
    {
    }
    
    /**
     * Generate the SAS DATA step code to perform the required validations.
     *
     * @param request is the request object for the transform to be converted to SAS DATA step source
     *        code. The request object contains all the information about the physical and metadata
     *        objects involved in the transform, and has methods to create a set of SAS data step
     *        source code.
     */
    public static void executeUtility(CodegenRequest request, ClassifierMap utilityMap) throws MdException
    {
        // These checks run before any table is looked up, so a transform with unsuitable inputs or
        // outputs fails here before any SAS code is added to the request.
        request.checkSourceAndTarget(utilityMap);
        request.checkTargetsForExternalTable(utilityMap);
        request.checkSourcesForExternalTable(utilityMap);
        
        // Only the code-generation classes are kept: the source's for the report macro and the
        // target's for its location and its view setting.
        DataTable sourceTable = request.getSourceTable(utilityMap);
        DataTableCG sourceCG = (DataTableCG) CodeGenUtil.getCodeGenClass(sourceTable);
        
        DataTable targetTable = request.getTargetTable(utilityMap);        
        PhysicalTableCG targetCG = (PhysicalTableCG) CodeGenUtil.getCodeGenClass(targetTable);
        // getTableName takes the member name out of the libref.member location; its length decides
        // below under what name the validated data is written.
        String targetLocation = targetCG.getDataLocation(request);
        String targetTableName = PhysicalTableCG.getTableName(targetLocation);
         
        final String etls_validData;
        
        // A target member name longer than 27 characters gets an intermediate output named
        // libref.etls_<unique> in the target's own libref; otherwise the target's code-generation
        // class supplies the location. In the first case the shared libref lets the PROC DATASETS
        // rename near the end work in place. Example: a 30-character name in library dw gives
        // dw.etls_ followed by the unique work table name.
        if (targetTableName.length() > 27)
        {
            String libref = PhysicalTableCG.getLibref(targetLocation);
            String tName = request.getUniqueWorkTableName();
            
            tName = libref + ".etls_" + tName;
            etls_validData = tName;
        }
        else
        {
            etls_validData = targetCG.getDataLocation(request, false, true, true);
        }
           
        // The error table option may be empty; it is passed on unchanged to setupErrorTable and
        // genUpdateErrorTable.
        OptionsPropertyHandler oh = new OptionsPropertyHandler(utilityMap);
        String errorTable = oh.getSpecificOptionValue(ERROR_TABLE_OPTION);

        // Whether the output is a view is read from the first step of the transform. It switches
        // off the exception report, leaves the view option off when rows are moved, and adds it on
        // the plain copy step.
        boolean useView = targetCG.isView((TransformationStep)utilityMap.getSteps(false).get(0));
        
        request.genSystemOptions(utilityMap);
        
        boolean needExceptionTable = ValidationUtil.needExceptionTable(utilityMap);
        
        // With view output the exception report is turned off and a %put note in the log says so.
        // From here on no exception columns, x_row or %makeReport call are generated.
        if ((needExceptionTable) && (useView))
        {
            needExceptionTable = false;
         
            request.genPercentPutStatement(bundle.getString("DataValidation.NoExceptionReport.comment.sasmacro.notrans")).addSourceCode("\n");
        }
        
        // Get the metadata values for each kind of validation.
        
        DataValidationMetadataHandler missingPH = new DataValidationMetadataHandler(utilityMap, "Missing");
        // Each handler returns one List per configured rule. The entries of a rule are read by
        // position through the handler's index getters, such as getActionIndex or getColumnIndex.
        List missingValues = missingPH.getMetadataValues();
        
        DataValidationMetadataHandler invalidPH = new DataValidationMetadataHandler(utilityMap, "Invalid");
        List invalidValues = invalidPH.getMetadataValues();
        
        DataValidationMetadataHandler customPH = new DataValidationMetadataHandler(utilityMap, "Custom");
        List customValues = customPH.getMetadataValues();
        
        DataValidationMetadataHandler duplicatePH = new DataValidationMetadataHandler(utilityMap, "Duplicate");
        List duplicateValues = duplicatePH.getMetadataValues();
            
        // targetDSName is the target's full location; it is used by the plain copy step, the
        // column mapping and the final rename.
        String targetDSName = targetCG.getDataLocation(request);
        
        // doAbort and doMove cover the non-duplicate rules. They decide whether the main DATA step
        // gets i_abort, i_move and an error table output, and whether an abort check is generated.
        boolean doAbort = false;
        boolean doMove = false;
        
        // Find out whether any validation aborts the job or moves rows to the error table.
        
        for (int i = 0; i < missingValues.size(); i++)
        {
            // getMetaAction turns the action text shown to the user into a code that is compared
            // here with "ABORT" and "MOVE". Other codes, such as CHANGE, leave both flags
            // unchanged.
            List thisMissing = (List) missingValues.get(i);
             
            String missingAction = (String) thisMissing.get(missingPH.getActionIndex());
            String metaAction = missingPH.getMetaAction(missingAction);
            
            if (metaAction.equals("ABORT"))
            { 
                doAbort = true;
            }
            else if (metaAction.equals("MOVE"))
            { 
                doMove = true;
            }
            
            // The scan stops as soon as both flags are set, because nothing later can change them.
            if (doAbort && doMove)
            {
                break;
            }
        }
         
        for (int i = 0; i < invalidValues.size(); i++)
        {
            // Invalid-value rules have a single action column, read the same way as for
            // missing-value rules.
            List thisInvalid = (List) invalidValues.get(i);
            
            String invalidAction = (String) thisInvalid.get(invalidPH.getActionIndex());
            String metaAction = invalidPH.getMetaAction(invalidAction);
            
            if (metaAction.equals("ABORT"))
            {
                doAbort = true;
            }
            else if (metaAction.equals("MOVE"))
            {
                doMove = true;
            }
            
            if (doAbort && doMove)
            {
                break;
            }
        }
            
        for (int i = 0; i < customValues.size(); i++)
        {
            List thisCustom = (List) customValues.get(i);
            
            // A custom rule has one action per branch. Index 0 of getCustomActionIndex is read as
            // the false branch and index 1 as the true branch, the same pairing
            // genCustomValidation uses when it emits the if and else blocks.
            String falseAction = customPH.getMetaAction((String) thisCustom.get(customPH.getCustomActionIndex()[0]));
            String trueAction = customPH.getMetaAction((String) thisCustom.get(customPH.getCustomActionIndex()[1]));
            
            // In a custom rule, ABORT and MOVE are looked for on both branches. A rule with ABORT on
            // one branch and MOVE on the other sets both doAbort and doMove.
            if (trueAction.equals("ABORT") || falseAction.equals("ABORT"))
            {
                doAbort = true;
            }
            if (trueAction.equals("MOVE") || falseAction.equals("MOVE"))
            {
                doMove = true;
            }
            
            if (doAbort && doMove)
            {
                break;
            }
        }
        
        // Duplicate rules are tracked separately because they run in their own DATA steps after
        // the main one. MOVEALL, which moves every row of a duplicate group, counts as a move only
        // here.
        boolean doDupAbort = false;
        boolean doDupMove = false;
                
        for (int i = 0; i < duplicateValues.size(); i++)
        {
            List thisDuplicate = (List) duplicateValues.get(i);
            
            String thisAction = (String) thisDuplicate.get(duplicatePH.getActionIndex());
            String metaAction = duplicatePH.getMetaAction(thisAction);
            
            if (metaAction.equals("ABORT"))
            {
                doDupAbort = true;
            }
            else if (metaAction.equals("MOVE") || metaAction.equals("MOVEALL"))
            {
                doDupMove = true;
            }
            
            if (doDupAbort && doDupMove)
            {
                break;
            }
        }    
        
        // With no rules at all, the target is deleted and rewritten as a plain copy, or a view, of
        // &SYSLAST (the previous step's output). The method then returns before any macro wrapper
        // is written.
        if (missingValues.size() <= 0 && invalidValues.size() <= 0 && customValues.size() <= 0 && duplicateValues.size() <= 0)
        {
            request.genTableDelete(targetDSName);
            
            request.addCommentLine(bundle.getString("DataValidation.NoValidation.comment.txt"));
            
            request.addSourceCode("data ")
            		.addSourceCode(targetDSName);
            
            if (useView)
            {
                // The view option names the view itself, giving data x / view = x, so the copy is
                // not stored as data.
                request.addSourceCode(" / view = ").addSourceCode(targetDSName);
            }
            
            request.addSourceCode(";\n").indent()
            		.addSourceCode("set &SYSLAST; \n")
            		.unIndent()
                    .addSourceCode("run; \n\n");
            
            // genRCSetCall records &syserr of the copy step as the return code.
            request.genRCSetCall("&syserr");
            return;
        }

        // keepColumns lists the target's columns for the keep= option of every output that holds
        // data rows. selectColumns lists them comma-separated with the t. prefix, for the SQL join
        // against the existing target in the duplicate check.
        String keepColumns = "keep = " + request.makeColumnList(targetTable, "                ");
        String selectColumns = "select " + request.makeColumnList(targetTable, false, "             ", false, ",", "t");
        // Everything from here is wrapped in %macro etls_Validate so that %if, %goto error and the
        // macro-variable flags can be used. The macro is closed and called at the end of this
        // method.
        request.addSourceCode("%macro ").addSourceCode(MACRO_NAME).addSourceCode("; \n\n").indent();
        
        ValidationUtil.genRunTime(request);
        // Without an exception table (a NoReport action, or view output) makeReport is defined
        // empty, because the abort check calls it all the same.
        if (needExceptionTable)
            ValidationUtil.genMakeReportMacro(request, utilityMap, sourceCG);
        else
            request.addSourceCode("%macro makeReport; %mend makeReport; \n\n");
        
        // The target and the intermediate output are both deleted before the steps below write
        // them, so no copy from an earlier run is left behind.
        request.genTableDelete(targetTable)
               .genTableDelete(etls_validData); 
        
        // etls_Source starts as &SYSLAST, the data set made by the step before this transform. It
        // moves to the intermediate output after each validation pass, so the duplicate checks
        // read rows that were already validated.
        request.addSourceCode("%let etls_Source = &SYSLAST;\n\n");
        
        // The error table is prepared when any rule moves rows, whether it is a duplicate rule or
        // not.
        ValidationUtil.setupErrorTable(request, errorTable, doMove || doDupMove);
        
        // The formats must exist before the DATA step that calls put and input with them, so both
        // format generators run ahead of the validation step.
        genCustomFormats(request, customValues, customPH);
        genInvalidValuesFormats(request, invalidValues, invalidPH);
        
        // m_excp and m_abort seed the retained i_excp and i_abort variables of each generated DATA
        // step. m_abort is defined only when some rule can abort, and the steps that retain
        // i_abort are generated only under those same conditions.
        request.addSourceCode("%let m_excp = 0;\n");

        if (doAbort || doDupAbort)
        {
            request.addSourceCode("%let m_abort = 0; \n");
        }
        
        request.addSourceCode("\n");
        
        // Filled with each column a custom rule assigns and handed to AutoExtract.columnMapping;
        // it stays empty when there are no custom rules.
        List addedCustomColumns = new ArrayList();
        
        // The main validation DATA step exists only for missing, invalid or custom rules. A
        // transform with only duplicate rules goes straight to the duplicate passes.
        if (missingValues.size() > 0 || invalidValues.size() > 0 || customValues.size() > 0)
        {
            if (useView)
            {
                // When rows are moved, the view option below is left off, and a %put note records
                // this in the log.
                if (doMove)
                {
                    request.genPercentPutStatement(bundle.getString("DataValidation.NoView.comment.sasmacro.notrans")).addSourceCode("\n");
                }
            }
            
            request.addSectionComment(bundle.getString("DataValidation.DoValidations.comment.txt"));
            
            // One DATA step writes up to three outputs, each with its own keep= list: the
            // validated rows, the rows moved to WORK.etls_Errors when a rule moves, and the
            // exception rows when a report is wanted.
            request.addSourceCode("data ").addSourceCode(etls_validData).addSourceCode("\n")
                    .addSourceCode("        (").addSourceCode(keepColumns).addSourceCode(")");
            
            if (doMove)
            {
                request.addSourceCode("\n")
                        .addSourceCode("     ").addSourceCode(WORK_ERROR_TABLE).addSourceCode("\n")
                        .addSourceCode("        (").addSourceCode(keepColumns).addSourceCode(")");
            }
            
            if (needExceptionTable)
            {
                request.addSourceCode("\n")
                        .addSourceCode("     ").addSourceCode(WORK_EXCEPTIONS_TABLE).addSourceCode("\n")
                        .addSourceCode("        (keep = x_row x_column x_type x_action x_note)");
            }
            
            if (useView && !doMove)
            {
                request.addSourceCode("\n     / view = ").addSourceCode(etls_validData);
            }

            // The DATA statement is closed here, so every optional output and the view option must
            // be added before this line.
            request.addSourceCode(";\n\n").indent().addSourceCode("set &etls_Source end=eof;\n\n");
            
            // The exception variables are declared before any check assigns them. x_note is
            // retained so a note is not reset between checks, and x_row records the input row
            // number.
            if (needExceptionTable)
            {
                genExcpColumns(request);
                
                request.addSourceCode("retain x_note \"\";\n")
                       .addSourceCode("x_row = _n_;\n\n");
            }
            
            // i_move is reset to 0 for each row. i_abort and i_excp are retained and start from
            // the m_abort and m_excp macro variables, so once set they stay set for the rest of
            // the step.
            if (doMove)
            {
                request.addSourceCode("i_move = 0;\n");
            }
            
            if (doAbort)
            {
                request.addSourceCode("retain i_abort &m_abort; \n");
            }
            
            request.addSourceCode("retain i_excp &m_excp; \n\n");
            
            // The checks are emitted in this order, so within a row the missing and invalid checks
            // see the values left by the custom assignments and translations.
            addedCustomColumns = genCustomValidation(request, customValues, customPH, needExceptionTable);
            genMissingValuesValidation(request, missingValues, missingPH, needExceptionTable);
            genInvalidValuesValidation(request, invalidValues, invalidPH, etls_validData, needExceptionTable);
            ValidationUtil.genExceptionHandling(request, etls_validData, WORK_ERROR_TABLE, doMove, doAbort);
                    
            request.unIndent().addSourceCode("\nrun; \n\n");

            // &syserr of the main validation step becomes the return code before etls_Source is
            // moved on.
            request.genRCSetCall("&syserr");   
           
            // Point etls_Source at the validated data.
            
            request.addSourceCode("%let etls_Source = ")
                   .addSourceCode(etls_validData)
                   .addSourceCode(";\n\n");
             
            // Moved rows are appended from WORK.etls_Errors to the configured error table. The
            // WORK copy is then deleted, so a later duplicate pass starts without it.
            if (doMove)
            {
                ValidationUtil.genUpdateErrorTable(request, WORK_ERROR_TABLE, errorTable);
                
                request.genTableDelete(WORK_ERROR_TABLE);
            }          
        }
        else
        {
            // Without a main step, no exception rows exist yet. The generated macro opens any
            // existing WORK.etls_Exceptions and deletes it when x_type, x_action or x_note is
            // missing, so the later PROC APPEND ... FORCE into it starts from a base with those
            // columns. If the table cannot be opened, dsid is 0 and nothing happens.
            if (needExceptionTable)
            {
                // Delete an existing exception table that lacks the expected columns.
                request.addSourceCode("%macro etls_validateExTable;\n").indent()
                        .addSourceCode("%let dsid=%sysfunc(open(work.etls_Exceptions,I)); \n")
                        .addSourceCode("%if &dsid ne 0 %then \n")
                        .addSourceCode("%do; \n").indent()
                        .addSourceCode("%let colMissing=%sysfunc(varnum(&dsid,x_type))=0 or %sysfunc(varnum(&dsid,x_action))=0 or \n")
                        .addSourceCode("  %sysfunc(varnum(&dsid,x_note))=0; \n")
                        .addSourceCode("%let dsid=%sysfunc(close(&dsid)); \n")
                        .addSourceCode("%if %eval(&colMissing) = 1 %then \n")
                        .addSourceCode("%do; \n\n").indent();
                
                request.addCommentLine(bundle.getString("DataValidation.DeleteTempTables.comment.txt"))
                        .genTableDelete(WORK_EXCEPTIONS_TABLE);
                
                request.unIndent().addSourceCode("%end; \n")
                        .unIndent().addSourceCode("%end; \n")
                        .unIndent().addSourceCode("%mend; \n")
                        .addSourceCode("%etls_validateExTable;\n\n");
            }
        }
        
        // Called whether or not duplicate rules exist; with an empty list it emits nothing.
        genDuplicateValuesValidation(request, duplicateValues, duplicatePH, keepColumns, selectColumns, utilityMap,
                etls_validData, errorTable, needExceptionTable, useView);
        
        // The abort check comes after all passes, so m_abort reflects the main step and every
        // duplicate step.
        ValidationUtil.genAbortJob(request, doAbort || doDupAbort);
        
        if (needExceptionTable)
        {
            // The report macro runs only after all exception rows, duplicates included, are in
            // WORK.etls_Exceptions.
            request.addSourceCode("%makeReport; \n\n");
        }
        
        // columnMapping maps the validated data onto the target, and addedCustomColumns tells it
        // which columns the custom rules assigned. When it returns false, the intermediate output
        // is renamed to the target name instead.
        boolean matched = AutoExtract.columnMapping(utilityMap, request, false, targetDSName, etls_validData, 
                                                    "", sourceTable, targetTable, useView, false, addedCustomColumns);
        
        if (!matched)
        {
            // Example: target dw.sales and intermediate dw.etls_x generate proc datasets lib = dw
            // ... change etls_x = sales;. The rename works only inside the target's library, which
            // is where the long-name case put the intermediate table.
            String finalName = PhysicalTableCG.getTableName(targetDSName);
            String tmpName = PhysicalTableCG.getTableName(etls_validData);
            
            request.addSourceCode("proc datasets lib = ")
                    .addSourceCode(PhysicalTableCG.getLibref(targetDSName))
                    .addSourceCode(" nolist nowarn memtype = (data view);\n")
                    .indent()
                    .addSourceCode("change ")
                    .addSourceCode(tmpName)
                    .addSourceCode(" = ")
                    .addSourceCode(finalName)
                    .addSourceCode(";")
                    .unIndent()
                    .addSourceCode("\nquit;\n\n");
        }            
        
        // Normal completion jumps over the error label. Any %goto error in the generated code
        // lands at %error, which sets sysrc to 9999 and records it as the return code.
        request.addSourceCode("%goto endMacro; \n\n");
        request.unIndent().addSourceCode("%error: \n").indent().addSourceCode("%let sysrc = 9999; \n").genRCSetCall("&sysrc");
        request.unIndent().addSourceCode("%endMacro: \n\n");
        
        // The macro is closed and called at once, so the generated program runs all the steps
        // above in one call.
        request.addSourceCode("%mend ").addSourceCode(MACRO_NAME).addSourceCode(";\n")
                .addSourceCode("%").addSourceCode(MACRO_NAME).addSourceCode(";\n\n");        
    }
    
    /**
     * Declares the five exception report variables with fixed lengths and labels from the bundle:
     * numeric x_row of length 4, and character x_column ($100), x_type ($50), x_action ($50) and
     * x_note ($200). The main step and both duplicate steps use this same declaration, so the rows
     * they write share one layout and can be appended to WORK.etls_Exceptions.
     */
    protected static void genExcpColumns(CodegenRequest request)
    {
        request.addSourceCode("attrib x_row    length = 4    label = \"").addSourceCode(bundle.getString("DataValidation.RowNumber.label.txt")).addSourceCode("\";\n")
                .addSourceCode("attrib x_column length = $100 label = \"").addSourceCode(bundle.getString("DataValidation.ColumnName.label.txt")).addSourceCode("\";\n")
                .addSourceCode("attrib x_type   length = $50  label = \"").addSourceCode(bundle.getString("DataValidation.TypeOfException.label.txt")).addSourceCode("\";\n")
                .addSourceCode("attrib x_action length = $50  label = \"").addSourceCode(bundle.getString("DataValidation.ActionTaken.label.txt")).addSourceCode("\";\n")
                .addSourceCode("attrib x_note   length = $200 label = \"").addSourceCode(bundle.getString("DataValidation.Notes.label.txt")).addSourceCode("\";\n\n");
    }


    /**
     * Builds one SAS format per translation assignment of every custom rule, by reading the lookup
     * table into a CNTLIN data set and running PROC FORMAT on it. The counter runs across all
     * rules, with the true branch (index 1) visited before the false branch (index 0).
     * genCustomValidation uses the same order to name the formats it calls, so the pairing depends
     * on both methods counting the same assignments in the same order.
     */
    protected static void genCustomFormats(CodegenRequest request, List customValues, DataValidationMetadataHandler customPH) throws MdException
    {
        int count = 0;
        
         for (int i = 0; i < customValues.size(); i++)
         {
             List thisCustom = (List) customValues.get(i);
             
             for (int j = 1; j >= 0; j--)
             {
                 List assignments = (List) thisCustom.get(customPH.getAssignIndex()[j]);
                
                 for (int k = 0; k < assignments.size(); k++)
                 {
                     List thisAssign = (List) assignments.get(k);
                     
                     String metaType = (String) thisAssign.get(customPH.getMetaTypeIndex());
                     Column column = (Column) thisAssign.get(customPH.getColumnIndex());
                     
                     // A missing column stops generation with a CodegenException. The check covers
                     // expression assignments too, even though only translations produce code
                     // here.
                     if (column == null)
                     {
                         throw new CodegenException(bundle.getString("DataValidation.NoCustomColumn.error.txt"));
                     }
                     
                     
                    if (metaType.equals("Translation"))
                    {
                        request.addSectionComment(bundle.messageString("DataValidation.CustomFormats.comment.txt",column.getSASColumnName()));
                        
                        PhysicalTable lookupTable = (PhysicalTable) thisAssign.get(customPH.getTransTableIndex());
                     
                        if (lookupTable == null)
                        {
                            throw new CodegenException(bundle.getString("DataValidation.NoTransTable.error.txt"));
                        }
                        
                        PhysicalTableCG physicalCG = (PhysicalTableCG) CodeGenUtil.getCodeGenClass(lookupTable);
                        // The location, with embedded double quotes doubled, supplies the libref
                        // and member name; for quoted DBMS names the member is quoted again below.
                        // accessPath is called before any code reads the lookup table.
                        String tableName = physicalCG.getDataLocation(request, false, false); 
                        tableName = tableName.replaceAll("\"","\"\"");
                        String libref = PhysicalTableCG.getLibref(tableName);
                        String tname = PhysicalTableCG.getTableName(tableName);
                        physicalCG.accessPath(request);            
                     
                        Column fromColumn = (Column) thisAssign.get(customPH.getTransFromIndex());
                     
                        if (fromColumn == null)
                        {
                            throw new CodegenException(bundle.getString("DataValidation.NoTransFrom.error.txt"));
                        }
                     
                        String fromColumnName = fromColumn.getSASColumnName();
                     
                        Column toColumn = (Column) thisAssign.get(customPH.getTransToIndex());
                     
                        if (toColumn == null)
                        {
                            throw new CodegenException(bundle.getString("DataValidation.NoTransTo.error.txt"));
                        }
                     
                        String toColumnName = toColumn.getSASColumnName();
                        
                        String fromColumnType = fromColumn.getSASColumnType();
                        
                        // translateType decides the kind of format. It is "I", a numeric informat,
                        // when the translated-to column is numeric; otherwise it is the from
                        // column's type. Example: a character code mapped to a numeric value gives
                        // type I, while a character code mapped to a character description gives
                        // type C and a $ name.
                        String translateType = (toColumn.getSASColumnType().equals(NUMERIC) ? INFORMAT : fromColumnType);
                        
                        String validVarNameSetting = "";
                        
                        // For quoted DBMS names, the column and table names are written as name
                        // literals, which SAS accepts only with VALIDVARNAME=ANY. Unless the
                        // request already runs with ANY, the current setting is saved in
                        // etls_vvnOption and restored after the format is built.
                        boolean inQuotes = DBMSNamesPropertyHandler.needQuotes(lookupTable);
                        
                        String finalName;
                       
                        if (inQuotes)
                        {
                            fromColumnName = DBMSNamesUtil.getQuotedString(fromColumnName, false);
                            toColumnName = DBMSNamesUtil.getQuotedString(toColumnName, false);
                         
                            finalName = libref + "." + DBMSNamesUtil.getQuotedString(tname, false);
                         
                            validVarNameSetting = request.getGlobalData("ValidVarName");
                         
                            if (!validVarNameSetting.equals("ANY"))
                            {                         
                                request.addSourceCode("%let etls_vvnOption = %sysfunc(getOption(VALIDVARNAME)); \n")
                                        .addSourceCode("options validVarname = ANY; \n\n");
                            }
                        }
                        else
                        {
                         
                            finalName = libref + "." + tname;
                        }
                     
                        // An empty translation table stops the macro: when genGetNumRows leaves
                        // etls_hasRows at 0, an ERROR %put is written and control jumps to %error.
                        request.genGetNumRows(lookupTable, "etls_hasRows", "1");
                        request.addSourceCode("%if &etls_hasRows = 0 %then \n")
                                .addSourceCode("%do;  \n").indent()
                               .genPercentPutStatement(bundle.messageString("DataValidation.Custom.NoRecords.error.sasmacro.notrans",finalName),"ERROR:")
                               .addSourceCode("%goto error; \n")
                               .unIndent()
                               .addSourceCode("%end; \n\n");
                      
                         // When set, an extra OTHER range maps every value not in the lookup table
                         // to the configured set-to value. genCustomValidation then reports an
                         // exception whenever a translated value equals that value.
                         boolean zeroFlag = ((Boolean)thisAssign.get(customPH.getTransSetValueToFlagIndex())).booleanValue();
                     
                         // Names run _0cFMT, _1cFMT, and so on, in the order assignments are
                         // visited. A character format gets a $ prefix, e.g. $_2cFMT.
                         String formatName = "_" + String.valueOf(count).trim() + "cFMT";
                     
                            count++;
                     
                         if (translateType.equals(CHARACTER))
                         {
                             formatName = "$" + formatName;
                         }
                         
                         // colLength is the assigned column's length when that column is
                         // character, and 32 otherwise; it sets the label width and the DEFAULT
                         // width of the format.
                         int colLength = MIN_FORMAT_LENGTH;
                         
                         if (column.getSASColumnType().equals(CHARACTER))
                         {
                             colLength = column.getSASColumnLength();
                         }
                     
                         request.addSourceCode("data ").addSourceCode(WORK_FMT_TABLE).addSourceCode(" (keep = fmtName start label type hlo default); \n")
                                .indent().addSourceCode("length hlo $1 \n");
                     
                         // An informat returns numbers, so its label is numeric with length 8.
                         // Otherwise the label is character and at least 32 wide: a $10 column
                         // gives label $32, a $60 column gives label $60.
                         if (translateType.equals(INFORMAT))
                            {
                                request.addSourceCode("       label 8 \n");
                            }
                            else
                            {
                                request.addSourceCode("       label $").addSourceCode(String.valueOf(Math.max(MIN_FORMAT_LENGTH, colLength))).addSourceCode("\n");
                            }
                     
                            // start is numeric only for a numeric from column used in a numeric
                            // format; in every other case the keys are text up to 32 characters. A
                            // numeric from column feeding an informat is converted with
                            // left(put(x, 32.)) so it matches that text.
                            if (fromColumnType.equals(NUMERIC) && !translateType.equals(INFORMAT))
                            {
                                request.addSourceCode("       start 8; \n\n");
                            }
                            else
                            {
                                request.addSourceCode("       start $").addSourceCode(String.valueOf(MAX_START_LENGTH)).addSourceCode("; \n\n");
                            }
                     
                         request.addSourceCode("set ").addSourceCode(finalName).addSourceCode(" end=eof; \n\n");
                     
                         if (fromColumnType.equals(NUMERIC) && translateType.equals(INFORMAT))
                         {
                             request.addSourceCode("start = left(put(").addSourceCode(fromColumnName).addSourceCode(",").addSourceCode(NUM_FORMAT_TO_USE).addSourceCode(")); \n");
                         }
                         else
                         {
                             request.addSourceCode("start = ").addSourceCode(fromColumnName).addSourceCode("; \n");
                         }
                      
                         request.addSourceCode("label = ").addSourceCode(toColumnName).addSourceCode("; \n")
                            .addSourceCode("fmtName = \"").addSourceCode(formatName).addSourceCode("\"; \n")
                            .addSourceCode("type = \"").addSourceCode(translateType).addSourceCode("\"; \n")
                            .addSourceCode("default = ").addSourceCode(String.valueOf(colLength)).addSourceCode("; \n")
                            .addSourceCode("hlo = \"\"; \n\n");
                     
                         // One row is written for each lookup row. At end of file, one more row
                         // with hlo "O" is added; CNTLIN reads it as the OTHER range, labelled
                         // with the set-to value.
                         if (zeroFlag)
                         {
                             request.addSourceCode("output; \n\n")
                                    .addSourceCode("if eof then \n")
                                    .addSourceCode("do; \n")
                                    .indent()
                                    .addSourceCode("hlo = \"O\"; \n");
                         
                             if (fromColumnType.equals(NUMERIC) && !translateType.equals(INFORMAT))
                             {
                                 request.addSourceCode("start = -999999; \n");
                             }
                             else
                             {
                                 request.addSourceCode("start = \"-999999\"; \n");
                             }
                         
                             // The set-to value is inserted as written, so it must already be a
                             // valid SAS constant for the label's type.
                             String setTo = (String) thisAssign.get(customPH.getTransSetValueToIndex());
                         
                             request.addSourceCode("label = ").addSourceCode(setTo).addSourceCode("; \n")
                                    .addSourceCode("output; \n")
                                    .unIndent()
                                    .addSourceCode("end; \n");
                         }
                         
                         // PROC FORMAT rejects repeated ranges, so the control data is first
                         // sorted NODUPKEY by start, keeping one row per key. Then the format is
                         // built and the control table deleted.
                         request.unIndent()
                                .addSourceCode("run; \n\n")
                                .addSourceCode("proc sort data = ").addSourceCode(WORK_FMT_TABLE).addSourceCode(" nodupkey; \n").indent()
                                .addSourceCode("by start; \n").unIndent()
                                .addSourceCode("run; \n\n")
                                .addSourceCode("proc format cntlin=").addSourceCode(WORK_FMT_TABLE).addSourceCode("; \n")
                                .addSourceCode("run; \n\n");
                         
                         
                         request.genTableDelete(WORK_FMT_TABLE);
                         
                         // VALIDVARNAME is restored only if it was changed above.
                         if (inQuotes && !validVarNameSetting.equals("ANY"))                         
                         {
                             request.addSourceCode("options validVarname = &etls_vvnOption;\n\n");
                         }
                    }
                 }                 
             }                 
         }              
    }


    /**
     * Builds one informat per invalid-value rule from its lookup table: listed values read as 1,
     * any other value as -1, and genInvalidValuesValidation treats any result other than 1 as
     * invalid. Formats are named _<i>iFMT after the rule's position i in the list, the same index
     * the check uses. Before the format step, generated macro code checks that the lookup table
     * opens, that it has the lookup column and, unless blanks are allowed, that it has rows. A
     * failure writes an ERROR line and jumps to %error.
     */
    protected static void genInvalidValuesFormats(CodegenRequest request, List invalidValues, DataValidationMetadataHandler invalidPH) throws MdException
    {
        for (int i = 0; i < invalidValues.size(); i++)
        {
            List thisList = (List) invalidValues.get(i);
            
            Column chosenColumn = (Column) thisList.get(invalidPH.getColumnIndex());
            if (chosenColumn == null)
            {
                throw new CodegenException(bundle.getString("DataValidation.NoInvalidColumn.error.txt"));
            }
            
            // colLength comes from the validated column, not from the lookup column: its length if
            // character, 32 if numeric. It sets the start length for a character lookup column and
            // the format's DEFAULT width.
            int colLength = MIN_FORMAT_LENGTH;
            if (chosenColumn.getSASColumnType().equals(CHARACTER))
            {
                colLength = chosenColumn.getSASColumnLength();
            }
             
            request.addSectionComment(bundle.messageString("DataValidation.InvalidFormat.comment.txt",chosenColumn.getSASColumnName()));

            PhysicalTable lookupTable = (PhysicalTable) thisList.get(invalidPH.getLookupTableIndex());
            if (lookupTable == null)
            {
                throw new CodegenException(bundle.getString("DataValidation.NoLookupTable.error.txt"));
            }
            
            PhysicalTableCG physicalCG = (PhysicalTableCG) CodeGenUtil.getCodeGenClass(lookupTable);
            
            // recordSetName first holds the location with quotes doubled, for use inside %put
            // messages. It is rebuilt below as the name the SET statement reads.
            String dataLocation = physicalCG.getDataLocation(request, false, false);
            String recordSetName = dataLocation.replaceAll("\"","\"\"");
            String libref = PhysicalTableCG.getLibref(dataLocation); 
            String tname = PhysicalTableCG.getTableName(dataLocation);            
            physicalCG.accessPath(request);
            
            Column firstColumn = (Column) thisList.get(invalidPH.getLookupColumnIndex());
            if (firstColumn == null)
            {
                throw new CodegenException(bundle.getString("DataValidation.NoLookupColumn.error.txt"));
            }
            
            String columnName = firstColumn.getSASColumnName();
            String safeColumnName = columnName.replaceAll("\"","\"\"");
                        
            String columnType = firstColumn.getSASColumnType();
            String formatName = "_" + String.valueOf(i).trim() + "iFMT";
            
            // blankVal "Yes" makes a blank value valid: it suppresses the empty-table error and
            // adds a row for the blank value below.
            String blankVal = invalidPH.getBlanksMetadataValue((String) thisList.get(invalidPH.getBlanksIndex()));
            
            // Check that the lookup table can be opened and has the lookup column.
 
            request.addCommentLine(bundle.getString("DataValidation.InvalidCheckLookup.comment.txt")).
                    genGetNumRows(lookupTable, "etls_hasRows", "1").
                    addSourceCode("\n").
                    genGetColumnExists(lookupTable, firstColumn, "etls_dsid", "etls_lookupVar").     
                    addSourceCode("%if &etls_dsid ne 0 %then \n").
                    addSourceCode("%do; ").
                    addCommentLine(bundle.getString("DataValidation.InvalidLookupOpened.comment.txt")).
                    addSourceCode(" \n").
                    indent().
                    addSourceCode("%if &etls_lookupVar eq 0 %then \n").
                    addSourceCode("%do; \n").indent()
                    .genPercentPutStatement(bundle.messageString("DataValidation.InvalidNoColumn.sasmacro.notrans",safeColumnName,recordSetName),"ERROR:")
                    .addSourceCode("%goto error; \n")
                    .unIndent()
                    .addSourceCode("%end; \n\n");
             
            // With blanks allowed, an empty lookup table is accepted, because the format still
            // gets the blank row and the OTHER row.
            if (!"Yes".equals(blankVal))
            {
                request.addSourceCode("%if &etls_hasRows = 0 %then \n")
                        .addSourceCode("%do; \n").indent()
                        .genPercentPutStatement(bundle.messageString("DataValidation.InvalidNoRecords.sasmacro.notrans",recordSetName),"ERROR:")
                        .addSourceCode("%goto error; \n")
                        .unIndent()
                        .addSourceCode("%end; \n\n");             
            }
             
            request.unIndent()
                   .addSourceCode("%end; ")
                   .addCommentLine(bundle.getString("DataValidation.InvalidLookupOpened.comment.txt")).
                   addSourceCode(" \n").
                   addSourceCode("%else \n").
                   addSourceCode("%do; \n")
                   .indent()
                   .genPercentPutStatement(bundle.messageString("DataValidation.InvalidOpenFailed.sasmacro.notrans",recordSetName),"ERROR:")
                   .addSourceCode("%goto error; \n")
                   .unIndent()
                   .addSourceCode("%end; \n\n");                       
            
            // Quoted DBMS names need VALIDVARNAME=ANY while the lookup table is read.
            String validVarNameSetting = "";
            boolean inQuotes = DBMSNamesPropertyHandler.needQuotes(lookupTable);
            
            if (inQuotes)
            {
                columnName = DBMSNamesUtil.getQuotedString(columnName, false);
                recordSetName = libref + "." + DBMSNamesUtil.getQuotedString(tname, false);
                            
                validVarNameSetting = request.getGlobalData("ValidVarName");
                        
                if (!validVarNameSetting.equals("ANY"))
                 {
                    request.addSourceCode("%let etls_vvnOption = %sysfunc(getOption(VALIDVARNAME)); \n")
                    .addSourceCode("options validVarname = ANY; \n\n");
                 }                
            }
            else
            {
                recordSetName = libref + "." + tname;
            }
             
            request.addCommentLine(bundle.getString("DataValidation.InvalidMakeFormat.comment.txt"))
                    .addSourceCode("data ").addSourceCode(WORK_FMT_TABLE).addSourceCode(" (keep = fmtName start label type hlo default); \n\n").indent()
                    .addSourceCode("length label 4 \n")
                    .addSourceCode("       start ");

                // Numeric lookup values are stored as text, so start is $32 to hold left(put(x,
                // 32.)). A character lookup column uses the validated column's length.
                if (columnType.equalsIgnoreCase(NUMERIC))
                {
                    request.addSourceCode("$").addSourceCode(String.valueOf(MAX_START_LENGTH)).addSourceCode("; \n\n");
                }
                else
                {
                    request.addSourceCode("$").addSourceCode(String.valueOf(colLength)).addSourceCode("; \n\n");
                }
             
                // When the lookup table has rows, each is read with SET and written with label 1.
                // When it has none, the %else branch only sets fmtName, type and default, so the
                // fixed rows written below still carry them.
                request.addSourceCode("%if &etls_hasRows %then \n")
                    .addSourceCode("%do; ")
                    .addCommentLine(bundle.getString("DataValidation.InvalidRecords.comment.txt"))
                    .addSourceCode("\n")
                    .indent()
                    .addSourceCode("set ").addSourceCode(recordSetName).addSourceCode(" end = eof; \n\n");
                
            // Numeric keys get the same left(put(x, 32.)) conversion that
            // genInvalidValuesValidation applies to the checked value, so a stored 42 and a
            // checked 42 both become the text "42".
            if (columnType.equals(NUMERIC))
            {
                request.addSourceCode("start = left(put(").addSourceCode(columnName).addSourceCode(",").addSourceCode(NUM_FORMAT_TO_USE).addSourceCode(")); \n");
            }
            else
            {
                request.addSourceCode("start = ").addSourceCode(columnName).addSourceCode("; \n");
            }
             
            request.addSourceCode("label = 1; \n")
                   .addSourceCode("fmtName = \"").addSourceCode(formatName).addSourceCode("\"; \n")
                   .addSourceCode("type = \"").addSourceCode(INFORMAT).addSourceCode("\"; \n")
                   .addSourceCode("default = ").addSourceCode(String.valueOf(colLength)).addSourceCode("; \n")
                   .addSourceCode("output; \n\n")
                   .addSourceCode("if eof then \n\n")
                   .unIndent()
                   .addSourceCode("%end; ")
                   .addCommentLine(bundle.getString("DataValidation.InvalidRecords.comment.txt"))
                   .addSourceCode(" \n")
                   .addSourceCode("%else \n").addSourceCode("%do; \n").indent().addSourceCode("fmtName = \"")
                   .addSourceCode(formatName).addSourceCode("\"; \n")
                   .addSourceCode("type = \"").addSourceCode(INFORMAT).addSourceCode("\"; \n")
                   .addSourceCode("default = ").addSourceCode(String.valueOf(colLength)).addSourceCode("; \n")
                   .unIndent().addSourceCode("%end; \n\n");

            // This block appends the fixed rows: the optional blank row and the OTHER row. After
            // the DATA, SORT and FORMAT steps, an &syserr above 4 jumps to %error.
            request.addSourceCode("do;  \n\n").indent();
                 
                 // Add the values to the I format.
                 
            if ("Yes".equals(blankVal))
            {
                // The blank row uses "." for a numeric column, because that is the text
                // left(put(., 32.)) gives for a missing number; a character column uses the empty
                // string.
                if (columnType.equalsIgnoreCase(NUMERIC))
                {
                    request.addSourceCode("start = \".\"; \n");
                }
                else
                {
                    request.addSourceCode("start = \"\"; \n\n");
                }
            
                request.addSourceCode("label = 1; \n")
                        .addSourceCode("output; \n\n");
            }
             
             // Map every value not in the lookup list to -1.
             
            request.addSourceCode("start = \"-9999999\"; \n\n")
                   .addSourceCode("hlo = \"O\"; \n")
                   .addSourceCode("label = -1; \n")
                   .addSourceCode("output; \n\n")
                   .unIndent()
                   .addSourceCode("end; \n\n").unIndent()
                   .addSourceCode("run; \n\n")
                   .addSourceCode("%if (&syserr gt 4) %then \n").indent()
                   .addSourceCode("%goto error; \n\n")
                   .unIndent()
                   .addCommentLine(bundle.getString("DataValidation.InvalidDeleteDups.comment.txt"))
                   .addSourceCode("proc sort data = ").addSourceCode(WORK_FMT_TABLE).addSourceCode(" nodupkey; \n")
                   .indent()
                   .addSourceCode("by start; \n")
                   .unIndent()
                   .addSourceCode("run; \n\n")
                   .addSourceCode("%if (&syserr gt 4) %then \n").indent()
                   .addSourceCode("%goto error; \n\n")
                   .unIndent()
                   .addCommentLine(bundle.getString("DataValidation.InvalidCreateFormat.comment.txt"))
                   .addSourceCode("proc format cntlin = ").addSourceCode(WORK_FMT_TABLE).addSourceCode(" library = work; \n")
                   .addSourceCode("run; \n\n")
                   .addSourceCode("%if (&syserr gt 4) %then \n").indent()
                   .addSourceCode("%goto error; \n\n")
                   .unIndent();
             
                 // Now delete the table used to make the format because it is no longer needed.
             
            request.genTableDelete(WORK_FMT_TABLE);
            
            // VALIDVARNAME is restored only if it was changed for this lookup table.
            if (inQuotes && !validVarNameSetting.equals("ANY"))
            {
                request.addSourceCode("options validVarname = &etls_vvnOption;\n\n");
            }                 
         }
    }


    /**
     * Emits, inside the main DATA step, one if/else block per custom rule. Each block holds the
     * rule's condition, then per branch its assignments, an optional exception row and the move or
     * abort flag. Expression assignments become col = expression. Translation assignments apply
     * the format genCustomFormats named _<n>cFMT, with n counted across all rules in the same
     * branch order. Returns every assigned column, one entry per assignment, for the later column
     * mapping.
     */
    protected static List genCustomValidation(CodegenRequest request, List customValues, DataValidationMetadataHandler customPH, boolean needExceptionTable) throws MdException
    {
         List ret = new ArrayList();
         int count = 0;
         
         for (int i = 0; i < customValues.size(); i++)
         {
             List thisList = (List) customValues.get(i);
             
             String name = (String) thisList.get(customPH.getNameIndex());
             // The condition text goes into if (...) unchanged and is echoed in the closing end
             // comment, so it must be valid SAS expression syntax.
             String condition = (String)thisList.get(customPH.getConditionIndex());
             
             // n = 1 is the true branch (the if block) and n = 0 the false branch (the else
             // block). The branch index also selects the assignments, the exception flag and the
             // action from the handler's paired indexes.
             for (int n = 1; n >= 0; n--)
             {
                 String truefalse;
                 
                 if (n == 1)
                 {
                     String tn = bundle.messageString("DataValidation.CustomValues.comment.txt",name);
                     request.addSectionComment(tn);
                     
                     request.addSourceCode("if (").addSourceCode(condition).addSourceCode(") then \n")
                            .addSourceCode("do; \n")
                            .indent();
                     
                     truefalse = bundle.messageString("DataValidation.CustomTrue.comment.txt");
                 }
                 else
                 {
                     request.addSourceCode("else \n")
                            .addSourceCode("do; \n")
                            .indent();
                    
                     truefalse = bundle.messageString("DataValidation.CustomFalse.comment.txt");
                 }
             
                 List thisAssign = (List) thisList.get(customPH.getAssignIndex()[n]);
                 boolean isException = ((Boolean) thisList.get(customPH.getExceptionIndex()[n])).booleanValue();

                 String actionTaken = (String) thisList.get(customPH.getCustomActionIndex()[n]);
                 String metaAction = customPH.getMetaAction(actionTaken);
                 
                 for (int j = 0; j < thisAssign.size(); j++)
                 {
                     List assignEntry = (List) thisAssign.get(j);
                     
                     String metaType = (String) assignEntry.get(customPH.getMetaTypeIndex());
                     Column column = (Column) assignEntry.get(customPH.getColumnIndex());
                     
                     if (column == null)
                     {
                         throw new CodegenException(bundle.getString("DataValidation.NoCustomColumn.error.txt"));
                     }
                     
                     // getColumnName(request, false) gives the name as written in SAS statements;
                     // getSASColumnName is used where the name appears inside quoted text.
                     String columnName = ((ColumnCG) CodeGenUtil.getCodeGenClass(column)).getColumnName(request, false);
                     
                     ret.add(column);
                     
                     if (metaType.equals("Expression"))
                     {
                         String expression = (String) assignEntry.get(customPH.getExpressionIndex());
                         
                         request.addSourceCode(columnName).addSourceCode(" = ").addSourceCode(expression).addSourceCode("; \n");
                     }
                     else
                     {                        
                         // exceptionTrans asks for an exception row when a translation finds no
                         // match. zeroFlag says whether unmatched values were given the set-to
                         // value through the format's OTHER range.
                         boolean exceptionTrans = ((Boolean)assignEntry.get(customPH.getTransExceptionIndex())).booleanValue();
                         boolean zeroFlag = ((Boolean)assignEntry.get(customPH.getTransSetValueToFlagIndex())).booleanValue();
                                          
                         Column fromColumn = (Column) assignEntry.get(customPH.getTransFromIndex());
                         
                         if (fromColumn == null)
                         {
                             throw new CodegenException(bundle.getString("DataValidation.NoTransFrom.error.txt"));
                         }
                                           
                         Column toColumn = (Column) assignEntry.get(customPH.getTransToIndex());
                         
                         if (toColumn == null)
                         {
                             throw new CodegenException(bundle.getString("DataValidation.NoTransTo.error.txt"));
                         }
                                           
                         String fromColumnType = fromColumn.getSASColumnType();
                         String translateType = (toColumn.getSASColumnType().equals(NUMERIC) ? INFORMAT : fromColumnType);
                         
                         // The original value is kept in tempC or tempN, chosen by the assigned
                         // column's type, so it can still be compared and reported after the
                         // assignment overwrites it.
                         String tempColumnName = "";
                         if (column.getSASColumnType().equals(CHARACTER))
                             tempColumnName = "tempC";
                         else
                            tempColumnName = "tempN";  
                         if (exceptionTrans)
                         {
                             request.addSourceCode(tempColumnName).addSourceCode(" = ").addSourceCode(columnName).addSourceCode(";\n");
                         }
                         // The name ends with a period because it is used directly in put and
                         // input calls; a character format also gets the $ prefix, e.g. $_0cFMT.
                         String formatName = "_" + String.valueOf(count).trim() + "cFMT.";
                         count++;
                         
                         if (translateType.equals(CHARACTER))
                         {
                             formatName = "$" + formatName;
                         }
                         
                         // customCol is the type of the column being assigned. Together with
                         // translateType it picks one of six conversions, so the lookup key has
                         // the form the format expects and the result lands in the column's own
                         // type.
                         String customCol = column.getSASColumnType();
                         
                         // Check to see if we need to do some internal conversions to get the
                         // values straight.
                         
                         if (translateType.equals(INFORMAT) && customCol.equals(CHARACTER))
                         {
                             // Informat into a character column: the text is read through the
                             // informat and the numeric result is stored back as left-aligned
                             // text, so a code "A" mapped to 5 is stored as "5".
                             request.addSourceCode(columnName)
                                    .addSourceCode(" = left(put(input(")
                                    .addSourceCode(columnName)
                                    .addSourceCode(", ")
                                    .addSourceCode(formatName)
                                    .addSourceCode(")," + NUM_FORMAT_TO_USE + ")); \n");
                         }
                         else if (translateType.equals(INFORMAT))
                         {
                             // Informat into a numeric column: the number becomes left-aligned
                             // text with put(x, 32.), the same key form genCustomFormats builds
                             // for a numeric from column, and is then read back through the
                             // informat.
                             request.addSourceCode(columnName)
                                    .addSourceCode(" = input(")
                                    .addSourceCode("left(put(")
                                    .addSourceCode(columnName)
                                    .addSourceCode("," + NUM_FORMAT_TO_USE + ")),")
                                    .addSourceCode(" ")
                                    .addSourceCode(formatName)
                                    .addSourceCode("); \n");
                         }
                         else if (translateType.equals(CHARACTER) && customCol.equals(NUMERIC))
                         {
                             // Character format into a numeric column: the number is turned into
                             // text and translated, and the translated text is read back as a
                             // number with the 32. informat.
                             request.addSourceCode(columnName)
                                    .addSourceCode(" = input(put(")
                                    .addSourceCode("left(put(").addSourceCode(columnName).addSourceCode(",").addSourceCode(NUM_FORMAT_TO_USE).addSourceCode(")),")
                                    .addSourceCode(" ").addSourceCode(formatName)
                                    .addSourceCode("), " + NUM_FORMAT_TO_USE + ")")
                                    .addSourceCode("; \n");
                         }
                         else if (translateType.equals(NUMERIC) && customCol.equals(CHARACTER))
                         {
                             // Numeric format into a character column: the text is read as a
                             // number, and the formatted label is stored as text.
                             request.addSourceCode(columnName).addSourceCode(" = put(input(").addSourceCode(columnName).addSourceCode(", " + NUM_FORMAT_TO_USE + ")")
                                    .addSourceCode(", ")
                                    .addSourceCode(formatName)
                                    .addSourceCode("); \n");
                         }
                         else if (customCol.equals(NUMERIC))
                         {
                             // Numeric format into a numeric column: the formatted label is read
                             // back as a number.
                             request.addSourceCode(columnName)
                                    .addSourceCode(" = input(put(").addSourceCode(columnName).addSourceCode(", ")
                                    .addSourceCode(formatName).addSourceCode("), " + NUM_FORMAT_TO_USE + "); \n");
                         }
                         else
                         {
                            // Character format into a character column: the label replaces the
                            // value directly.
                            request.addSourceCode(columnName).addSourceCode(" = put(").addSourceCode(columnName).addSourceCode(", ").addSourceCode(formatName).addSourceCode("); \n");
                         }
                         
                         // With the set-to option, a miss is detected when the result equals the
                         // set-to value; without it, a miss is detected when the result equals the
                         // saved original. Each miss writes an exception row whose note shows the
                         // original value, then clears x_note.
                         if (exceptionTrans)
                         {
                             if (zeroFlag)
                             {
                                 String zeroValue = (String) assignEntry.get(customPH.getTransSetValueToIndex());
                                 
                                 request.addSourceCode("if ").addSourceCode(columnName).addSourceCode(" eq ").addSourceCode(zeroValue).addSourceCode(" then \n"); 
                             }
                             else
                             {
                                 request.addSourceCode("if ").addSourceCode(columnName).addSourceCode(" eq ").addSourceCode(tempColumnName).addSourceCode(" then \n");
                             }
                             
                             request.addSourceCode("do; \n").indent();
                             
                             if (needExceptionTable)
                             {
                                 request.addSourceCode("x_column = \"")
                                        .addSourceCode(column.getSASColumnName().replaceAll("\"","\"\""))
                                        .addSourceCode("\"; \n")
                                        .addSourceCode("x_type = \"")
                                        .addSourceCode(bundle.getString("DataValidation.CustomTransType.label.txt"))
                                        .addSourceCode("\"; \n")
                                        .addSourceCode("x_action = \"\"; \n")
                                        .addSourceCode("x_note = \"")
                                        .addSourceCode(column.getSASColumnName())
                                        .addSourceCode(" = \" || ");
                                
                                 if (column.getSASColumnType().equals(CHARACTER))
                                 {
                                         request.addSourceCode(tempColumnName).addSourceCode("; \n");
                                 }
                                 else
                                 {
                                         // A numeric original is shown as compress(put(x, 20.)),
                                         // so the note has no leading blanks.
                                         request.addSourceCode("compress(put(").addSourceCode(tempColumnName).addSourceCode(", 20.)); \n");
                                 }
                                 
                                 request.addSourceCode("output ").addSourceCode(WORK_EXCEPTIONS_TABLE).addSourceCode("; \n")
				 		.addSourceCode("x_note=\"\"; \n");
                             }
                             
                             request.addSourceCode("i_excp = 1;\n")
                                    .unIndent()
                                    .addSourceCode("end; \n\n");
                         }
                     }
                 }
                 
                 // The branch's exception row has an empty x_column and an x_type of "<rule name>:
                 // <true or false text>". An empty action is replaced by the bundle's no-action
                 // text.
                 if (isException)
                 {
                     if (actionTaken.length() <= 0)
                     {
                         actionTaken = bundle.getString("DataValidation.NoAction.txt");
                     }
                     
                     if (needExceptionTable)
                     {
                         request.addSourceCode("x_column = \"\"; \n")
                                .addSourceCode("x_type = \"").addSourceCode(name).addSourceCode(": ").addSourceCode(truefalse).addSourceCode("\"; \n")
                                .addSourceCode("x_action = \"").addSourceCode(actionTaken).addSourceCode("\"; \n")
                                .addSourceCode("output ").addSourceCode(WORK_EXCEPTIONS_TABLE).addSourceCode("; \n\n");
                     }
                     
                     request.addSourceCode("i_excp = 1; \n");
                 }
                 
                 // MOVE and ABORT only set the row flags i_move and i_abort; no row is output
                 // here.
                 if (metaAction.equals("MOVE"))
                 {
                     request.addSourceCode("i_move = 1; \n");
                 }
                 else if (metaAction.equals("ABORT"))
                 {
                     request.addSourceCode("i_abort = 1; \n");
                 }
                 
                 if (n == 1)
                 {
                     request.unIndent().addSourceCode("end;  /* if (").addSourceCode(condition).addSourceCode(") */\n");
                 }
                 else
                 {
                     request.unIndent().addSourceCode("end;  /* else */\n");
                 }
             }    
             request.addSourceCode("\n");
         }

         return ret;
    }

    
    /**
     * Emits, inside the main DATA step, one missing-value test per rule: a character column is
     * compared with "" and a numeric one with the missing value ".". Each hit sets i_excp and
     * writes an exception row when a report is wanted. It then moves the row, aborts or replaces
     * the value, according to the rule's action.
     */
    protected static void genMissingValuesValidation(CodegenRequest request, List missingValues, DataValidationMetadataHandler missingPH, boolean needExceptionTable) throws MdException
    {
          // Each entry names one column; generate a missing-value check with the chosen action for it.
          for (int i = 0; i < missingValues.size(); i++)
          {
              List thisList = (List) missingValues.get(i);
              
              String actionTaken = (String) thisList.get(missingPH.getActionIndex());
              String metaAction = missingPH.getMetaAction(actionTaken);
              
              // A rule without a column stops generation before its test is emitted.
              Column column = (Column) thisList.get(missingPH.getColumnIndex());
                  
              if (column == null)
              {
                  throw new CodegenException(bundle.getString("DataValidation.NoMissingColumn.error.txt"));
              }
              
              String columnName = ((ColumnCG) CodeGenUtil.getCodeGenClass(column)).getColumnName(request, false);
                       
              String actionColumn = column.getSASColumnName();
              
              request.addSectionComment(bundle.messageString("DataValidation.MissingValue.comment.txt",actionColumn));
              
              if (column.getSASColumnType().equalsIgnoreCase(CHARACTER))
              {
                  request.addSourceCode("if (").addSourceCode(columnName).addSourceCode(" eq \"\") then \n")
                         .addSourceCode("do;\n\n");
              }
              else
              {
                  request.addSourceCode("if (").addSourceCode(columnName).addSourceCode(" eq .) then \n")
                         .addSourceCode("do;\n\n");
              }
              
              request.indent();
              
              String changeValue = "";
              
              if (metaAction.equals("CHANGE"))
              {
                  // changeValue starts with a space and x_action adds another. So action "Change
                  // value to" with expression 0 is reported as "Change value to  0", with two
                  // spaces.
                  changeValue = " " + thisList.get(missingPH.getExpressionIndex());
              }
              
              if (needExceptionTable)
              {
                  request.addCommentLine(bundle.getString("DataValidation.ETLExceptionsSave.comment.txt"))
                         .addSourceCode("x_column = \"").addSourceCode(column.getSASColumnName().replaceAll("\"","\"\"")).addSourceCode("\";\n")
                         .addSourceCode("x_type = \"").addSourceCode(bundle.getString("DataValidation.MissingException.msg.txt")).addSourceCode("\";\n")
                         .addSourceCode("x_action = \"").addSourceCode(actionTaken).addSourceCode(" ").addSourceCode(changeValue.replaceAll("\"","\"\"")).addSourceCode("\";\n")
                         .addSourceCode("output ").addSourceCode(WORK_EXCEPTIONS_TABLE).addSourceCode(";\n\n");
              }
              
              request.addCommentLine(bundle.getString("DataValidation.SetFlags.comment.txt"))
                     .addSourceCode("i_excp = 1;\n");
                     
              if (metaAction.equals("MOVE"))
              {
                  request.addSourceCode("i_move = 1;\n");
              }
              else if (metaAction.equals("ABORT"))
              {
                  request.addSourceCode("i_abort = 1;\n");
              }
              else if (metaAction.equals("CHANGE") && !changeValue.trim().equals(""))
              {
                  // The replacement is inserted as written, with its leading space, so it must be
                  // a SAS constant or expression of the column's type. A blank expression skips
                  // the assignment, leaving the value missing.
                  request.addCommentLine(bundle.messageString("DataValidation.ResetValue.comment.txt",column.getSASColumnName()))
                         .addSourceCode(columnName).addSourceCode(" = ").addSourceCode(changeValue).addSourceCode(";\n"); 
              }
              
              request.unIndent()
                     .addSourceCode("\n")
                     .addSourceCode("end;  ")
                     .addCommentLine(bundle.messageString("DataValidation.ColumnIsMissing.comment.txt",column.getSASColumnName()))
                     .addSourceCode("\n");
          }            
    }

	
      /*  This method generates the invalid value checks, which apply the
        * lookup formats built by genInvalidValuesFormats.
        * @param request
        * @param invalidValues
        * @param invalidPH
        * @param targetDSName
        * @param needExceptionTable
        * @throws com.ralnoro.metadata.MdException
        */   
       
      protected static void genInvalidValuesValidation(CodegenRequest request, List invalidValues, DataValidationMetadataHandler invalidPH, String targetDSName, boolean needExceptionTable) throws MdException
      {
          
            // Each rule's informat is found by its position i, matching the _<i>iFMT name
            // genInvalidValuesFormats gave it, so both methods must receive the same list in the
            // same order.
            for (int i = 0; i < invalidValues.size(); i++)
            {
                List thisList = (List) invalidValues.get(i);
          
                String actionTaken = (String) thisList.get(invalidPH.getActionIndex());
                String metaAction = invalidPH.getMetaAction(actionTaken);
                String customValue = "";
                
               /* For a change action, append the new value to the action text.
                */
               
                if (metaAction.equals("CHANGE"))
                {
                    // For CHANGE the action text becomes, for example, "Change value to 0". Double
                    // quotes in it are turned into single quotes because it ends up inside a
                    // double-quoted x_action literal.
                    customValue = (String) thisList.get(invalidPH.getExpressionIndex());
                    
                    actionTaken = actionTaken + " " + customValue;
                    
                    actionTaken = actionTaken.replaceAll("\"", "'");
                }
                
                
            
                Column column = (Column) thisList.get(invalidPH.getColumnIndex());
                
                if (column == null)
                {
                    throw new CodegenException(bundle.getString("DataValidation.NoInvalidColumn.error.txt"));
                }
                
                String columnName = ((ColumnCG) CodeGenUtil.getCodeGenClass(column)).getColumnName(request, false);
                                
                // Double quotes in the name are doubled for use inside quoted SAS strings such as
                // x_column.
                String safeColumnName = column.getSASColumnName().replaceAll("\"","\"\"");
                
                String columnType = column.getSASColumnType();
                String formatName = "_" + String.valueOf(i).trim() + "iFMT.";
                String exceptionType = bundle.getString("DataValidation.InvalidException.msg.txt");
                
                request.addSectionComment(bundle.messageString("DataValidation.InvalidColumn.comment.txt",safeColumnName))
                        .addCommentLine(bundle.getString("DataValidation.InvalidApplyFormat.comment.txt"));
                
                // The checked value goes through the rule's informat. A numeric column is first
                // made into left-aligned text the same way the lookup keys were, so 42 is looked
                // up as "42". Listed values give 1 and all others give the OTHER value, -1.
                request.addSourceCode("etls_valid_flg = input(");
                
                if (columnType.equals(NUMERIC))
                {
                    request.addSourceCode("left(put(")
                            .addSourceCode(columnName)
                            .addSourceCode("," + NUM_FORMAT_TO_USE + "))");
                }
                else
                {
                    request.addSourceCode(columnName);
                }
                
                request.addSourceCode(", ")
                       .addSourceCode(formatName)
                       .addSourceCode("); \n\n")
                       .addSourceCode("if (etls_valid_flg ne 1) then \n")
                       .addSourceCode("do; ")
                       .addCommentLine(bundle.getString("DataValidation.InvalidFoundInvalid.comment.txt"))
                       .addSourceCode("\n")
                       .indent()
                       .addCommentLine(bundle.getString("DataValidation.SetFlags.comment.txt"))
                       .addSourceCode("i_excp = 1; \n");
                
                if (needExceptionTable)
                {
                    request.addSourceCode("\n")
                           .addCommentLine(bundle.getString("DataValidation.InvalidUpdateExcp.comment.txt"))
                           .addSourceCode("x_row    = _n_; \n")
                           .addSourceCode("x_column = \"")
                           .addSourceCode(safeColumnName)
                           .addSourceCode("\"; \n")
                           .addSourceCode("x_type   = \"")
                           .addSourceCode(exceptionType)
                           .addSourceCode("\"; \n")
                           .addSourceCode("x_action = \"")
                           .addSourceCode(actionTaken)
                           .addSourceCode("\"; \n")
                           .addSourceCode("output ").addSourceCode(WORK_EXCEPTIONS_TABLE).addSourceCode("; \n\n");
                }
                
                // Perform the chosen action.
                if (metaAction.equals("MOVE"))
                {
                    request.addSourceCode("i_move = 1; \n\n");
                }
                else if (metaAction.equals("ABORT"))
                {
                    request.addSourceCode("i_abort = 1; \n\n");
                }
                else if (metaAction.equals("CHANGE") && customValue.length() > 0)
                {
                    // CHANGE replaces the invalid value with the expression as written; an empty
                    // expression leaves the value as it was.
                    request.addSourceCode(columnName).addSourceCode(" = ").addSourceCode(customValue).addSourceCode("; \n\n");
                }
                
                request.unIndent()
                        .addSourceCode("end; ")
                        .addCommentLine(bundle.getString("DataValidation.InvalidFoundInvalid.comment.txt"))
                        .addSourceCode("\n");
                
            }     
      }
      
        /*
          Generates the duplicate value checks, within the source and, when
          requested, against the final target table.
          */  
      
  protected static void genDuplicateValuesValidation(CodegenRequest request, List duplicateValues, DataValidationMetadataHandler duplicatePH, String keepColumns, String selectColumns, ClassifierMap utilityMap, String etls_validData, String errorTableName, boolean needExceptionTable, boolean useView)throws MdException
    {
        // The section heading is written once, ahead of all duplicate rules.
        if (duplicateValues.size() > 0)
            request.addSectionComment(bundle.messageString("DataValidation.Duplicates.comment.txt"));
         
        // Each duplicate rule becomes its own pass. The pass sorts the current etls_Source by the
        // rule's columns and splits it into unique rows and duplicate groups in a DATA step. It
        // then appends duplicate exceptions and moved rows and points etls_Source at the result,
        // so the next rule reads it.
        for (int i = 0; i < duplicateValues.size(); i++)
        {
            List thisList = (List) duplicateValues.get(i);
            
            String duplicateAction = (String) thisList.get(duplicatePH.getActionIndex());
            String metaAction = duplicatePH.getMetaAction(duplicateAction);
            // getMetaTable turns the chosen table text into a code; "TARGET" adds a second check
            // of the sorted rows against the existing final target.
            String metaTable = (String) thisList.get(duplicatePH.getTableIndex());
            metaTable = duplicatePH.getMetaTable(metaTable);
                  
            List columns = (List) thisList.get(duplicatePH.getColumnListIndex());

            // A rule without BY columns cannot be checked, so generation stops.
            if (columns.isEmpty())
            {
               throw new CodegenException(bundle.getString("DataValidation.Duplicates.NoByColumns.msg.txt"));
            }             
             
            // byColumns holds the names as used in BY statements; byColumnNames holds the plain
            // SAS names for headings and for the x_column text.
            String byColumns = request.makeColumnList(columns, "   ");
            byColumns = byColumns.trim();
            
            List byColumnNameList = new ArrayList();
            
            for (int j = 0; j < columns.size(); ++j)
            {
                byColumnNameList.add(((Column)columns.get(j)).getSASColumnName());
            }
            
            String byColumnNames = request.makeColumnList(byColumnNameList, "   ");
            byColumnNames = byColumnNames.trim();
            
            // Duplicates are found with first. and last. of the last BY column, taken from the end
            // of the list and skipping null entries. A row with both set is alone in its group;
            // any other row belongs to a group of two or more rows with equal values in every BY
            // column.
            String lastByColumnName = null;
            for (int j = columns.size()-1; j >= 0; --j)
            {
                Column column = (Column) columns.get(j);
                
                if (column != null)
                {
                    lastByColumnName = ((ColumnCG) CodeGenUtil.getCodeGenClass(column)).getColumnName(request, false);
                    break;
                }
            }
                
            // At most one of these is true; for any other action code all three are false.
            boolean moveDupes = metaAction.equals("MOVE");
            boolean moveAll = metaAction.equals("MOVEALL");
            boolean abortJob = metaAction.equals("ABORT");
            
            String commentLine = bundle.messageString("DataValidation.Duplicates.Heading.comment.txt","Source",byColumnNames.trim());
            
            request.addCommentLine(commentLine);
            
            // With a report, the source is copied with x_row = _n_ before sorting, so each
            // exception shows the row's position in the original order. Without one, the sort
            // writes straight to WORK.etls_Source.
            if (needExceptionTable)
            {
                request.addCommentLine(bundle.messageString("DataValidation.CreateRow.comment.txt"))
                       .addSourceCode("data ").addSourceCode(WORK_SOURCE_TABLE).addSourceCode("; \n").indent()
                       .addSourceCode("set &etls_Source; \n")
                       .addSourceCode("attrib x_row length=4 label=\"Row Number\"; \n")
                       .addSourceCode("x_row = _n_; \n").unIndent()
                       .addSourceCode("run; \n\n")
                       .addCommentLine(bundle.messageString("DataValidation.Sort.comment.txt"))
                       .addSourceCode("proc sort data = ").addSourceCode(WORK_SOURCE_TABLE).addSourceCode("; \n");
            }
            else
            {
                request.addCommentLine(bundle.messageString("DataValidation.Sort.comment.txt"))
                       .addSourceCode("proc sort data = &etls_Source out = ").addSourceCode(WORK_SOURCE_TABLE).addSourceCode("; \n");
            }
            
            request.indent()
                    .addSourceCode("by ").addSourceCode(byColumns).addSourceCode(";\n")
                    .unIndent()
                    .addSourceCode("run; \n\n");
        
            // The intermediate output is deleted only after the source has been copied to
            // WORK.etls_Source, because etls_Source may name this very table after the main step
            // or an earlier duplicate pass.
            request.genTableDelete(etls_validData);
            
            if (useView)
            {
                if (moveDupes || moveAll)
                {
                    request.genPercentPutStatement(bundle.getString("DataValidation.NoView.comment.sasmacro.notrans")).addSourceCode("\n");
                }
            }
            
            request.addSourceCode("data ").addSourceCode(etls_validData).addSourceCode("\n").addSourceCode("        (")
                    .addSourceCode(keepColumns);
            
            // x_row is kept in the output only for a target check with a report, so the SQL join
            // below can carry source row numbers into the exceptions. When no target exists, the
            // %else branch at the end drops it again.
            if (metaTable.equals("TARGET") && needExceptionTable)
            {
                request.addSourceCode(" x_row");
            }
            
            request.addSourceCode(")\n");
            
            // With MOVE or MOVEALL a second output takes the moved rows, and the view option below
            // is left off; for view output a %put note above reports this.
            if (moveDupes || moveAll)
            {
                request.addSourceCode("     ").addSourceCode(WORK_ERROR_TABLE).addSourceCode("\n")
                        .addSourceCode("        (").addSourceCode(keepColumns).addSourceCode(")");
            }
            
            if (needExceptionTable)
            {
                request.addSourceCode("\n")
                .addSourceCode("     ").addSourceCode(WORK_DUPS_TABLE).addSourceCode("\n")
                .addSourceCode("        (keep = x_row x_column x_type x_action x_note)");
            }
            
            if (useView && !moveDupes && !moveAll)
            {
                request.addSourceCode("\n / view = ").addSourceCode(etls_validData);
            }
            
            // The BY statement must match the sort above, since first. and last. are computed from
            // it.
            request.addSourceCode(";\n\n").indent()
                    .addSourceCode("set ").addSourceCode(WORK_SOURCE_TABLE).addSourceCode(" end=eof;\n")
                    .addSourceCode("by ").addSourceCode(byColumns).addSourceCode(";\n\n");
            
            if (needExceptionTable)
            {
                genExcpColumns(request);
                
                // x_type, x_action and x_column are the same for every duplicate of this rule, so
                // they are set once with RETAIN.
                request.addSourceCode("retain x_type \"")
                        .addSourceCode(bundle.getString("DataValidation.DuplicateException.msg.txt"))
                        .addSourceCode("\";\n")
                        .addSourceCode("retain x_action \"")
                        .addSourceCode(duplicateAction)
                        .addSourceCode("\"; \n")
                        .addSourceCode("retain x_column \"")
                        .addSourceCode(byColumnNames.replaceAll("\"","\"\""))
                        .addSourceCode("\"; \n\n");
            }
            
            if (abortJob)
            {
                request.addSourceCode("retain i_abort &m_abort; \n");
            }
            
            request.addSourceCode("retain i_excp &m_excp; \n\n");
            
            // The note lists each BY column with its value. With a numeric ID and a character NAME
            // it becomes x_note = "ColumnValues:" || " ID=" || compress(put(ID,15.)) || " NAME="
            // || trim(left(NAME)). It stays empty without a report and is reused in the target
            // check below.
            StringBuffer noteInfo = new StringBuffer();
            
            if (needExceptionTable)
            {
                noteInfo = new StringBuffer("x_note = \"ColumnValues:\"");
                
                for (int j = 0; j < columns.size(); ++j)
                {
                    Column column = (Column) columns.get(j);
                    
                    if (column == null)
                    {
                        throw new CodegenException(bundle.getString("DataValidation.NoDuplicateColumn.error.txt"));
                    }
                    
                    String data = ((ColumnCG) CodeGenUtil.getCodeGenClass(column)).getColumnName(request).trim();
                    
                    noteInfo.append(" || \n         \" ").append(column.getSASColumnName()).append("=\" || ");
                    
                    if (column.getSASColumnType().equals(CHARACTER))
                    {
                        noteInfo.append("trim(left(" + data + "))");
                    }
                    else
                    {
                        noteInfo.append("compress(put(" + data + ",15.))");
                    }
                }
            }            
           
            // A quoted name literal keeps its opening quote in front of first./last.
            String auto = "";
            String genName;
                       
            // A name literal such as 'my col'n keeps its opening quote in front of first. and
            // last., giving 'first.my col'n and 'last.my col'n. Other names are used as they
            // stand.
            if (lastByColumnName.startsWith("'"))
            {
                auto = "'";
                genName = lastByColumnName;
            }
            else if (lastByColumnName.startsWith("\""))
            { 
                auto = "\"";
                genName = lastByColumnName;
            }
            else
            {
                genName = lastByColumnName;
            }
           
            if (auto.length() > 0)
            { 
                genName = lastByColumnName.substring(1);
            }                      

            // Rows of a duplicate group enter this block; rows alone in their group go to the
            // validated output through the else below.
            request.addSourceCode("if not (").addSourceCode(auto).addSourceCode("first.").addSourceCode(genName).addSourceCode(" and \n")
                    .addSourceCode("        ").addSourceCode(auto).addSourceCode("last.").addSourceCode(genName).addSourceCode(") then \n")
                    .addSourceCode("do; \n\n").indent();
              
            if (needExceptionTable)
            {
                request.addCommentLine(bundle.getString("DataValidation.ETLExceptionsSave.comment.txt"))
                       .addSourceCode(noteInfo.toString()).addSourceCode(";\n\n")
                       .addSourceCode("output ").addSourceCode(WORK_DUPS_TABLE).addSourceCode("; \n\n");
            }
            
            // MOVE keeps the first row of each duplicate group in the validated output and sends
            // the rest to WORK.etls_Errors; MOVEALL sends every row of the group there. For key
            // values 1, 1, 1, MOVE keeps one row and moves two, while MOVEALL moves all three.
            if (moveDupes)
            {
                request.addSourceCode("if ").addSourceCode(auto).addSourceCode("first.").addSourceCode(genName).addSourceCode(" then \n")
                        .indent()
                        .addSourceCode("output ").addSourceCode(etls_validData).addSourceCode(";  ")        
                        .addCommentLine(bundle.getString("DataValidation.MoveOne.comment.txt"))
                        .unIndent()
                        .addSourceCode("else \n")
                        .indent();
            }
            
            if (moveDupes || moveAll)
            {
                request.addSourceCode("output ").addSourceCode(WORK_ERROR_TABLE).addSourceCode(";  ")
                        .addCommentLine(bundle.getString("DataValidation.MoveToError.comment.txt"))
                        .addSourceCode("\n");
                                  
                if (moveDupes)
                {
                    request.unIndent();
                }
            }
            else if (abortJob)
            {     
                // ABORT only raises i_abort here; the job is stopped later by the check
                // genAbortJob emits after all passes.
                request.addCommentLine(bundle.getString("DataValidation.SetFlags.comment.txt"))
                       .addSourceCode("\n")
                       .addSourceCode("i_abort=1; \n");
            }             
             
                
            // Rows of a duplicate group reach the validated output only through the MOVE branch.
            // Under ABORT or a non-moving action they are recorded only by the flags and the
            // exception row.
            request.addSourceCode("i_excp = 1; \n\n")
                    .unIndent()
                    .addSourceCode("end; ")
                    .addCommentLine(bundle.getString("DataValidation.DuplicateValue.comment.txt"))
                    .addSourceCode("\n")
                    .addCommentLine(bundle.getString("DataValidation.MoveToOutput.comment.txt"))
                    .addSourceCode("else \n")
                    .indent()
                    .addSourceCode("output ").addSourceCode(etls_validData).addSourceCode("; \n\n")
                    .unIndent();
                    
            // At end of file the retained flags are copied back to m_excp and m_abort, so the next
            // step and the final abort check see them. For an empty input the step stops at SET
            // before this block runs, and the macro values stay as they were.
            request.addSourceCode("if eof then \n")
                    .addSourceCode("do; \n").indent()
                    .addCommentLine(bundle.getString("DataValidation.CreateFlags.comment.txt"))
                    .addSourceCode("call symput(\"m_excp\", put(i_excp, 1.)); \n");
         
            if (abortJob)
            {
                request.addSourceCode("call symput(\"m_abort\", put(i_abort, 1.)); \n");
            }
            
            request.unIndent().addSourceCode("end; \n\n")
                    .unIndent()
                    .addSourceCode("run; \n\n");
            request.genRCSetCall("&syserr");   
         
        
                // FORCE lets the append run even when the two tables' variables differ; the
                // exceptions from this pass are added to the report table.
                if (needExceptionTable)
                {
                    request.addCommentLine(bundle.getString("DataValidation.UpdateExceptions.comment.txt"))
                            .addSourceCode("proc append base=").addSourceCode(WORK_EXCEPTIONS_TABLE)
                            .addSourceCode(" data=").addSourceCode(WORK_DUPS_TABLE).addSourceCode(" force; \n")
                            .addSourceCode("run; \n\n");
                }
            
        
          if (moveDupes || moveAll)
          {
              ValidationUtil.genUpdateErrorTable(request, WORK_ERROR_TABLE, errorTableName);
          }
          
          // At most three WORK tables are removed after a pass: the duplicate exceptions, the
          // sorted copy and the moved rows.
          List tablesToDelete = new ArrayList(3);
          
          if (needExceptionTable)
          {
              tablesToDelete.add(WORK_DUPS_TABLE);
          }
          
          tablesToDelete.add(WORK_SOURCE_TABLE);
          
          if (moveDupes || moveAll)
          {
             tablesToDelete.add(WORK_ERROR_TABLE);
          }
          
          request.addCommentLine(bundle.getString("DataValidation.DeleteTempTables.comment.txt"))
                    .genTableDelete(tablesToDelete);
          
          // The next rule, the target check and the column mapping all read the output of this
          // pass.
          request.addSourceCode("%let etls_Source=").addSourceCode(etls_validData).addSourceCode(";\n\n");
          
          // The target check compares the deduplicated source with the permanent table found by
          // getNextPhysicalTable. It runs only when that table exists at run time, that is when
          // etls_exist is greater than 0.
          if (metaTable.equals("TARGET"))
          {
              PhysicalTable finalTable = getNextPhysicalTable(request, utilityMap);
              PhysicalTableCG physicalCG = (PhysicalTableCG) CodeGenUtil.getCodeGenClass(finalTable);
              String tableName = physicalCG.getDataLocation(request, false, true);

              request.addCommentLine(bundle.messageString("DataValidation.Duplicates.Heading.comment.txt","Source+Target",byColumnNames));
                  
              // accessPath is called before the existence test and the join read the table.
              physicalCG.accessPath(request);
              request.addCommentLine(bundle.getString("DataValidation.Exist.comment.txt"))
                      .genTableExist(tableName, "DATA", "etls_exist")
                      .addSourceCode("%if &etls_exist > 0 %then \n")
                      .addSourceCode("%do;  ")
                      .addCommentLine(bundle.getString("DataValidation.TargetExists.comment.txt"))
                      .indent()
                      .addCommentLine(bundle.messageString("DataValidation.SQL.comment.txt"))
                      .addSourceCode("proc sql;\n").indent()
                      .addSourceCode("create table ").addSourceCode(WORK_ERROR_TABLE).addSourceCode(" as \n").indent()
                      .addSourceCode(selectColumns);
              
              // The SQL selects the target's columns for every source row whose BY columns equal
              // those of a target row into WORK.etls_Errors. With a report it also selects the
              // source x_row.
              if (needExceptionTable)
              {
                  request.addSourceCode(", x_row");
              }
              
              request.addSourceCode("\n").indent()
                      .addSourceCode("from ").addSourceCode(tableName).addSourceCode(" as t \n")
                      .addSourceCode("       inner join \n").addSourceCode("     &etls_Source as s \n");
                         
              // For BY columns A and B this builds on t.A = s.A and t.B = s.B, with a line break
              // before the second term.
              StringBuffer join = new StringBuffer("on ");
              
              for (int n = 0; n < columns.size(); n++)
              {
                  Column column = (Column) columns.get(n);
                              
                  if (column == null)
                  {
                       throw new CodegenException(bundle.getString("DataValidation.NoDuplicateColumn.error.txt"));
                  }
                              
                  String columnName = ((ColumnCG) CodeGenUtil.getCodeGenClass(column)).getColumnName(request).trim();
                              
                  if (n > 0)
                  {
                     join.append(" and \n   ");
                  }
                              
                   join.append("t.").append(columnName).append(" = s.").append(columnName);
              }
              
              request.addSourceCode(join.toString()).addSourceCode("\n")
                      .unIndent()
                      .unIndent()
                      .addSourceCode("; \n")
                      .unIndent()
                      .addSourceCode("quit; \n\n")
                      .genRCSetCall("&sqlrc");   
        
                  // Matched rows go to the error table without x_row, which the rows moved earlier
                  // do not carry either.
                  if (moveDupes || moveAll)
                 {
                      StringBuffer keep = new StringBuffer(WORK_ERROR_TABLE);
                      
                      if (needExceptionTable)
                      {
                           keep.append(" (drop = x_row)");
                      }
                      ValidationUtil.genUpdateErrorTable(request, keep.toString(), errorTableName);
                }
                
              // With a report, each matched row becomes a duplicate exception with the same
              // retained texts and note as in the source check. If any row matched, m_excp is set
              // at end of file, and m_abort as well for ABORT.
              if (needExceptionTable)
              {
                 // The error table has the same row structure as the exception rows,
                 // so build the duplicate exceptions from it.
                 
                request.addSourceCode("data ").addSourceCode(WORK_DUPS_TABLE)
                        .addSourceCode(" (keep = x_row x_column x_type x_action x_note);\n\n").indent()
                        .addSourceCode("set ").addSourceCode(WORK_ERROR_TABLE).addSourceCode(" end=eof; \n")
                        .addCommentLine(bundle.getString("DataValidation.ETLExceptionsColumns.comment.txt"));
                              
                genExcpColumns(request);
                              
                 request.addSourceCode("retain x_type \"")
                         .addSourceCode(bundle.getString("DataValidation.DuplicateException.msg.txt"))
                         .addSourceCode("\";\n")
                         .addSourceCode("retain x_action \"")
                        .addSourceCode(duplicateAction)
                        .addSourceCode("\";\n\n")
                        .addSourceCode("x_column = \"")
                        .addSourceCode(byColumnNames.replaceAll("\"","\"\""))
                        .addSourceCode("\"; \n")
                        .addSourceCode(noteInfo.toString()).addSourceCode("; \n\n")
                        .addSourceCode("if eof then \n")
                        .addSourceCode("do; \n").indent()
                        .addSourceCode("call symput(\"m_excp\", \"1\"); \n");
                              
                        if (abortJob)
                        {
                              request.addSourceCode("call symput(\"m_abort\", \"1\"); \n");
                        }
                              
                        request.unIndent().addSourceCode("end; \n")
                                .unIndent().addSourceCode("  run; \n\n");
                              
                        request.addCommentLine(bundle.getString("DataValidation.UpdateExceptions.comment.txt"))
                                .addSourceCode("proc append base=").addSourceCode(WORK_EXCEPTIONS_TABLE)
                                .addSourceCode(" data=").addSourceCode(WORK_DUPS_TABLE).addSourceCode(" force; \n")
                                .addSourceCode("run; \n\n");
              }
              else
              {
                    // Without an exception table, set the flags when the error table has any rows.
                           
                            request.genGetNumRows(WORK_ERROR_TABLE, "etls_hasRows", false, "1")
                                    .addSourceCode("%if &etls_hasRows %then \n")
                                    .addSourceCode("%do; \n").indent()
                                    .addSourceCode("%let m_excp = 1; \n");
                                    
                                    // ABORT also raises m_abort, so the final abort check stops
                                    // the job.
                                    if (abortJob)
                                    {
                                        request.addSourceCode("%let m_abort = 1; \n");
                                    }
                                    
                            request.unIndent()
                                    .addSourceCode("%end; \n\n");
              }
                    
              // For a move, the matched keys are sorted NODUPKEY without x_row and the tracking
              // column. A MERGE then removes every source row whose key appears among them.
              // &etls_Source is already in BY order from the pass above, which MERGE needs.
              // Example: source keys 1, 2 and 3, with 2 also in the target, leave 1 and 3.
              if (moveDupes || moveAll)
              {
                        StringBuffer options = new StringBuffer();
                      
                        if (needExceptionTable)
                        {
                            options.append(" x_row");
                        }
                      
                        if (errorTableName.length() > 0)
                        {
                            // Leave the tracking column out of the comparison.
                            options.append(" " + "ETL_Error_JobRunTime");
                        }
                      
                        if (options.length() > 0)
                        {
                            options.insert(0, "(drop =").append(") ");
                        }
                      
                        request.addSourceCode("proc sort data = ").addSourceCode(WORK_ERROR_TABLE).addSourceCode(options).addSourceCode(" nodupkey; \n").indent()
                                .addSourceCode("by " + byColumns + "; \n")
                                .unIndent()
                                .addSourceCode("run; \n\n");
                      
                        options = new StringBuffer();
                      
                        if (needExceptionTable)
                        {
                            options.append(" (drop = x_row)");
                        }
                                
                        request.addSourceCode("data ").addSourceCode(etls_validData).addSourceCode(";\n").indent()
                                .addSourceCode("merge &etls_Source").addSourceCode(options).addSourceCode("\n")
                                .addSourceCode("      ").addSourceCode(WORK_ERROR_TABLE).addSourceCode(" (in=inDups); \n")
                                .addSourceCode("by ").addSourceCode(byColumns).addSourceCode("; \n")
                                .addSourceCode("if inDups then \n")
                                .indent()
                                .addSourceCode("delete; \n")
                                .unIndent()
                                .unIndent()
                                .addSourceCode("run; \n\n");
                          
                                request.genRCSetCall("&syserr");
              }
              
                    // The list is reused for the WORK tables this target check created.
                    tablesToDelete.clear();
                    
                    if (needExceptionTable)
                    {
                        tablesToDelete.add(WORK_DUPS_TABLE);
                    }
                    
                    if (moveDupes || moveAll)
                    {
                        tablesToDelete.add(WORK_ERROR_TABLE);
                    }
              
              if (!tablesToDelete.isEmpty())
              {
                  request.addCommentLine(bundle.getString("DataValidation.DeleteTempTables.comment.txt"))
                            .genTableDelete(tablesToDelete);
               }
              
              request.unIndent()
                      .addSourceCode("%end; ")
                      .addCommentLine(bundle.getString("DataValidation.TargetExists.comment.txt"))
                      .addSourceCode("\n");
              
              
              
              // When no target exists yet, the x_row column kept for the join is dropped from the
              // output so it does not reach the target.
              if (needExceptionTable)
              {            
                  request.addSourceCode("%else \n")
                          .addSourceCode("%do;  ")
                          .addCommentLine(bundle.getString("DataValidation.TargetDoesNotExist.comment.txt"))
                          .indent()
                          .addSourceCode("data ").addSourceCode(etls_validData).addSourceCode("; \n").indent()
                          .addSourceCode("set ").addSourceCode(etls_validData).addSourceCode(" (drop = x_row); \n")
                          .unIndent()
                          .addSourceCode("run; \n").unIndent()
                          .addSourceCode("%end; ")
                          .addCommentLine(bundle.getString("DataValidation.TargetDoesNotExist.comment.txt"))
                          .addSourceCode("\n");
              }
          }
      }
    }

  
  /**
   * Searches from the first step of utilityMap, through its step dependencies, for a permanent
   * output table. Each successor reached becomes the current step, and the targets of each of its
   * transformations are checked for a PhysicalTable that is not a WorkTable. If none is found
   * there, the search recurses into that transformation's map. The walk over one precedence entry
   * stops when it meets the current step again. When nothing is found a CodegenException is
   * raised, so a TARGET duplicate rule needs such a table reachable this way.
   */
  protected static PhysicalTable getNextPhysicalTable(CodegenRequest request, ClassifierMap utilityMap) throws MdException
  {      
         PhysicalTable physicalTable = null;
         TransformationStep startStep = (TransformationStep)utilityMap.getSteps(false).get(0);
             
         TransformationStep thisStep = startStep;
             
         AssociationList precedenceList = thisStep.getPredecessorDependencies();
             
         // Walk the successor steps and look for the first permanent physical table
         // among the targets of their transformations.
         
         for (int k=0; k< precedenceList.size(); k++)
         {
            StepPrecedence thisPrecedence = (StepPrecedence)precedenceList.get(k);
            AssociationList successors = thisPrecedence.getSuccessors();
            for (int m=0; m < successors.size(); m++)
            {
                TransformationStep successor = (TransformationStep) successors.get(m);
                if (successor == thisStep)
                    break;
                thisStep = successor;
                AssociationList currentAll = thisStep.getTransformations();
                for (int n=0; n < currentAll.size(); n++)
                {
                    ClassifierMap thisMap = (ClassifierMap)currentAll.get(n);
                    AssociationList targets = thisMap.getClassifierTargets();
                    // Walk down targets.
                    for (int p = 0; p < targets.size(); p ++)
                    {
                        DataTable candTarget = (DataTable)targets.get(p);
                        // A WorkTable is skipped even though it is a PhysicalTable, so only
                        // permanent tables qualify.
                        if ((candTarget instanceof PhysicalTable) && !(candTarget instanceof WorkTable))
                        {
                            physicalTable = (PhysicalTable) candTarget;
                            break;
                        }
                    }
                    // The recursion starts again from the first step of that transformation's own
                    // map, so the search goes past this transformation.
                    if (physicalTable != null)
                        break;
                    else 
                         physicalTable = getNextPhysicalTable(request, thisMap);
                    if (physicalTable != null)                           
                                break;
                    
                }
                if (physicalTable != null)
                    break; 
            }
            if (physicalTable != null)
                break; 
        }
        if (physicalTable == null)
        {
            throw new CodegenException(bundle.getString("DataValidation.NoFinalTarget.msg.txt"));
        }
      return (physicalTable);
  }
}
