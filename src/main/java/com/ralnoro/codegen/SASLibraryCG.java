package com.ralnoro.codegen;

import com.ralnoro.metadata.MdException;
import com.ralnoro.metadata.SASLibrary;
import com.ralnoro.metadata.ServerContext;
import com.ralnoro.workspace.LibraryUtil;
import com.ralnoro.workspace.ServerSupport;

/**
 * Generator of a SASLibrary: the libname statement that makes its libref usable.
 */
public class SASLibraryCG extends CodeGenRoot {

    /**
     * Writes the library's libname statement for the current server, once per library, server
     * and parallel task (a remote or parallel session needs its own). A preassigned library (such
     * as the temporary work library) is never assigned again, and a library read from a table
     * stream (isLibraryAccess false) is assigned by the stream, so neither gets a statement.
     */
    public void accessPath(CodegenRequest request, boolean isLibraryAccess) throws MdException {
        SASLibrary library = (SASLibrary) getMetadataClass();
        if (!isLibraryAccess || library.getIsPreassigned() != 0)
            return;

        ServerContext server = request.getCurrentServer();
        String context = library.getFQID() + (server == null ? "" : "@" + server.getFQID());
        if (request.onLibraryContextList(context))
            return;
        request.addLibraryContext(context);

        String libname = LibraryUtil.accessPath(library, server);
        request.addSourceCode(libname).addSourceCode(libname.endsWith("\n") ? "" : "\n");
    }

    public void accessPath(CodegenRequest request) throws MdException {
        accessPath(request, true);
    }

    /**
     * Remote-submit support from the current server to the library's server (LibraryUtil.getServer:
     * the current server when the library is deployed there, else its first server).
     */
    public ServerSupport getServer(CodegenRequest request) throws MdException {
        ServerContext current = request.getCurrentServer();
        return new ServerSupport(LibraryUtil.getServer((SASLibrary) getMetadataClass(), current), current);
    }
}
