package com.ralnoro.metadata;

/**
 * Logging helpers.
 */
public class Util {
    public static void printStackTrace(Throwable t) {
        throw new UnsupportedOperationException("TODO");
    }
    public static void printStackTrace() {
        throw new UnsupportedOperationException("TODO");
    }
    public static void printOutputln(String line) {
        throw new UnsupportedOperationException("TODO");
    }
}
