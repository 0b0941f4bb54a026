package com.ralnoro.workspace;

import com.ralnoro.meta.SASOMI.IOMI;

/**
 * A metadata repository.
 */
public class Repository {
    public static Repository[] getRepositories(com.ralnoro.meta.SASOMI.IOMI connection) {
        throw new UnsupportedOperationException("TODO");
    }
    public String getFQID() {
        throw new UnsupportedOperationException("TODO");
    }
    public String getName() {
        throw new UnsupportedOperationException("TODO");
    }
}
