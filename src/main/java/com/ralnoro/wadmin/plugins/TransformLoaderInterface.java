package com.ralnoro.wadmin.plugins;

/**
 * Marker of a loader plug-in: it writes its target's job status and indexes itself.
 */
public interface TransformLoaderInterface extends TransformInterface {

}
