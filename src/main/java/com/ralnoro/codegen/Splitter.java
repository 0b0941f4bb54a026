package com.ralnoro.codegen;

import com.ralnoro.metadata.AssociationList;
import com.ralnoro.metadata.ClassifierMap;
import com.ralnoro.metadata.MdException;
import com.ralnoro.metadata.RowSelector;
import com.ralnoro.metadata.TransformationStep;

import java.util.ArrayList;
import java.util.List;

public class Splitter {

    /**
     * Temporary SAS dataset name used for intermediate output.
     */
    private static final String TEMP_MAPPED_NAME = "work.etls_mapped";

    private Splitter() {

    }

    /**
     * One data step reads the source once and writes all outputs; each output is then
     * column-mapped separately.
     */
    public static void executeUtility(CodegenRequest req,
            ClassifierMap cm) throws MdException {

        req.checkSourceAndTarget(cm);

        req.checkTargetsForExternalTable(cm);

        req.checkSourcesForExternalTable(cm);

        // Check for system options and create statement to set system options
        req.genSystemOptions(cm);

        // Holds code to write to output statement.
        List outputStatements = new ArrayList();

        // Get the "input table options" of the source table.
        PhysicalTableCG tgtSrc = (PhysicalTableCG)req.getSourceTableCG(cm);
        String inputTableOptions =
            tgtSrc.getSourceTableOptions(true).trim();

        //
        // Get the classifier maps of the outputs.
        //
        AssociationList alClassiferMaps = ((TransformationStep)
                cm.getSteps(false).get(0)).getTransformations();

        // Create lists with one entry per output: the dataset names
        // and the classifier maps.

        int limit = alClassiferMaps.size();
        List outputDataTables = new ArrayList(limit);
        List targetClassiferMaps = new ArrayList(limit);

        // outputDataTables and targetClassiferMaps stay parallel to alClassiferMaps, index for
        // index.
        for(int i = 0; i < limit; i++) {
            ClassifierMap myCM = (ClassifierMap)alClassiferMaps.get(i);
            outputDataTables.add(req.getTargetTableCG(myCM).getDataLocation(req));
            targetClassiferMaps.add(myCM);
        }

        // Put out the delete statements.
        req.genTableDelete(outputDataTables);

        //
        // Build the data statement and the output statements.
        //
        for(int i = 0; i<outputDataTables.size(); i++) {

            // The first table opens the data statement and later ones continue it on new lines.
            // The closing semicolon is added after the loop.
            if(i==0) {
                req.addSourceCode("data ").
                    addSourceCode((String)outputDataTables.get(i));
            } else {
                req.addSourceCode("\n").
                    addSourceCode("     ").
                    addSourceCode((String)outputDataTables.get(i));
            }

            ClassifierMap myCM = (ClassifierMap)alClassiferMaps.get(i);

            boolean wroteOutput = false;

            RowSelector rsc = myCM.getAssociatedRowSelector();
            if(rsc!=null) {

                RowSelectorCG rscCG =
                    (RowSelectorCG)CodeGenUtil.getCodeGenClass(rsc);

                // The selection type is matched by case-insensitive prefix. All Rows, no selector
                // or an empty expression each give an unconditional output.
                String selection = rsc.getRowsSelected().toUpperCase();
                if(!selection.startsWith("All Rows".toUpperCase())) {

                    String selText = rscCG.getExpression(req);

                    if(selText.length() > 0) {

                        wroteOutput = true;

                        // Row selection conditions become "if <condition> then output <table>;". For
                        // any other selection type the expression is emitted alone, followed by a
                        // newline.
                        if(selection.startsWith("Row Selection Conditions".toUpperCase())) {
                            outputStatements.add("if " + selText + " then \n" + req.getDefaultIndent()+ "output " +
                                outputDataTables.get(i) + ";\n");
                        } else {
                            outputStatements.add(selText + "\n");
                        }
                    }
                }
            }

            if(!wroteOutput) {
                outputStatements.add("output " + outputDataTables.get(i) + ";\n");
            }

            // Each output classifier map is added to the context list only once.
            if(!req.onContextList(myCM.getFQID())) {
                req.addContextList(myCM.getFQID());
            }
        }

        // Generate the set statement from the input table
        // and add the output statements at the end.

        req.addSourceCode(";\n").indent().
        addSourceCode("set &SYSLAST");

        if(inputTableOptions.length() > 0) {
            req.addSourceCode(" " + inputTableOptions);
        }

        req.addSourceCode(";\n");

        // Add SAS Statements built above in outputStatements.
        for(int i = 0; i<outputStatements.size(); i++) {
            req.addSourceCode((String)outputStatements.get(i));
        }

        req.unIndent().addSourceCode("run;\n\n");

        // Code to set return code from SAS run;; statement

        req.genRCSetCall("&syserr");


        //
        // Apply the column mapping to each output table through a
        // temporary data set.
        //

        for(int i = 0; i < outputDataTables.size(); i++) {

            // A true result means mapping code was written to work.etls_mapped. It is copied back
            // over the output and then deleted, so the same name can be reused for the next
            // output.
            if(AutoExtract.columnMapping(TEMP_MAPPED_NAME,
                    (ClassifierMap)targetClassiferMaps.get(i), req,
                    (String)outputDataTables.get(i), "")) {

                req.addSourceCode("data ").
                    addSourceCode((String)outputDataTables.get(i)).
                    addSourceCode("; \n").indent().
                    addSourceCode("set ").addSourceCode(TEMP_MAPPED_NAME).
                    addSourceCode("; \n").unIndent().addSourceCode("run; \n\n").genTableDelete(TEMP_MAPPED_NAME);
            }
        }
    }
}
