/*
 * Name/value property that MdModelUtil writes as a LIBNAME or connection option text.
 */
package com.ralnoro.metadata;

/**
 * A name/value property.
 */
public interface Property extends Root {
    String getPropertyName();
    String getDefaultValue();
    String getDelimiter();
    /**
     * Nonzero makes MdModelUtil write the DefaultValue alone, without name and delimiter.
     */
    int getUseValueOnly();
    String getPropertyRole();
    AssociationList getSpecTargetTransformations();
}
