package com.ralnoro.metadata.impl;

import com.ralnoro.metadata.AssociationList;
import com.ralnoro.metadata.PhysicalTable;
import com.ralnoro.metadata.UniqueKey;

/**
 * {@link UniqueKey} over the shared {@link MdObjectImpl} base (attribute and association names as in the repository XML).
 */
public class UniqueKeyImpl extends RootImpl implements UniqueKey {
    public AssociationList getKeyedColumns() { return assoc("KeyedColumns"); }
    public void setKeyedColumns(AssociationList list) { setAssociation("KeyedColumns", list); }
    public int getIsPrimary() { return intAttr("IsPrimary"); }
    public void setIsPrimary(String value, int state) { setAttribute("IsPrimary", value); }
    public PhysicalTable getTable() { return (PhysicalTable) single("Table"); }
    public void setTables(AssociationList list) { setAssociation("Table", list); }
}
