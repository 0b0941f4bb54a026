package com.ralnoro.codegen;

/**
 * Stops code generation with a user-readable message; CodegenRequest shows getMessage() in the
 * error comment. Unchecked, because it is thrown from methods that declare nothing.
 */
public class CodegenException extends RuntimeException {
    public CodegenException(String message) {
        super(message);
    }
}
