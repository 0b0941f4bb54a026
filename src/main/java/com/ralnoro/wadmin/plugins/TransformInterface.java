package com.ralnoro.wadmin.plugins;

/**
 * A transformation plug-in, registered in the TransformManager under its class name.
 */
public interface TransformInterface {
    /** Display name, shown as the transform of a step in its comment. */
    String getName();
}
