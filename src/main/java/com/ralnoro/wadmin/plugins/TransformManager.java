package com.ralnoro.wadmin.plugins;

/**
 * Return type of WAdminTreeObject.getTransformManager(); the code never names this type, so its name and package are free.
 */
public interface TransformManager {
    TransformInterface getTransform(String className);
}
