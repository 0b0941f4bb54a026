package com.ralnoro.metadata.impl;

import com.ralnoro.metadata.DatabaseSchema;

/**
 * {@link DatabaseSchema} over the shared {@link MdObjectImpl} base (attribute and association names as in the repository XML).
 */
public class DatabaseSchemaImpl extends RelationalSchemaImpl implements DatabaseSchema {
    public String getSchemaName() { return attr("SchemaName"); }
    public void setSchemaName(String value, int state) { setAttribute("SchemaName", value); }
}
