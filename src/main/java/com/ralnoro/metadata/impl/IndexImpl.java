/*
 * Index flags, columns and owning physical table over the shared base. IsUnique, IsClustered and
 * IsNoMiss are read as integers, 0 when unset; setters store the text as given.
 */
package com.ralnoro.metadata.impl;

import com.ralnoro.metadata.AssociationList;
import com.ralnoro.metadata.Index;
import com.ralnoro.metadata.PhysicalTable;

/**
 * {@link Index} over the shared {@link MdObjectImpl} base (attribute and association names as in the repository XML).
 */
public class IndexImpl extends RootImpl implements Index {
    public AssociationList getColumns() { return assoc("Columns"); }
    public void setColumns(AssociationList list) { setAssociation("Columns", list); }
    /**
     * With false, Columns comes back as held with no server read; the plain getter fetches it when
     * unread.
     */
    public AssociationList getColumns(boolean flag) { return assoc("Columns", flag); }
    public int getIsUnique() { return intAttr("IsUnique"); }
    public void setIsUnique(String value, int state) { setAttribute("IsUnique", value); }
    public int getIsClustered() { return intAttr("IsClustered"); }
    public void setIsClustered(String value, int state) { setAttribute("IsClustered", value); }
    public int getIsNoMiss() { return intAttr("IsNoMiss"); }
    public void setIsNoMiss(String value, int state) { setAttribute("IsNoMiss", value); }
    /**
     * First element of OwningPhysicalTable, or null; this is the inverse of the table's Indexes
     * list.
     */
    public PhysicalTable getOwningPhysicalTable() { return (PhysicalTable) single("OwningPhysicalTable"); }
    public void setOwningPhysicalTables(AssociationList list) { setAssociation("OwningPhysicalTable", list); }
}
