package com.ralnoro.wadmin.plugins;

/**
 * A transformation plug-in.
 */
public interface TransformInterface {
    String getName();
}
