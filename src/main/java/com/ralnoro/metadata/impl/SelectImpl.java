package com.ralnoro.metadata.impl;

import com.ralnoro.metadata.AssociationList;
import com.ralnoro.metadata.GroupByClause;
import com.ralnoro.metadata.OrderByClause;
import com.ralnoro.metadata.Select;

/**
 * {@link Select} over the shared {@link MdObjectImpl} base (attribute and association names as in the repository XML).
 */
public class SelectImpl extends ClassifierMapImpl implements Select {
    public OrderByClause getOrderByForSelect() { return (OrderByClause) single("OrderByForSelect"); }
    public void setOrderByForSelects(AssociationList list) { setAssociation("OrderByForSelect", list); }
    public GroupByClause getGroupByForSelect() { return (GroupByClause) single("GroupByForSelect"); }
    public void setGroupByForSelects(AssociationList list) { setAssociation("GroupByForSelect", list); }
}
