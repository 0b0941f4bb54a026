package com.ralnoro.workspace;

import com.ralnoro.metadata.ServerContext;

/**
 * Remote-submit support between two servers.
 */
public class ServerSupport {
    public ServerSupport(ServerContext target, ServerContext from) {
        // TODO
    }
    public StringBuffer access() {
        throw new UnsupportedOperationException("TODO");
    }
    public StringBuffer startSubmit(String option) {
        throw new UnsupportedOperationException("TODO");
    }
    public StringBuffer endSubmit() {
        throw new UnsupportedOperationException("TODO");
    }
    public String getHostName() {
        throw new UnsupportedOperationException("TODO");
    }
    public boolean checkLocal() {
        throw new UnsupportedOperationException("TODO");
    }
    public boolean checkLocal(ServerContext other) {
        throw new UnsupportedOperationException("TODO");
    }
    public static void clearSignonCache() {
        throw new UnsupportedOperationException("TODO");
    }
}
