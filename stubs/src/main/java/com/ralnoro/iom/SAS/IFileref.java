package com.ralnoro.iom.SAS;

/**
 * IOM fileref; name free (see IWorkspace).
 */
public interface IFileref {
    ITextStream OpenTextStream(StreamOpenMode mode, int recordLength);
}
