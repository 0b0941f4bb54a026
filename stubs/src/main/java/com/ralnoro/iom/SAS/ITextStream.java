package com.ralnoro.iom.SAS;

import com.ralnoro.iom.SASIOMDefs.LongSeqHolder;
import com.ralnoro.iom.SASIOMDefs.StringSeqHolder;

/**
 * IOM text stream.
 */
public interface ITextStream {
    void ReadLines(int numLines, com.ralnoro.iom.SASIOMDefs.LongSeqHolder lineTypes, com.ralnoro.iom.SASIOMDefs.StringSeqHolder lines);
    void Close();
}
