package com.ralnoro.workspace;

/**
 * Settings file (return type of Workspace.getAppDefaultsFile() and getWorkspaceFile()). The code never names this type, so its name is free.
 */
public class PropertyFile {
    public boolean getPropertyBoolean(String key, boolean defaultValue) {
        throw new UnsupportedOperationException("TODO");
    }
    public String getPropertyString(String key, String defaultValue) {
        throw new UnsupportedOperationException("TODO");
    }
}
