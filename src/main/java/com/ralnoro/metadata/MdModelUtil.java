package com.ralnoro.metadata;

/**
 * Library access helpers.
 */
public class MdModelUtil {
    public static String accessPath(SASLibrary lib, boolean encodePasswords) {
        throw new UnsupportedOperationException("TODO");
    }
    public static String getConnectionOptions(SASLibrary lib) throws MdException {
        throw new UnsupportedOperationException("TODO");
    }
    public static Login getBestLogin(SASLibrary lib) {
        throw new UnsupportedOperationException("TODO");
    }
    public static String getBestLoginString(Login login, boolean encodePasswords) {
        throw new UnsupportedOperationException("TODO");
    }
}
