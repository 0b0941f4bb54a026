package com.ralnoro.metadata;

/**
 * Root interface of every metadata object. Implementations are the com.ralnoro.metadata.impl.&lt;Type&gt;Impl
 * classes over MdObjectImpl; each declares its own interface first (CodeGenUtil picks the generator by it).
 */
public interface CMetadata {
    String getFQID();
    String getId();
    String getName();
    String getCMetadataType();
    boolean isNewObject();
    void setName(String name);
    void setFQID(String id);
    void setCMetadataType(String type);
    MdObjectStore getObjectStore();
    String getRepositoryID();
}
