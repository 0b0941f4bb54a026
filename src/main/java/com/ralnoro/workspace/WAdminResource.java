package com.ralnoro.workspace;

/**
 * Resource bundle wrapper. All codegen classes must read one shared, package-wide bundle: classes read keys with other classes' prefixes (DBMSSTORE.*, PROCESS.*, Transfer.*, ReturnCodeCheck.*, ...).
 */
public class WAdminResource {
    public static WAdminResource getBundle(Class cls) {
        throw new UnsupportedOperationException("TODO");
    }
    public String getString(String key) {
        throw new UnsupportedOperationException("TODO");
    }
    public String getRawString(String key) {
        throw new UnsupportedOperationException("TODO");
    }
    public String messageString(String key) {
        throw new UnsupportedOperationException("TODO");
    }
    public String messageString(String key, Object arg0) {
        throw new UnsupportedOperationException("TODO");
    }
    public String messageString(String key, Object arg0, Object arg1) {
        throw new UnsupportedOperationException("TODO");
    }
}
