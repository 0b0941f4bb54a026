package com.ralnoro.metadata;

/**
 * Software component (event broker).
 */
public interface SoftwareComponent extends Root {
    AssociationList getSoftwareTrees();
}
