package com.ralnoro.iom.SASIOMDefs;

/**
 * Stand-in for the CORBA holder of a long sequence (int[]) of the SAS IOM client: an out
 * parameter.
 */
public final class LongSeqHolder {
    public int[] value;

    public LongSeqHolder() {
    }
}
