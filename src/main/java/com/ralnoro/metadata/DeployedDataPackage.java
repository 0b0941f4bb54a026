package com.ralnoro.metadata;

/**
 * Package deployed on servers (library or schema).
 */
public interface DeployedDataPackage extends Root {
    AssociationList getDeployedComponents();
}
