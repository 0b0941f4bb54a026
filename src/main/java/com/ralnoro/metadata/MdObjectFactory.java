package com.ralnoro.metadata;

/**
 * Creates stores and metadata objects.
 */
public class MdObjectFactory {
    public static MdObjectStore createObjectStore(MdObjectStore parent) {
        throw new UnsupportedOperationException("TODO");
    }
    public static MdObjectStore createObjectStore(MdObjectStore parent, String name) {
        throw new UnsupportedOperationException("TODO");
    }
    public static CMetadata createComplexMetadataObject(MdObjectStore store, CMetadata parent, String name, String type, String id) {
        throw new UnsupportedOperationException("TODO");
    }
    public static CMetadata createComplexMetadataObject(MdObjectStore store, MdObjectStore sourceStore, CMetadata original) {
        throw new UnsupportedOperationException("TODO");
    }
}
