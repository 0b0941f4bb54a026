package com.ralnoro.codegen;

import com.ralnoro.metadata.FeatureMap;

/**
 * Generator of a TextStore (loaded by CodeGenUtil for "TextStore").
 */
public class TextStoreCG extends CodeGenRoot {
    public void codeGen(CodegenRequest request) {
        throw new UnsupportedOperationException("TODO");
    }
    public String makeExpression(CodegenRequest request, FeatureMap map) {
        throw new UnsupportedOperationException("TODO");
    }
}
