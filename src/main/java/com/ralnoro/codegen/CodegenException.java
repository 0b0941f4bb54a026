package com.ralnoro.codegen;

/**
 * Stops code generation with a user-readable message; getMessage() returns it (shown as the error comment). Unchecked: it is thrown from methods without a throws clause.
 */
public class CodegenException extends RuntimeException {
    public CodegenException(String message) {
        // TODO
    }
}
