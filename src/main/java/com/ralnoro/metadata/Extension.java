package com.ralnoro.metadata;

/**
 * Name/value extension of an object.
 */
public interface Extension extends Root {
    String getValue();
}
