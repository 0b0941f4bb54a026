/*
 * Table index: its columns, unique and clustered flags, and the physical table owning it.
 */
package com.ralnoro.metadata;

/**
 * A table index.
 */
public interface Index extends Root {
    AssociationList getColumns();
    AssociationList getColumns(boolean flag);
    int getIsUnique();
    int getIsClustered();
    int getIsNoMiss();
    PhysicalTable getOwningPhysicalTable();
    String toString();
}
