package com.ralnoro.workspace;

import com.ralnoro.iom.SAS.IWorkspace;
import com.ralnoro.iom.SASIOMDefs.GenericError;
import com.ralnoro.metadata.ServerContext;

/**
 * IOM connection to a SAS application server.
 */
public class AppServer {
    public AppServer(String serverFQID) throws GenericError {
        // TODO
    }
    public ServerContext getServerContext() {
        throw new UnsupportedOperationException("TODO");
    }
    public com.ralnoro.iom.SAS.IWorkspace makeConnection() {
        throw new UnsupportedOperationException("TODO");
    }
    public void termAppServer() {
        throw new UnsupportedOperationException("TODO");
    }
}
