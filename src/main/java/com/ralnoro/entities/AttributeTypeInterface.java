package com.ralnoro.entities;

/**
 * Return type of AttributeDescriptorInterface.getType(); the code never names this type, so its name is free.
 */
public interface AttributeTypeInterface {
    String getName();
}
