package com.ralnoro.workspace;

import com.ralnoro.metadata.DataTable;
import com.ralnoro.metadata.SASLibrary;
import com.ralnoro.metadata.ServerContext;

/**
 * Library helpers.
 */
public class LibraryUtil {
    public static SASLibrary getClientLibrary(SASLibrary lib, ServerContext server) {
        throw new UnsupportedOperationException("TODO");
    }
    public static SASLibrary getLibrary(DataTable table, ServerContext server) {
        throw new UnsupportedOperationException("TODO");
    }
    public static String accessPath(SASLibrary lib, ServerContext server) {
        throw new UnsupportedOperationException("TODO");
    }
    public static ServerContext getServer(SASLibrary lib, ServerContext start) {
        throw new UnsupportedOperationException("TODO");
    }
}
