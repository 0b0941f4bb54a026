package com.ralnoro.metadata;

import java.io.File;

import com.ralnoro.meta.SASOMI.IOMI;
import com.ralnoro.meta.SASOMI.OMIConnectionFactory;
import com.ralnoro.workspace.PropertyFile;

/**
 * Access to the metadata server connection: the repository named by the settings key
 * Metadata.Repository (relative to the settings file, {@link PropertyFile#getSettings()}). It
 * reconnects when the settings name another repository file or that file changes, so runs and
 * tests can switch repositories.
 */
public class MetadataWorkspace {
    private static final MetadataWorkspace WORKSPACE = new MetadataWorkspace();

    private File repository;
    private long repositoryStamp;
    private IOMI cmr;

    public static MetadataWorkspace getWorkspace() {
        return WORKSPACE;
    }
    /** IllegalStateException when the settings name no repository. */
    public synchronized IOMI getCMRHandle() {
        File file = new File(System.getProperty(PropertyFile.SETTINGS_PROPERTY, "settings.properties")).getAbsoluteFile();
        String name = PropertyFile.getSettings().getPropertyString("Metadata.Repository", "");
        if (name.length() == 0)
            throw new IllegalStateException("The settings file " + file + " names no Metadata.Repository");
        File repos = new File(name);
        if (!repos.isAbsolute())
            repos = new File(file.getParentFile(), name);
        if (cmr == null || !repos.equals(repository) || stamp(repos) != repositoryStamp) {
            repository = repos;
            repositoryStamp = stamp(repos);
            cmr = OMIConnectionFactory.connect(repos.getPath());
        }
        return cmr;
    }

    private static long stamp(File f) {
        return f.lastModified() * 31 + f.length();
    }
}
