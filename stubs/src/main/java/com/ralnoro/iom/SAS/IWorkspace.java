package com.ralnoro.iom.SAS;

import com.ralnoro.iom.SASIOMDefs.GenericError;

/**
 * Stand-in for the workspace object of the SAS IOM client: one SAS session on a workspace server.
 * Implemented by {@link WorkspaceSession}, which runs on this machine.
 */
public interface IWorkspace {
    /** File service of the session: filerefs and text streams on the server's files. */
    IFileService FileService();

    /** Submits SAS code to the session. */
    void Submit(String code) throws GenericError;

    /**
     * Folder of library <code>libref</code> as assigned by the last libname statement submitted
     * for it in this session; null when the libref is not assigned.
     */
    String LibrefPath(String libref);

    /** Ends the session. */
    void Close();
}
