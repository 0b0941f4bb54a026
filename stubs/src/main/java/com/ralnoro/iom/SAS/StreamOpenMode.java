package com.ralnoro.iom.SAS;

/**
 * CORBA-enum-style class.
 */
public class StreamOpenMode {
    public static final StreamOpenMode StreamOpenModeForReading = new StreamOpenMode();
}
