package com.ralnoro.plugins;

/**
 * Plug-in class loading.
 */
public class PluginLoader {
    public static ClassLoader getClassLoader() {
        throw new UnsupportedOperationException("TODO");
    }
}
