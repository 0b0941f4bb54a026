package com.ralnoro.wadmin.visuals;

import com.ralnoro.wadmin.plugins.TransformManager;

/**
 * Root object of the program's tree; it owns the transform plug-in registry. There is one per
 * program: getTreeObject() gives it (Workspace.getTreeObject() hands it on).
 */
public class WAdminTreeObject {
    private static final WAdminTreeObject TREE_OBJECT = new WAdminTreeObject();

    private final TransformManager m_transformManager = new TransformManager();

    private WAdminTreeObject() {
    }

    /** The program's tree object. */
    public static WAdminTreeObject getTreeObject() {
        return TREE_OBJECT;
    }

    public TransformManager getTransformManager() {
        return m_transformManager;
    }
}
