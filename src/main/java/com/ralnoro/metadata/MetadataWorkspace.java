package com.ralnoro.metadata;

import com.ralnoro.meta.SASOMI.IOMI;

/**
 * Access to the metadata server connection.
 */
public class MetadataWorkspace {
    public static MetadataWorkspace getWorkspace() {
        throw new UnsupportedOperationException("TODO");
    }
    public com.ralnoro.meta.SASOMI.IOMI getCMRHandle() {
        throw new UnsupportedOperationException("TODO");
    }
}
