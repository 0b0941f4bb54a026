package com.ralnoro.iom.SAS;

import com.ralnoro.iom.SASIOMDefs.GenericError;

/**
 * Stand-in for a text stream of the SAS IOM client (see {@link WorkspaceSession}).
 */
public interface ITextStream {
    /**
     * Reads at most <code>numLines</code> lines into <code>lines.value</code> (fewer at the end of
     * the file, none after it); <code>lineTypes.value</code> gets one entry per line.
     */
    void ReadLines(int numLines, com.ralnoro.iom.SASIOMDefs.LongSeqHolder lineTypes, com.ralnoro.iom.SASIOMDefs.StringSeqHolder lines) throws GenericError;
    void Close() throws GenericError;
}
