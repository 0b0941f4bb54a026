package com.ralnoro.metadata;

/**
 * An external file described as a table. Not a PhysicalTable.
 */
public interface ExternalTable extends DataTable {
    File getOwningFile();
}
