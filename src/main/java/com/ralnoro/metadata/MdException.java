/*
 * Checked metadata exception, built from a message or a cause.
 */
package com.ralnoro.metadata;

/**
 * Checked metadata exception.
 */
public class MdException extends Exception {
    public MdException(Throwable cause) {
        // A null cause message falls back to the cause's toString.
        super(cause.getMessage() != null ? cause.getMessage() : cause.toString(), cause);
    }
    public MdException(String message) {
        super(message);
    }
}
