package com.ralnoro.metadata.impl;

import com.ralnoro.metadata.AssociationList;
import com.ralnoro.metadata.GroupByClause;

/**
 * {@link GroupByClause} over the shared {@link MdObjectImpl} base (attribute and association names as in the repository XML).
 */
public class GroupByClauseImpl extends RootImpl implements GroupByClause {
    public AssociationList getColumns() { return assoc("Columns"); }
    public void setColumns(AssociationList list) { setAssociation("Columns", list); }
}
