package com.ralnoro.codegen;

import com.ralnoro.metadata.ClassifierMap;
import com.ralnoro.metadata.MdException;
import com.ralnoro.metadata.RowSelector;
import com.ralnoro.metadata.TransformationStep;
import com.ralnoro.workspace.OptionsPropertyHandler;
import com.ralnoro.workspace.WAdminResource;

/**
 This Command will read data from a a resource as defined by the
 <code>ClassifierMap</code> and load it into the table as defined by the
 <code>ClassifierMap</code>. A <code>CodegenRequest</code> is used to define
 context by describing request-specific details such as the target program,
 data streaming requirement, and logging option.
 */
public class Extract {
    private static WAdminResource bundle = WAdminResource.getBundle(Extract.class);
    /**
     * Option name read from the mapping's properties to request distinct rows.
     */
    private final static String DISTINCT_OPTION = "DISTINCT";

    /**
     * Only the static entry point is used, so instances are never created.
     */
    private Extract() {
    }

    /* CodegenRequest >> class */
    public static void executeUtility(CodegenRequest request, ClassifierMap cmap)
            throws MdException {

        //check for source and target only
        request.checkSourceAndTarget(cmap);

        //Check for source and target external table
        request.checkTargetsForExternalTable(cmap);
        request.checkSourcesForExternalTable(cmap);
        // System options are emitted before any column-mapping code.
        request.genSystemOptions(cmap);

        // Stays null when there is no row selector or its expression is empty.
        String wherePhrase = null;

        PhysicalTableCG targTableCG = (PhysicalTableCG) request.getTargetTableCG(cmap);

        //If a Row selector will be generated in the extract...
        RowSelector selector = cmap.getAssociatedRowSelector();

        if (selector != null) {
            //Retrieve codegen info and info to apply a where clause
            RowSelectorCG selCG = (RowSelectorCG) CodeGenUtil.getCodeGenClass(selector);
            String where = selCG.getExpression(request);
            // An empty selector expression adds no where clause.
            if (where.length() > 0) {
                wherePhrase = "where " + where;
            }
        }

        OptionsPropertyHandler props = new OptionsPropertyHandler(cmap);

        // The first step of the mapping decides whether a view is forced, so at least one step
        // must exist.
        boolean forceView = targTableCG.isView((TransformationStep) cmap.getSteps(false).get(0));
        // DISTINCT is off unless the option says otherwise; false is the fallback passed to
        // stringToBoolean.
        boolean distinct = props.stringToBoolean(props.getSpecificOptionValue(DISTINCT_OPTION), false);

        // A false result from columnMapping means no column mappings, which is an error.
        if (!AutoExtract.columnMapping(cmap, request, targTableCG.getDataLocation(request), true, wherePhrase, true, forceView, false, distinct, false, true)) {
            throw new CodegenException(bundle.messageString("Extract.NoMappings.txt"));
        }

        // The return code comes from &sqlrc because the extract runs as SQL.
        request.genRCSetCall("&sqlrc");
    }
}
