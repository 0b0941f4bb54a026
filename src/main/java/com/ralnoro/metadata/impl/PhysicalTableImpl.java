/*
 * Adds the SAS table name, member type, indexes and keys to the data-table accessors. Indexes,
 * UniqueKeys and ForeignKeys are owned lists: MdObjectImpl.copy copies their objects with the
 * table, and copied indexes point at the copied columns.
 */
package com.ralnoro.metadata.impl;

import com.ralnoro.metadata.AssociationList;
import com.ralnoro.metadata.PhysicalTable;
import com.ralnoro.metadata.RelationalSchema;

/**
 * {@link PhysicalTable} over the shared {@link MdObjectImpl} base (attribute and association names as in the repository XML).
 */
public class PhysicalTableImpl extends DataTableImpl implements PhysicalTable {
    public String getSASTableName() { return attr("SASTableName"); }
    public void setSASTableName(String value, int state) { setAttribute("SASTableName", value); }
    public AssociationList getIndexes() { return assoc("Indexes"); }
    public void setIndexes(AssociationList list) { setAssociation("Indexes", list); }
    public AssociationList getForeignKeys() { return assoc("ForeignKeys"); }
    public void setForeignKeys(AssociationList list) { setAssociation("ForeignKeys", list); }
    public AssociationList getUniqueKeys() { return assoc("UniqueKeys"); }
    public void setUniqueKeys(AssociationList list) { setAssociation("UniqueKeys", list); }
    public String getMemberType() { return attr("MemberType"); }
    public void setMemberType(String value, int state) { setAttribute("MemberType", value); }
    /**
     * Replaces TablePackage with a one-object list marked read, so getTablePackage then returns
     * pkg without a server read. The schema's Tables list is left as it was.
     */
    public void setTablePackage(RelationalSchema pkg) { setSingle("TablePackage", pkg); }
}
