package com.ralnoro.wadmin.plugins;

/**
 * Plug-in with a version.
 */
public interface TransformVersionInterface extends TransformInterface {
    /** Version text, shown after the name in a step's comment. */
    String getVersionNumber();
}
