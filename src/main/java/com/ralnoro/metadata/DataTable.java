/*
 * Extends Classifier with a table's columns, table name, packages, schema and the classifier maps
 * it belongs to; only getTablePackage declares MdException.
 */
package com.ralnoro.metadata;

/**
 * Any table.
 */
public interface DataTable extends Classifier {
    AssociationList getColumns();
    String getTableName();
    AssociationList getTablePackages();
    RelationalSchema getTablePackage() throws MdException;
    AssociationList getSourceClassifierMaps(boolean flag);
    AssociationList getTargetClassifierMaps(boolean flag);
}
