package com.ralnoro.workspace;

import com.ralnoro.metadata.ClassifierMap;

/**
 * Loader options of a loader ClassifierMap.
 */
public class TableLoaderOptions extends OptionsPropertyHandler {
    public TableLoaderOptions(ClassifierMap map) {
        super(map);
    }
    public String getLoadType() {
        throw new UnsupportedOperationException("TODO");
    }
    public boolean getDropIndex() {
        throw new UnsupportedOperationException("TODO");
    }
    public boolean getTruncate() {
        throw new UnsupportedOperationException("TODO");
    }
    public boolean getRecreateIndex() {
        throw new UnsupportedOperationException("TODO");
    }
    public boolean getParallelIndex() {
        throw new UnsupportedOperationException("TODO");
    }
    public boolean getRemove() {
        throw new UnsupportedOperationException("TODO");
    }
    public String getParallelGroupOption() {
        throw new UnsupportedOperationException("TODO");
    }
    public String getUpdateType() {
        throw new UnsupportedOperationException("TODO");
    }
    public java.util.List getKeyList() {
        throw new UnsupportedOperationException("TODO");
    }
    public String getIndex() {
        throw new UnsupportedOperationException("TODO");
    }
    public boolean getUnique() {
        throw new UnsupportedOperationException("TODO");
    }
    public boolean getNoMissingCheck() {
        throw new UnsupportedOperationException("TODO");
    }
    public String getDataTableOptions() {
        throw new UnsupportedOperationException("TODO");
    }
}
