/*
 * Table-level accessors over the shared base: columns, table name, owning schema and the
 * classifier maps that read from or write to the table. getTablePackages and getTablePackage share
 * the one TablePackage association; the second gives its first element.
 */
package com.ralnoro.metadata.impl;

import com.ralnoro.metadata.AssociationList;
import com.ralnoro.metadata.DataTable;
import com.ralnoro.metadata.MdException;
import com.ralnoro.metadata.RelationalSchema;

/**
 * {@link DataTable} over the shared {@link MdObjectImpl} base (attribute and association names as in the repository XML).
 */
public class DataTableImpl extends ClassifierImpl implements DataTable {
    public AssociationList getColumns() { return assoc("Columns"); }
    public void setColumns(AssociationList list) { setAssociation("Columns", list); }
    public String getTableName() { return attr("TableName"); }
    public void setTableName(String value, int state) { setAttribute("TableName", value); }
    public AssociationList getTablePackages() { return assoc("TablePackage"); }
    public void setTablePackages(AssociationList list) { setAssociation("TablePackage", list); }
    /**
     * A failed server read reaches the caller as MdException instead of IllegalStateException; the
     * result is null when the list is empty.
     */
    public RelationalSchema getTablePackage() throws MdException { return (RelationalSchema) singleChecked("TablePackage"); }
    /**
     * With false the list comes back as held, which already holds maps linked back when their
     * ClassifierSources were read.
     */
    public AssociationList getSourceClassifierMaps(boolean flag) { return assoc("SourceClassifierMaps", flag); }
    public void setSourceClassifierMaps(AssociationList list) { setAssociation("SourceClassifierMaps", list); }
    public AssociationList getTargetClassifierMaps(boolean flag) { return assoc("TargetClassifierMaps", flag); }
    public void setTargetClassifierMaps(AssociationList list) { setAssociation("TargetClassifierMaps", list); }
}
