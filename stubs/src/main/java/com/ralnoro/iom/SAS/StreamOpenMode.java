package com.ralnoro.iom.SAS;

/**
 * Stand-in for the stream open mode enumeration of the SAS IOM client (CORBA enum style).
 * Streams are only read here, so reading is the one mode.
 */
public final class StreamOpenMode {
    public static final StreamOpenMode StreamOpenModeForReading = new StreamOpenMode();

    private StreamOpenMode() {
    }
}
