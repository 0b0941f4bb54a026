package com.ralnoro.workspace;

import com.ralnoro.metadata.AbstractTransformation;
import com.ralnoro.metadata.CMetadata;
import com.ralnoro.metadata.Property;

/**
 * Options of a transformation or table.
 */
public class OptionsPropertyHandler extends PropertyHandler {
    public OptionsPropertyHandler(AbstractTransformation owner) {
        super(owner, "OPTIONS", false);
    }
    public OptionsPropertyHandler(CMetadata owner, boolean usePropertySet) {
        super(owner, "OPTIONS", false);
    }
    public String getOptionsString() {
        throw new UnsupportedOperationException("TODO");
    }
    public Property getSpecificProperty(String name) {
        throw new UnsupportedOperationException("TODO");
    }
    public void setUsePropertySet(boolean flag) {
        throw new UnsupportedOperationException("TODO");
    }
}
