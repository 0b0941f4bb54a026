package com.ralnoro.wadmin.plugins;

/**
 * Plug-in that decides view/table output.
 */
public interface TransformViewInterface extends TransformInterface {
    String getMemberTypeTargetDefault();
    String getViewPropertyName();
}
