package com.ralnoro.codegen;

import com.ralnoro.metadata.AssociationList;
import com.ralnoro.metadata.ClassifierMap;
import com.ralnoro.metadata.Column;
import com.ralnoro.metadata.DataTable;
import com.ralnoro.metadata.Extension;
import com.ralnoro.metadata.FeatureMap;
import com.ralnoro.metadata.MdException;
import com.ralnoro.metadata.MiningResult;
import com.ralnoro.metadata.Root;
import com.ralnoro.metadata.TextStore;
import com.ralnoro.metadata.TransformationStep;
import com.ralnoro.workspace.WAdminResource;

import java.util.ArrayList;
import java.util.List;

/**
 * Generates the code for a SAS Mining Results transformation: the source
 * columns are mapped to the required scoring inputs, generated columns are
 * assigned and the stored mining model code is appended.
 */

public class SasMiningResults {

    private static WAdminResource bundle =
        WAdminResource.getBundle(SasMiningResults.class);

    private static final String SYSTEM_OPTIONS = "SystemOptions";
    private static final String GEN_MODEL_KEY = "Generated ModelKey Column";
    private static final String GEN_DATE_TIME = "Generated DateTime Column";
    private static final String GEN_DATE = "Generated Date Column";
    private static final String KEY_CODE = "Key";

    private SasMiningResults() {

    }

    /**
     * Order matters: checks, metadata gathering, target delete, column mapping, then one data
     * step. That step assigns the generated columns and appends the stored model code, and the
     * return-code call follows it.
     */
    public static void executeUtility(CodegenRequest req, ClassifierMap cm)
        throws MdException {

        //
        // Generate the skeleton for this job.
        //
        req.checkSourceAndTarget(cm);
        req.checkTargetsForExternalTable(cm);
        req.checkSourcesForExternalTable(cm);
        
        //
        // Get the SAS Scoring Spec. and DataTable in the cm
        //
        boolean noMiningModel = true;
        TextStore mySTS = null;
        Extension extensionKey = null;
        DataTable sasTargetInputDataTable = null;
        List requiredScoringInputs = new ArrayList();
        
        AssociationList asList = cm.getSourceSpecifications();
        int limit = asList.size();
        // With several MiningResults, later ones can overwrite the code, input table and required
        // inputs taken from earlier ones.
        for(int j = 0; j < limit; j++) {
            
            Root root = (Root)asList.get(j);
            
            if(root instanceof MiningResult) {
                MiningResult mySSS = (MiningResult)root;
                if(!mySSS.getSourceCodes().isEmpty()) {
                    mySTS = (TextStore)mySSS.getSourceCodes().get(0);
                }

                AssociationList mySALInput = mySSS.getTransformationSources();
                // Any MiningResult clears the flag, even one without stored code. That case fails
                // later, where the code is emitted.
                noMiningModel = false;
                
                if(!mySALInput.isEmpty()) {

                    AssociationList listOfEM_FMs = cm.getFeatureMaps();
                    sasTargetInputDataTable = (DataTable)mySALInput.get(0);
                    AssociationList alCols =
                        sasTargetInputDataTable.getColumns();
                    requiredScoringInputs = alCols;
                    int colLimit = alCols.size();
                    
                    // Every required scoring input must be the target of a non-user-defined
                    // feature map; otherwise generation stops.
                    for(int k = 0; k < colLimit; k++) {
                        FeatureMap myFMforScoringCol =
                            findFeatureMapForColumn(listOfEM_FMs, (Column)alCols.get(k));
                        if(myFMforScoringCol == null) {
                            throw new CodegenException(bundle.getString("SasMiningResults.NoFMsforRequiredInput.msg.txt"));
                        }
                    }

                    AssociationList alExts = mySSS.getExtensions();
                    // The last extension named Key supplies the value for a generated model key
                    // column. A target column with that description requires one to be found here.
                    for(int k = 0; k < alExts.size(); k++) {
                        Extension ext = (Extension)alExts.get(k);
                        if(ext.getName().equals(KEY_CODE)) {
                            extensionKey = ext;
                        }
                    }
                } else {
                    throw new CodegenException(bundle.getString("SasMiningResults.NoRequiredInputs.msg.txt"));
                }
            }
        }

        if(noMiningModel) {
            throw new CodegenException(bundle.getString("SasMiningResults.NoMiningModel.msg.txt"));
        }

        // Get the source table and its options
        DataTable dataTableSrc
            = (DataTable)cm.getClassifierSources().get(0);
        // Only the first classifier source and the first classifier target are used.
        DataTableCG srcTable = (DataTableCG)CodeGenUtil.getCodeGenClass(dataTableSrc);
        String sourceTableOptions = srcTable.getSourceTableOptions(true);

        // Get the target table, its location and its options
        DataTable dataTableTgt 
            = (DataTable)cm.getClassifierTargets().get(0);

        PhysicalTableCG tgtTable =
            (PhysicalTableCG)CodeGenUtil.getCodeGenClass(dataTableTgt);

        String targetTableName = tgtTable.getDataLocation(req);
        String targetTableOptions = tgtTable.getTargetTableOptions(false);

        //
        // Keep the target columns that match source columns which are not
        // required scoring inputs.
        //
        
        List outputDataKeep = new ArrayList();
        
        // Step thru inputs and outputs and match them up.
        AssociationList targetInColumns = dataTableSrc.getColumns();
        AssociationList targetOutColumns = dataTableTgt.getColumns();
        int inLimit = targetInColumns.size();
        // Target columns that match a source column by SAS name, type and length are kept.
        // Required scoring inputs are skipped, since they are passed to the column mapping
        // separately.
        for(int j = 0; j < inLimit; j++) {
            
            Column inCol = (Column)targetInColumns.get(j);
            Column outCol =
                findColumnInList(targetOutColumns, inCol);
            if(outCol != null && findColumnInList(requiredScoringInputs, inCol) == null) {
                outputDataKeep.add(outCol);
            }
        }
        //
        // Check for system options and create statement to set system options
        // Create statements to delete previously existing tables.
        //
        req.genAdditionalSystemOptions(cm,SYSTEM_OPTIONS);
        // The target is deleted before the data step that recreates it.
        req.genTableDelete(dataTableTgt);
        
        //
        // Use AutoExtract.columnMapping to generate mapping code; the view it
        // writes reads the source with its options
        //
        boolean mapped = AutoExtract.columnMapping(cm, req, sourceTableOptions, 
                sasTargetInputDataTable.getName(), 
                requiredScoringInputs, outputDataKeep);
        
        //
        // Generate Output variables starting with the generated variables.
        //
        
        AssociationList objects =
            dataTableTgt.getColumns();
        
        String outputVars = req.makeColumnList(objects, "                ");
        StringBuffer sb = new StringBuffer();
        limit = objects.size();
        for(int j = 0; j < limit; j++) {
            Column col = (Column)objects.get(j);
            String sasCol =
                ((ColumnCG)CodeGenUtil.getCodeGenClass(col)).getColumnName(req);

            // Generated columns are recognized by their description, compared exactly and
            // case-sensitively. Other columns get no assignment.
            String colName = col.getDesc();
            
            if(colName.equals(GEN_MODEL_KEY)) {
                if(extensionKey == null) {
                    throw new CodegenException(bundle.getString("SasMiningResults.NoModelKey.msg.txt"));
                }
                sb.append(sasCol);
                sb.append(" = \"");
                sb.append(extensionKey.getValue());
                sb.append("\"");
                sb.append(";\n");
            } else if(colName.equals(GEN_DATE_TIME)) {
                sb.append(sasCol);
                sb.append(" = ");
                sb.append("datetime()");
                sb.append(";\n");
            } else if(colName.equals(GEN_DATE)) {
                sb.append(sasCol);
                sb.append(" = ");
                sb.append("date()");
                sb.append(";\n");
            }
        }

        //
        // Create SAS program that might look like:
        //      data targetTableName
        //          (keep = var1 var2 ...) / view = targetTableName /* optional */;
        //          set &SYSLAST <options unless mapped>;
        //          var1 = datetime();
        //          ...;
        //          <stored mining model code>
        //          run;
        //
        
        req.addSourceCode("data " + targetTableName + "\n");
        // The keep list names every target column, including the generated ones assigned below.
        req.addSourceCode("        (keep = " + outputVars);
        
        //
        // Add any table options in the source to the output
        // data table specification.
        //
        
        if(targetTableOptions.length() > 0) {
            req.addSourceCode("\n").addSourceCode("         ").addSourceCode(targetTableOptions);
        }
        
        req.addSourceCode(") \n");
        if(tgtTable.isView((TransformationStep)(cm.getSteps(false)).get(0), req)==true) 
           req.addSourceCode("    / view = ").addSourceCode(targetTableName);
        // SYSLAST names the most recently created data set, so the set statement that follows
        // reads the output of the mapping code generated above.
        req.addSourceCode("; \n\n").indent();

        // Read the last data set through the &SYSLAST macro variable.
        
        req.addSourceCode("set &SYSLAST");
        
        // Add any options, unless the mapping view has applied them
        if(!mapped && sourceTableOptions.length() > 0) {
            req.addSourceCode(" ").addSourceCode(sourceTableOptions);
        }
        
        req.addSourceCode("; \n\n");
        
        // Assign the generated output variables.
        req.addSourceCode(sb.toString()).addSourceCode("\n");
        
        // Missing model code is detected only here, after the data and set statements have already
        // been added to the request.
        if(mySTS != null) {            
            // Put out the stored mining model code
            
            req.addSourceCode(mySTS.getStoredText());
            req.unIndent().addSourceCode("\n").addSourceCode("run; \n");

            // Call etls_RC_set in order to set the return code
            
            req.genRCSetCall("&syserr");
        } else {
            throw new CodegenException(bundle.getString("SasMiningResults.NoMiningModelCode.msg.txt"));
        }
    }
    
