package com.ralnoro.workspace;

/**
 * Product version from the jar manifest.
 */
public class ManifestInformation {
    public ManifestInformation() {
        // TODO
    }
    public String getLongVersion() {
        throw new UnsupportedOperationException("TODO");
    }
}
