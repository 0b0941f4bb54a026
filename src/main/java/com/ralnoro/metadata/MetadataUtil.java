package com.ralnoro.metadata;

/**
 * Metadata server queries.
 */
public class MetadataUtil {
    public static org.w3c.dom.Document parseXML(String xml) throws MdException {
        throw new UnsupportedOperationException("TODO");
    }
    public static CMetadata getMetadataAllDepths(CMetadata obj, java.util.List attributeNames, java.util.List associationNames, String templates, int flags) throws MdException {
        throw new UnsupportedOperationException("TODO");
    }
    public static CMetadata getMetadataAllDepths(CMetadata obj, java.util.List attributeNames, java.util.List associationNames, String templates, int flags, boolean replace) {
        throw new UnsupportedOperationException("TODO");
    }
    public static java.util.List getMetadataObjectsSubset(MdObjectStore store, String repositoryFQID, String type, int flags, String xmlSelectAndTemplates) {
        throw new UnsupportedOperationException("TODO");
    }
    public static String cleanStringForXML(String value) {
        throw new UnsupportedOperationException("TODO");
    }
}
