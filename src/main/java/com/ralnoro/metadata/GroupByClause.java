package com.ralnoro.metadata;

/**
 * GROUP BY clause of a Select.
 */
public interface GroupByClause extends Root {
    AssociationList getColumns();
}
