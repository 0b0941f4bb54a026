/*
 * Column attributes plus its table and feature-map links over the shared base. String getters
 * return "" for an unset attribute and read every simple attribute from the server once, on first
 * need. The int getters parse the trimmed text and give 0 when it is empty.
 */
package com.ralnoro.metadata.impl;

import com.ralnoro.metadata.AssociationList;
import com.ralnoro.metadata.Column;
import com.ralnoro.metadata.DataTable;

/**
 * {@link Column} over the shared {@link MdObjectImpl} base (attribute and association names as in the repository XML).
 */
public class ColumnImpl extends RootImpl implements Column {
    public String getSASColumnName() { return attr("SASColumnName"); }
    public void setSASColumnName(String value, int state) { setAttribute("SASColumnName", value); }
    public String getSASColumnType() { return attr("SASColumnType"); }
    public void setSASColumnType(String value, int state) { setAttribute("SASColumnType", value); }
    /**
     * For example, "" gives 0 and " 8 " gives 8; non-numeric text throws NumberFormatException
     * from Integer.parseInt.
     */
    public int getSASColumnLength() { return intAttr("SASColumnLength"); }
    public void setSASColumnLength(String value, int state) { setAttribute("SASColumnLength", value); }
    public String getSASFormat() { return attr("SASFormat"); }
    public void setSASFormat(String value, int state) { setAttribute("SASFormat", value); }
    public String getSASInformat() { return attr("SASInformat"); }
    public void setSASInformat(String value, int state) { setAttribute("SASInformat", value); }
    public String getSortOrder() { return attr("SortOrder"); }
    public void setSortOrder(String value, int state) { setAttribute("SortOrder", value); }
    public int getIsNullable() { return intAttr("IsNullable"); }
    public void setIsNullable(String value, int state) { setAttribute("IsNullable", value); }
    /**
     * First element of Table, or null; a failed server read surfaces as IllegalStateException.
     */
    public DataTable getTable() { return (DataTable) single("Table"); }
    /**
     * Replaces the whole Table list and marks it read; the table's Columns list is left as it was.
     */
    public void setTables(AssociationList list) { setAssociation("Table", list); }
    public AssociationList getTargetFeatureMaps() { return assoc("TargetFeatureMaps"); }
    public void setTargetFeatureMaps(AssociationList list) { setAssociation("TargetFeatureMaps", list); }
}
