package com.ralnoro.entities;

import java.util.Locale;

/**
 * One parameter of an entity as read from metadata: name, type name ("Library", "Table",
 * "Lookup", "String", ...), default value ("" = none), required flag, label and configuration XML
 * ("" = none). The label is the same in every locale.
 */
public class AttributeDescriptor implements AttributeDescriptorInterface {
    private final String name;
    private final String typeName;
    private final String defaultValue;
    private final boolean required;
    private final String label;
    private final String configurationXML;

    public AttributeDescriptor(String name, String typeName, String defaultValue, boolean required, String label,
            String configurationXML) {
        this.name = name;
        this.typeName = typeName;
        this.defaultValue = defaultValue;
        this.required = required;
        this.label = label;
        this.configurationXML = configurationXML;
    }

    public String getName() {
        return name;
    }

    public AttributeTypeInterface getType() {
        return () -> typeName;
    }

    public Object getDefault() {
        return defaultValue;
    }

    public boolean isRequired() {
        return required;
    }

    public String getLabel(Locale locale) {
        return label;
    }

    public String getConfigurationXML() {
        return configurationXML;
    }
}
