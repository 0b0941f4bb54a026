package com.ralnoro.wadmin.plugins;

/**
 * Marker of a plug-in after whose transformation no indexes or constraints are created.
 */
public interface TransformNoPostIndexAndConstraintCreationInterface extends TransformInterface {

}
