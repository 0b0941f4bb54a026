package com.ralnoro.metadata;

/**
 * Text stored in metadata.
 */
public interface TextStore extends Text {
    String getStoredText();
}
