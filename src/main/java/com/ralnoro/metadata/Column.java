/*
 * Gives a column's SAS name, type, length, formats, sort order, nullability, owning table and
 * target feature maps.
 */
package com.ralnoro.metadata;

/**
 * A table column.
 */
public interface Column extends Root {
    String getSASColumnName();
    String getSASColumnType();
    int getSASColumnLength();
    String getSASFormat();
    String getSASInformat();
    String getSortOrder();
    int getIsNullable();
    DataTable getTable();
    AssociationList getTargetFeatureMaps();
}