    //
    // Go through a list of featuremaps and find the one that has the 
    // specified column as a feature target
    //

    public static FeatureMap findFeatureMapForColumn(AssociationList listOfFMs, 
        Column col) throws MdException {
        
        // User-defined maps are ignored; the first match wins, and null means none was found.
        int limit = listOfFMs.size();
        for(int i = 0; i<limit; i++) {
            FeatureMap fm = (FeatureMap)listOfFMs.get(i);
            if(fm.getIsUserDefined() == 0 
                && fm.getFeatureTargets().contains(col)) {
                return fm;
            }
        }
        return null;
    }
    
    //
    // Look in a AL of Columns for Column col
    //
    
    public static Column findColumnInList(List listToSearch, Column col) 
        throws MdException {
        
        // Columns match on SAS name and type, compared case-sensitively, and on equal length, so
        // the same name with another length is no match. The first match is returned, or null if
        // there is none.
        int limit = listToSearch.size();
        for(int i = 0; i < limit; i++) {
            Column listCol = (Column)listToSearch.get(i);
            if(col.getSASColumnName().equals(listCol.getSASColumnName()) && 
                col.getSASColumnType().equals(listCol.getSASColumnType()) && 
                col.getSASColumnLength() == listCol.getSASColumnLength()) {
                return listCol;
            }
        }
        return null;
    }
}
