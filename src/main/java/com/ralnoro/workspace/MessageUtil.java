package com.ralnoro.workspace;

import com.ralnoro.metadata.MdException;

import java.awt.GraphicsEnvironment;

import javax.swing.JOptionPane;

/**
 * Messages for the user. With a screen (AWT not headless) a message is shown in a modal dialog.
 * Without one (headless: no display, or <code>-Djava.awt.headless=true</code>, as in batch runs and
 * tests) nothing blocks and nothing fails: the message is written to standard error as one line
 * <code>ERROR: text</code> (<code>WARNING:</code>, <code>NOTE:</code> by the message type) and the
 * call returns at once, as it does when a user closes the dialog.
 */
public class MessageUtil {
    private MessageUtil() {
    }

    /** Shows the error of a metadata action, e.g. "Accessing". */
    public static void displayMetadataExceptionMessage(MdException e, String action) {
        displayMessage("Error " + action + " metadata: " + e.getMessage(), JOptionPane.ERROR_MESSAGE);
    }

    /** Shows text; messageType is one of JOptionPane's message types. */
    public static void displayMessage(String text, int messageType) {
        String kind = (messageType == JOptionPane.ERROR_MESSAGE) ? "ERROR"
                : (messageType == JOptionPane.WARNING_MESSAGE) ? "WARNING" : "NOTE";
        if (GraphicsEnvironment.isHeadless())
            System.err.println(kind + ": " + text);
        else
            JOptionPane.showMessageDialog(null, text, kind, messageType);
    }
}
