package com.ralnoro.wadmin.plugins;

/**
 * Plug-in that decides view/table output.
 */
public interface TransformViewInterface extends TransformInterface {
    /** "VIEW" or "DATA": what the target is when no step option says otherwise. */
    String getMemberTypeTargetDefault();
    /** Name of the step option holding the view flag, or null when there is none. */
    String getViewPropertyName();
}
