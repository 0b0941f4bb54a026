package com.ralnoro.workspace;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Properties;

/**
 * The settings: one Java properties file (UTF-8), named by the system property
 * <code>ralnoro.settings</code> (default <code>settings.properties</code> in the working folder).
 * A missing file holds no setting, so every default applies. {@link #getSettings()} reads the file
 * again when the system property names another file.
 */
public class PropertyFile {
    public static final String SETTINGS_PROPERTY = "ralnoro.settings";

    private static PropertyFile settings;

    private final File file;
    private final Properties properties = new Properties();

    private PropertyFile(File file) {
        this.file = file;
        if (file.isFile()) {
            try (Reader reader = Files.newBufferedReader(file.toPath(), StandardCharsets.UTF_8)) {
                properties.load(reader);
            } catch (IOException e) {
                throw new UncheckedIOException("Cannot read settings file " + file, e);
            }
        }
    }

    /** The settings file that the system property names now. */
    public static synchronized PropertyFile getSettings() {
        File named = new File(System.getProperty(SETTINGS_PROPERTY, "settings.properties")).getAbsoluteFile();
        if (settings == null || !settings.file.equals(named))
            settings = new PropertyFile(named);
        return settings;
    }

    /** true for true, yes, y or 1 and false for false, no, n or 0 (any case); else defaultValue. */
    public boolean getPropertyBoolean(String key, boolean defaultValue) {
        String value = getPropertyString(key, "").toLowerCase();
        if (value.equals("true") || value.equals("yes") || value.equals("y") || value.equals("1"))
            return true;
        if (value.equals("false") || value.equals("no") || value.equals("n") || value.equals("0"))
            return false;
        return defaultValue;
    }

    /** The trimmed value of key, or defaultValue when the key is not set. */
    public String getPropertyString(String key, String defaultValue) {
        String value = properties.getProperty(key);
        return (value == null) ? defaultValue : value.trim();
    }
}
