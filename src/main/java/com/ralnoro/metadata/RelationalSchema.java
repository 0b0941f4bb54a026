package com.ralnoro.metadata;

/**
 * Library or DBMS schema.
 */
public interface RelationalSchema extends DeployedDataPackage {
    AssociationList getUsedByPackages();
}
