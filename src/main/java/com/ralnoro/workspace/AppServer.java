package com.ralnoro.workspace;

import com.ralnoro.iom.SAS.IWorkspace;
import com.ralnoro.iom.SAS.WorkspaceSession;
import com.ralnoro.iom.SASIOMDefs.GenericError;
import com.ralnoro.metadata.MdObjectFactory;
import com.ralnoro.metadata.ServerContext;
import com.ralnoro.metadata.impl.MdObjectImpl;

/**
 * IOM connection to a SAS application server: the ServerContext of the metadata server with the
 * given id, bound in a store of its own, and a session on its workspace server.
 */
public class AppServer {
    private final ServerContext context;
    private IWorkspace workspace;

    /** Connects to the ServerContext with that id; GenericError when the metadata server has none. */
    public AppServer(String serverFQID) throws GenericError {
        context = bindServerContext(serverFQID);
        if (context == null)
            throw new GenericError("ERROR: The metadata server has no application server " + serverFQID + ".");
        workspace = WorkspaceSession.connect(context.getName());
    }

    /** The ServerContext with that id, bound in a new store; null when the metadata server has none. */
    static ServerContext bindServerContext(String serverFQID) {
        ServerContext server = (ServerContext) MdObjectImpl.bind(
                MdObjectFactory.createObjectStore(null), "ServerContext", serverFQID, null);
        try {
            server.getName();
            return server;
        } catch (RuntimeException e) {
            return null;
        }
    }

    public ServerContext getServerContext() {
        return context;
    }

    /** The workspace session of this connection. */
    public IWorkspace makeConnection() {
        return workspace;
    }

    /** Ends the session. */
    public void termAppServer() {
        if (workspace != null)
            workspace.Close();
        workspace = null;
    }
}
