package com.ralnoro.plugins;

/**
 * Class loading of plug-ins. The transform plug-ins ship with the program, so the loader that
 * loaded the program sees them.
 */
public class PluginLoader {
    public static ClassLoader getClassLoader() {
        return PluginLoader.class.getClassLoader();
    }
}
