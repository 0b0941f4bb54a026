package com.ralnoro.wadmin.plugins;

/**
 * Marker: no index/constraint creation after the transform.
 */
public interface TransformNoPostIndexAndConstraintCreationInterface extends TransformInterface {

}
