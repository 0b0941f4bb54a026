package com.ralnoro.iom.SAS;

/**
 * IOM workspace (return type of AppServer.makeConnection()); the code never names this type, so its name is free. All IOM calls in FileCG:79-99 and :122 are inside catch (Exception), so each of them may declare GenericError.
 */
public interface IWorkspace {
    IFileService FileService();
}
