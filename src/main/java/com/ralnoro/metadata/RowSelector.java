package com.ralnoro.metadata;

/**
 * Row selection of an extract/splitter.
 */
public interface RowSelector extends Root {
    String getRowsSelected();
}
