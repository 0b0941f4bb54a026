package com.ralnoro.metadata;

/**
 * Root interface of every metadata object. Implementations are com.ralnoro.metadata.impl.<Type>Impl classes (com.ralnoro.metadata.WDimension for "Dimension"); see the implementation rules at the top.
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
