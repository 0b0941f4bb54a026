package com.ralnoro.workspace;

import com.ralnoro.metadata.MdException;

/**
 * GUI message dialogs.
 */
public class MessageUtil {
    public static void displayMetadataExceptionMessage(MdException e, String action) {
        throw new UnsupportedOperationException("TODO");
    }
    public static void displayMessage(String text, int messageType) {
        throw new UnsupportedOperationException("TODO");
    }
}
