package com.ralnoro.metadata.impl;

import com.ralnoro.metadata.AssociationList;
import com.ralnoro.metadata.ForeignKey;
import com.ralnoro.metadata.UniqueKey;

/**
 * {@link ForeignKey} over the shared {@link MdObjectImpl} base (attribute and association names as in the repository XML).
 */
public class ForeignKeyImpl extends RootImpl implements ForeignKey {
    public UniqueKey getPartnerUniqueKey() { return (UniqueKey) single("PartnerUniqueKey"); }
    public void setPartnerUniqueKeys(AssociationList list) { setAssociation("PartnerUniqueKey", list); }
    public AssociationList getKeyedColumns() { return assoc("KeyedColumns"); }
    public void setKeyedColumns(AssociationList list) { setAssociation("KeyedColumns", list); }
}
