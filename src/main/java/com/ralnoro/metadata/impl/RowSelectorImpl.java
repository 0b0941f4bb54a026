package com.ralnoro.metadata.impl;

import com.ralnoro.metadata.RowSelector;

/**
 * {@link RowSelector} over the shared {@link MdObjectImpl} base (attribute and association names as in the repository XML).
 */
public class RowSelectorImpl extends RootImpl implements RowSelector {
    public String getRowsSelected() { return attr("RowsSelected"); }
    public void setRowsSelected(String value, int state) { setAttribute("RowsSelected", value); }
}
