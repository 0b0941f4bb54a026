package com.ralnoro.iom.SAS;

import org.omg.CORBA.StringHolder;

/**
 * IOM file service; name free (see IWorkspace).
 */
public interface IFileService {
    IFileref AssignFileref(String name, String engine, String physicalName, String options, org.omg.CORBA.StringHolder fullName);
}
