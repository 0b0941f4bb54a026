/*
 * Base table code generator whose methods give neutral results: the getDataLocation overloads,
 * getSchemaName and the table-option getters return empty strings, getBestDeployment, getLibrary,
 * getHost and getSchemaLibrary return null, and load does nothing, so subclasses such as
 * ExternalTableCG override only what they need. The one piece of real work is accessPath, which by
 * default emits parameter default-value code for the table's metadata object through the request.
 */
package com.ralnoro.codegen;

import com.ralnoro.metadata.ClassifierMap;
import com.ralnoro.metadata.DatabaseSchema;
import com.ralnoro.metadata.DeployedComponent;
import com.ralnoro.metadata.MdException;
import com.ralnoro.metadata.PhysicalTable;
import com.ralnoro.metadata.Root;
import com.ralnoro.metadata.SASLibrary;

import java.util.List;

/**
 Generate SAS Code for table load and SAS View definition. CodeGenerator for
 Tables.
 */
public class DataTableCG extends CodeGenRoot implements TableCGInterface {
    protected Deployment m_BestDeployment;

    protected PhysicalTable m_table;

    protected final static String ADDITIONAL_OPTIONS = "AdditionalOptions";

    /* CodegenRequest >> class */
    public void load(CodegenRequest request, ClassifierMap cmap)
            throws MdException {
    }

    /* CodegenRequest >> class */
    public void accessPath(CodegenRequest request) throws MdException {
        // The short form always asks for parameter default values to be generated.
        accessPath(request, true);
    }

    /* CodegenRequest >> class */
    public void accessPath(CodegenRequest request, boolean paramDefaults)
            throws MdException {

        // With false this method adds nothing to the request.
        if (paramDefaults) {
            genParameterDefaultValues(request);
        }
    }

    /* CodegenRequest >> class */
    public void genParameterDefaultValues(CodegenRequest request) {
        // The metadata object is cast to Root, so a subclass bound to a metadata object that is
        // not a Root fails here with a ClassCastException.
        request.genParameterDefaultValueCode((Root) getMetadataClass());
    }

    public String getDataLocation(CodegenRequest request, boolean cachedOK)
            throws MdException {
        return "";
    }

    /* codeGenRequest >> returns String */
    public String getDataLocation(CodegenRequest request) throws MdException {
        return "";
    }

    public String getDataLocation(CodegenRequest request, boolean cachedOK,
                                  boolean isForSysExecute, boolean forAppServer)
            throws MdException {

        return "";
    }

    /* CodegenRequest, boolean cachedOK, boolean forAppServer >> methods */
    public String getDataLocation(CodegenRequest request, boolean cachedOK,
                                  boolean forAppServer) throws MdException {
        return "";
    }

    protected String getSchemaName(CodegenRequest request) throws MdException {
        return "";
    }

    protected String getSchemaName(CodegenRequest request, boolean forAppServer)
            throws MdException {
        return "";
    }

    /**
     * Null means no deployment is known, and callers must handle it.
     */
    public Deployment getBestDeployment(CodegenRequest request) {
        return null;
    }

    /* CodegenRequest >> class */
    public SASLibrary getLibrary(CodegenRequest request) {
        return null;
    }

    /* request, additionalHosts  >> DeployedComponent */
    public DeployedComponent getHost(CodegenRequest request,
                                     List additionalHosts) {
        return null;
    }

    /** Retrieves the source table options */
    public String getSourceTableOptions() {
        // Delegates with appServerOp false, so a subclass that overrides the boolean form changes
        // both forms.
        return getSourceTableOptions(false);
    }

    /**
     Returns the source table options for the data location for appserver
     op or not
     */
    public String getSourceTableOptions(boolean appServerOp) {
        return "";
    }

    public String getTargetTableOptions() {
        // Same pattern as getSourceTableOptions: the no-argument form delegates with forFlow
        // false.
        return getTargetTableOptions(false);
    }

    /* forFlow >> class */
    public String getTargetTableOptions(boolean forFlow) {
        return "";
    }

    public SASLibrary getSchemaLibrary(DatabaseSchema schema) {
        return null;
    }

}
