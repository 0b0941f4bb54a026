package com.ralnoro.iom.SAS;

import com.ralnoro.iom.SASIOMDefs.GenericError;

/**
 * Stand-in for a fileref of the SAS IOM client (see {@link WorkspaceSession}).
 */
public interface IFileref {
    /** Opens the file as a stream of text lines; fails when the file cannot be read. */
    ITextStream OpenTextStream(StreamOpenMode mode, int recordLength) throws GenericError;
}
