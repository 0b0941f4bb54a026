package com.ralnoro.workspace;

import com.ralnoro.metadata.MdException;
import com.ralnoro.metadata.ServerContext;
import com.ralnoro.rio.MVAResultSet;

/**
 * Workspace-server wrapper. Checked against code: it needs no subtype relation with AppServer (the two are used side by side, never assigned to each other).
 */
public class WsAppServer {
    public static WsAppServer createAppServer(ServerContext context) {
        throw new UnsupportedOperationException("TODO");
    }
    public static WsAppServer createDefaultAppServer() {
        throw new UnsupportedOperationException("TODO");
    }
    public ServerContext getServerContext() {
        throw new UnsupportedOperationException("TODO");
    }
    public String getServerName() throws MdException {
        throw new UnsupportedOperationException("TODO");
    }
    public void open() throws WsAppServerFailException {
        throw new UnsupportedOperationException("TODO");
    }
    public String readFile(String path) {
        throw new UnsupportedOperationException("TODO");
    }
    public void submitSASCode(String code) throws WsAppServerCodeException, WsAppServerFailException {
        throw new UnsupportedOperationException("TODO");
    }
    public com.ralnoro.rio.MVAResultSet submitSQLStatement(String sql) throws WsAppServerFailException {
        throw new UnsupportedOperationException("TODO");
    }
    public void dispose() {
        throw new UnsupportedOperationException("TODO");
    }
}
