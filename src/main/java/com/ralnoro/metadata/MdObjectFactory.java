package com.ralnoro.metadata;

import com.ralnoro.metadata.impl.MdObjectImpl;

/**
 * Creates stores and metadata objects. An id names a repository (a new object is created in it)
 * when it has no dot or is a repository FQID ("A0000001.&lt;repository&gt;", the repository
 * manager's namespace); any other id is the FQID of an object on the server.
 */
public class MdObjectFactory {
    private static final String REPOSITORY_NAMESPACE = "A0000001.";

    public static MdObjectStore createObjectStore(MdObjectStore parent) {
        return new MdObjectStore(parent, null);
    }
    public static MdObjectStore createObjectStore(MdObjectStore parent, String name) {
        return new MdObjectStore(parent, name);
    }
    /**
     * With id = an object's FQID: that object, bound in store (its metadata is read on demand).
     * With id = a repository id: a new object of type and name in that repository (for type
     * "Repository": that repository's own object). parent is unused.
     */
    public static CMetadata createComplexMetadataObject(MdObjectStore store, CMetadata parent, String name, String type, String id) {
        if (!type.equals("Repository") && (id.indexOf('.') < 0 || id.startsWith(REPOSITORY_NAMESPACE)))
            return MdObjectImpl.create(store, type, name, id);
        return MdObjectImpl.bind(store, type, id, name);
    }
    /** A copy of original (read from sourceStore) as a new object in store; see MdObjectImpl.copy. */
    public static CMetadata createComplexMetadataObject(MdObjectStore store, MdObjectStore sourceStore, CMetadata original) {
        try {
            return MdObjectImpl.copy(store, (MdObjectImpl) original);
        } catch (MdException e) {
            throw new IllegalStateException(e.getMessage(), e);
        }
    }
}
