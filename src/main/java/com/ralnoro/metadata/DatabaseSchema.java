package com.ralnoro.metadata;

/**
 * A DBMS schema.
 */
public interface DatabaseSchema extends RelationalSchema {
    String getSchemaName();
}
