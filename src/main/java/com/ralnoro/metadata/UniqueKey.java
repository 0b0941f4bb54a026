package com.ralnoro.metadata;

/**
 * Primary or unique key.
 */
public interface UniqueKey extends Root {
    AssociationList getKeyedColumns();
    int getIsPrimary();
    PhysicalTable getTable();
}
