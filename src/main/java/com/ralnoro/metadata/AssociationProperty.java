package com.ralnoro.metadata;

/**
 * Input/output port of a prototype.
 */
public interface AssociationProperty extends Property {
    String getMetadataType();
    Prototype getOwningPrototype();
    String getPartnerName();
}
