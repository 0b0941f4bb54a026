package com.ralnoro.wadmin.visuals;

import com.ralnoro.wadmin.plugins.TransformManager;

/**
 * GUI tree root object.
 */
public class WAdminTreeObject {
    public com.ralnoro.wadmin.plugins.TransformManager getTransformManager() {
        throw new UnsupportedOperationException("TODO");
    }
}
