/*
 * Generates SAS code that reads an external table by delegating to an EFIDataModel built from the
 * table's metadata. setupModel creates the model on first use and caches it in m_EFIModel, so
 * generateSASTable, getHost and getModel share one instance and any change made to it, such as
 * turning view creation off, lasts for later calls. getLoaderDataStep reads the cached model
 * without building it, so one of the other methods must run first.
 */
package com.ralnoro.codegen;

import com.ralnoro.metadata.DeployedComponent;
import com.ralnoro.metadata.ExternalTable;
import com.ralnoro.metadata.MdException;
import com.ralnoro.metadata.Root;
import com.ralnoro.metadata.ServerContext;
import com.ralnoro.workspace.WAdminResource;
import com.ralnoro.workspace.metadata.EFIDataModel;

/**
 Generate SAS Code for table Extract CodeGenerator for ExternalTables. Build
 and EFIDataModel and call methods to generate
 */
public class ExternalTableCG extends DataTableCG {
    private EFIDataModel m_EFIModel = null;

    private static WAdminResource bundle = WAdminResource.getBundle(ExternalTableCG.class);

    public void generateSASTable(CodegenRequest request, String tableName)
            throws MdException {

        if (m_EFIModel == null) {
            setupModel();
        }

        ServerContext modelServer = (ServerContext) m_EFIModel.getAppServerDC();
        ServerContext requestServer = request.getAppServerContext();

        // When the model's server differs from the request's server (or the request has none), view
        // creation is switched off on the cached model, so later calls keep it off.
        if (modelServer != null && (requestServer == null || !(requestServer.getFQID().equals(modelServer.getFQID())))
                && m_EFIModel.isCreateView()) {
            m_EFIModel.setCreateView(false);
        }

        request.genParameterDefaultValueCode((Root) this.getMetadataClass());
        // Emits, in order, a delete of tableName, a comment line, the model's data step for
        // tableName, and a call setting the return code from the SAS automatic macro variable
        // &syserr.
        request.genTableDelete(tableName).addCommentLine(
                bundle.getString("ExternalTableCG.comment.msg.txt"))
                .addSourceCode(m_EFIModel.getDataStep(tableName)).genRCSetCall(
                "&syserr");

        // When the model allows special characters in column names, the request-wide ValidVarName
        // global data is set to ANY.
        if (m_EFIModel.isSpecialCharactersInColumnNamesEnabled()) {
            request.setGlobalData("ValidVarName", "ANY");
        }
    }

    public DeployedComponent getHost(CodegenRequest request)
            throws MdException {
        DeployedComponent host;
        if (m_EFIModel == null) {
            setupModel();
        }
        host = m_EFIModel.getAppServerDC();
        // The model's server takes precedence, the request's server is the fallback, and having
        // neither is an error.
        if (host == null) {
            host = request.getAppServerContext();
            if (host == null) {
                throw new CodegenException(bundle.getString("ExternalTableCG.NoHost.msg.txt"));
            }
        }
        return host;

    }

    private void setupModel() throws MdException {

        ExternalTable table = (ExternalTable) getMetadataClass();

        //Use this command as a model
        EFIDataModel model = new EFIDataModel();
        model.setExternalTable(table);
        model.setPFDpopulatedStore(true);
        model.populateStore();
        this.m_EFIModel = model;
    }

    public EFIDataModel getModel() throws MdException {

        if (m_EFIModel == null) {
            setupModel();
        }

        return m_EFIModel;
    }

    public String getLoaderDataStep() throws MdException {
        String loaderDataStep = m_EFIModel.getLoaderDataStep().toString();

        return loaderDataStep;
    }
}
