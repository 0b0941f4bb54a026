package com.ralnoro.meta.SASOMI;

import java.io.File;

/**
 * Stand-in for the metadata server's connection factory: turns a location from the settings (the
 * path of a repository XML file) into a connected {@link IOMI}, served by the in-memory
 * {@link MetadataServer}.
 */
public class OMIConnectionFactory {
    private OMIConnectionFactory() {
    }

    /** Connects to the repository at location; IllegalArgumentException when it can't be read. */
    public static IOMI connect(String location) {
        return new MetadataServer(new File(location));
    }
}
