package com.ralnoro.iom.SASIOMDefs;

/**
 * CORBA holder for int[].
 */
public final class LongSeqHolder {
    public int[] value;

    public LongSeqHolder() {
        // TODO
    }
}
