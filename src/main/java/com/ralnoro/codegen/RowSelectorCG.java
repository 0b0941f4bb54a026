package com.ralnoro.codegen;

/**
 * Generator of a RowSelector (loaded by CodeGenUtil for "RowSelector").
 */
public class RowSelectorCG extends CodeGenRoot {
    public String getExpression(CodegenRequest request) {
        throw new UnsupportedOperationException("TODO");
    }
}
