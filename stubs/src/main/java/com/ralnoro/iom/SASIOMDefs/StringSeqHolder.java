package com.ralnoro.iom.SASIOMDefs;

/**
 * CORBA holder for String[].
 */
public final class StringSeqHolder {
    public String[] value;

    public StringSeqHolder() {
        // TODO
    }
}
