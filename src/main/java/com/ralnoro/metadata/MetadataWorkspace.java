package com.ralnoro.metadata;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import com.ralnoro.meta.SASOMI.IOMI;
import com.ralnoro.meta.SASOMI.OMIConnectionFactory;

/**
 * Access to the metadata server connection: the repository named by the settings key
 * Metadata.Repository (relative to the settings file, which the system property ralnoro.settings
 * names; default settings.properties). It reconnects when the settings file or the repository
 * file changes, so runs and tests can switch repositories.
 */
public class MetadataWorkspace {
    private static final MetadataWorkspace WORKSPACE = new MetadataWorkspace();

    private File settings;
    private long settingsStamp;
    private File repository;
    private long repositoryStamp;
    private IOMI cmr;

    public static MetadataWorkspace getWorkspace() {
        return WORKSPACE;
    }
    /** IllegalStateException when the settings can't be read or name no repository. */
    public synchronized com.ralnoro.meta.SASOMI.IOMI getCMRHandle() {
        File file = new File(System.getProperty("ralnoro.settings", "settings.properties")).getAbsoluteFile();
        if (!file.equals(settings) || stamp(file) != settingsStamp) {
            Properties props = new Properties();
            try (InputStream in = new FileInputStream(file)) {
                props.load(in);
            } catch (IOException e) {
                throw new IllegalStateException("Cannot read the settings file " + file + ": " + e.getMessage(), e);
            }
            String name = props.getProperty("Metadata.Repository", "").trim();
            if (name.length() == 0)
                throw new IllegalStateException("The settings file " + file + " names no Metadata.Repository");
            File repos = new File(name);
            repository = repos.isAbsolute() ? repos : new File(file.getParentFile(), name);
            settings = file;
            settingsStamp = stamp(file);
            cmr = null;
        }
        if (cmr == null || stamp(repository) != repositoryStamp) {
            repositoryStamp = stamp(repository);
            cmr = OMIConnectionFactory.connect(repository.getPath());
        }
        return cmr;
    }

    private static long stamp(File f) {
        return f.lastModified() * 31 + f.length();
    }
}
