package com.ralnoro.wadmin.plugins;

import com.ralnoro.plugins.PluginLoader;

import java.util.HashMap;
import java.util.Map;

/**
 * Registry of the transform plug-ins, by class name. Each class is loaded and instantiated once
 * through the plug-in class loader.
 */
public class TransformManager {
    private final Map<String, TransformInterface> transforms = new HashMap<>();

    /**
     * The plug-in object of the class, or null when no such class exists or it is not a transform
     * plug-in (a TransformInterface with a public no-argument constructor). Failures are
     * remembered too, so a class is tried only once.
     */
    public synchronized TransformInterface getTransform(String className) {
        if (transforms.containsKey(className))
            return transforms.get(className);

        TransformInterface transform = null;
        try {
            Class<?> pluginClass = Class.forName(className, true, PluginLoader.getClassLoader());
            Object plugin = pluginClass.getConstructor().newInstance();
            if (plugin instanceof TransformInterface)
                transform = (TransformInterface) plugin;
        } catch (ReflectiveOperationException | LinkageError e) {
            // not a loadable plug-in class
        }
        transforms.put(className, transform);
        return transform;
    }
}
