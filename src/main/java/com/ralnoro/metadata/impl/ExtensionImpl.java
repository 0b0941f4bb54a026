package com.ralnoro.metadata.impl;

import com.ralnoro.metadata.Extension;

/**
 * {@link Extension} over the shared {@link MdObjectImpl} base (attribute and association names as in the repository XML).
 */
public class ExtensionImpl extends RootImpl implements Extension {
    public String getValue() { return attr("Value"); }
    public void setValue(String value, int state) { setAttribute("Value", value); }
}
