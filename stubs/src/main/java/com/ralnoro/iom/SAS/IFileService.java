package com.ralnoro.iom.SAS;

import com.ralnoro.iom.SASIOMDefs.GenericError;

/**
 * Stand-in for the file service of the SAS IOM client (see {@link WorkspaceSession}).
 */
public interface IFileService {
    /**
     * Assigns fileref <code>name</code> to the server file <code>physicalName</code>;
     * <code>fullName.value</code> receives the file's full path.
     */
    IFileref AssignFileref(String name, String engine, String physicalName, String options, org.omg.CORBA.StringHolder fullName) throws GenericError;
}
