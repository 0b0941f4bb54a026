package com.ralnoro.wadmin.plugins;

/**
 * Marker: loader plug-in.
 */
public interface TransformLoaderInterface extends TransformInterface {

}
