package com.ralnoro.metadata.impl;

import com.ralnoro.metadata.AssociationList;
import com.ralnoro.metadata.OrderByClause;

/**
 * {@link OrderByClause} over the shared {@link MdObjectImpl} base (attribute and association names as in the repository XML).
 */
public class OrderByClauseImpl extends RootImpl implements OrderByClause {
    public AssociationList getColumns() { return assoc("Columns"); }
    public void setColumns(AssociationList list) { setAssociation("Columns", list); }
}
