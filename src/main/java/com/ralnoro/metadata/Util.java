package com.ralnoro.metadata;

/**
 * Logging helpers. Stack traces always go to standard error; debug lines only when the system
 * property ralnoro.debug is "true" (quiet by default).
 */
public class Util {
    private static Throwable last;

    public static void printStackTrace(Throwable t) {
        last = t;
        t.printStackTrace();
    }
    /** Prints the last exception given to printStackTrace, or the current stack when there is none. */
    public static void printStackTrace() {
        (last != null ? last : new Throwable("stack trace")).printStackTrace();
    }
    public static void printOutputln(String line) {
        if (Boolean.getBoolean("ralnoro.debug"))
            System.err.println(line);
    }
}
