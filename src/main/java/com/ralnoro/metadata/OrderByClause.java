package com.ralnoro.metadata;

/**
 * ORDER BY clause of a Select.
 */
public interface OrderByClause extends Root {
    AssociationList getColumns();
}
