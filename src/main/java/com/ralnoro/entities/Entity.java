package com.ralnoro.entities;

/**
 * UI entity (parameter definitions) of a generated transform.
 */
public class Entity {
    public Entity() {
        // TODO
    }
    public AttributeDescriptorInterface getAttributeDescriptor(String name) {
        throw new UnsupportedOperationException("TODO");
    }
    public AttributeDescriptorInterface[] getAttributeDescriptors() {
        throw new UnsupportedOperationException("TODO");
    }
}
