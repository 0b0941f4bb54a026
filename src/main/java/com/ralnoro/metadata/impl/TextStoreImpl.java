package com.ralnoro.metadata.impl;

import com.ralnoro.metadata.TextStore;

/**
 * {@link TextStore} over the shared {@link MdObjectImpl} base (attribute and association names as in the repository XML).
 */
public class TextStoreImpl extends TextImpl implements TextStore {
    public String getStoredText() { return attr("StoredText"); }
    public void setStoredText(String value, int state) { setAttribute("StoredText", value); }
}
