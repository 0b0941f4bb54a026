package com.ralnoro.workspace;

import com.ralnoro.metadata.AssociationList;
import com.ralnoro.metadata.CMetadata;
import com.ralnoro.metadata.MdException;
import com.ralnoro.metadata.MdObjectStore;
import com.ralnoro.metadata.PropertySet;

/**
 * Reads and writes a property set of a metadata object.
 */
public class PropertyHandler {
    public PropertyHandler(CMetadata owner, String propertySetName) throws MdException {
        // TODO
    }
    public PropertyHandler(CMetadata owner, String propertySetName, boolean create) {
        // TODO
    }
    public AssociationList getPropertyList() {
        throw new UnsupportedOperationException("TODO");
    }
    public PropertySet getPropertySet() {
        throw new UnsupportedOperationException("TODO");
    }
    public String getSpecificOptionValue(String propertyName) {
        throw new UnsupportedOperationException("TODO");
    }
    public String getOptionsString(String name) {
        throw new UnsupportedOperationException("TODO");
    }
    public java.util.List getPropertyMetadataObjects(String propertyName) {
        throw new UnsupportedOperationException("TODO");
    }
    public CMetadata getPropertyMetadataObject(String propertyName) {
        throw new UnsupportedOperationException("TODO");
    }
    public void setSpecificProperty(String propertyName, String value, String description, String delimiter, int flag, Object extra) {
        throw new UnsupportedOperationException("TODO");
    }
    public void setPropertyMetadataObjects(MdObjectStore store, String propertyName, java.util.List objects) {
        throw new UnsupportedOperationException("TODO");
    }
    public void setPropertyMetadataObject(MdObjectStore store, String propertyName, CMetadata object) {
        throw new UnsupportedOperationException("TODO");
    }
    public String booleanToString(boolean value) {
        throw new UnsupportedOperationException("TODO");
    }
    public boolean stringToBoolean(String value) {
        throw new UnsupportedOperationException("TODO");
    }
    public boolean stringToBoolean(String value, boolean defaultValue) {
        throw new UnsupportedOperationException("TODO");
    }
}
