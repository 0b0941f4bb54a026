package com.ralnoro.iom.SASIOMDefs;

/**
 * Stand-in for the CORBA holder of a string sequence (String[]) of the SAS IOM client: an out
 * parameter.
 */
public final class StringSeqHolder {
    public String[] value;

    public StringSeqHolder() {
    }
}
