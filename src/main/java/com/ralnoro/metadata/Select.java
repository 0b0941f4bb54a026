package com.ralnoro.metadata;

/**
 * SQL-style map (generated through ClassifierMapCG).
 */
public interface Select extends ClassifierMap {
    OrderByClause getOrderByForSelect();
    GroupByClause getGroupByForSelect();
}
