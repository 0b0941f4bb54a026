package com.ralnoro.entities;

/**
 * One parameter (attribute) of an entity.
 */
public interface AttributeDescriptorInterface {
    String getName();
    AttributeTypeInterface getType();
    Object getDefault();
    boolean isRequired();
    String getLabel(java.util.Locale locale);
    String getConfigurationXML();
}
