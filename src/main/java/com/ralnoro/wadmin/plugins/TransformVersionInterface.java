package com.ralnoro.wadmin.plugins;

/**
 * Plug-in with a version.
 */
public interface TransformVersionInterface extends TransformInterface {
    String getVersionNumber();
}
