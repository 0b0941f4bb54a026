package com.ralnoro.metadata;

/**
 * Checked metadata exception.
 */
public class MdException extends Exception {
    public MdException(Throwable cause) {
        // TODO
    }
}
