package com.ralnoro.metadata;

/**
 * A table stored in a library or DBMS schema.
 */
public interface PhysicalTable extends DataTable {
    String getSASTableName();
    AssociationList getIndexes();
    AssociationList getForeignKeys();
    AssociationList getUniqueKeys();
    String getMemberType();
    void setTablePackage(RelationalSchema pkg);
}
