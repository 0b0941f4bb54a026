package com.ralnoro.codegen;

import com.ralnoro.workspace.ServerSupport;

/**
 * Generator of a SASLibrary (loaded by CodeGenUtil for "SASLibrary").
 */
public class SASLibraryCG extends CodeGenRoot {
    public void accessPath(CodegenRequest request, boolean isLibraryAccess) {
        throw new UnsupportedOperationException("TODO");
    }
    public void accessPath(CodegenRequest request) {
        throw new UnsupportedOperationException("TODO");
    }
    public com.ralnoro.workspace.ServerSupport getServer(CodegenRequest request) {
        throw new UnsupportedOperationException("TODO");
    }
}
