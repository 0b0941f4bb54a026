package com.ralnoro.workspace;

import com.ralnoro.meta.SASOMI.IOMI;
import com.ralnoro.metadata.CMetadata;

/**
 * Application singleton.
 */
public class Workspace {
    public static Workspace getWorkspace() {
        throw new UnsupportedOperationException("TODO");
    }
    public PropertyFile getAppDefaultsFile() {
        throw new UnsupportedOperationException("TODO");
    }
    public PropertyFile getWorkspaceFile() {
        throw new UnsupportedOperationException("TODO");
    }
    public CMetadata getDefaultRepository() {
        throw new UnsupportedOperationException("TODO");
    }
    public com.ralnoro.meta.SASOMI.IOMI getCMRHandle() {
        throw new UnsupportedOperationException("TODO");
    }
    public Object getTreeObject() {
        throw new UnsupportedOperationException("TODO");
    }
    public static java.util.List removeCheckouts(java.util.List objects) {
        throw new UnsupportedOperationException("TODO");
    }
}
