package com.ralnoro.workspace;

import com.ralnoro.meta.SASOMI.IOMI;
import com.ralnoro.metadata.CMetadata;
import com.ralnoro.metadata.MdObjectFactory;
import com.ralnoro.metadata.MetadataWorkspace;
import com.ralnoro.wadmin.visuals.WAdminTreeObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The application: its settings (one file, {@link PropertyFile#getSettings()}), its metadata server
 * connection and the repositories on it, and the plug-in tree.
 */
public class Workspace {
    private static final Workspace workspace = new Workspace();

    private IOMI repositoriesHandle;
    private Repository[] repositories;
    private CMetadata defaultRepository;

    private Workspace() {
    }

    public static Workspace getWorkspace() {
        return workspace;
    }

    public PropertyFile getAppDefaultsFile() {
        return PropertyFile.getSettings();
    }

    public PropertyFile getWorkspaceFile() {
        return PropertyFile.getSettings();
    }

    /**
     * The metadata object of the first repository of the metadata server (its FQID and name), or
     * null when the server has none.
     */
    public synchronized CMetadata getDefaultRepository() {
        Repository[] all = getRepositories();
        if (defaultRepository == null && all.length > 0)
            defaultRepository = MdObjectFactory.createComplexMetadataObject(MdObjectFactory.createObjectStore(null),
                    null, all[0].getName(), "Repository", all[0].getFQID());
        return defaultRepository;
    }

    public IOMI getCMRHandle() {
        return MetadataWorkspace.getWorkspace().getCMRHandle();
    }

    /** The program's tree object (a WAdminTreeObject), which holds the transform plug-ins. */
    public Object getTreeObject() {
        return WAdminTreeObject.getTreeObject();
    }

    /**
     * The objects that are not checked-out copies, in their order: a checked-out copy is a
     * CMetadata whose repository is of type PROJECT.
     */
    public static List removeCheckouts(List objects) {
        List<Repository> projects = new ArrayList<>();
        for (Repository r : getWorkspace().getRepositories()) {
            if ("PROJECT".equalsIgnoreCase(r.getRepositoryType()))
                projects.add(r);
        }
        List result = new ArrayList();
        for (Object o : objects) {
            boolean checkout = false;
            for (Repository r : projects)
                checkout |= (o instanceof CMetadata) && r.holds(((CMetadata) o).getRepositoryID());
            if (!checkout)
                result.add(o);
        }
        return result;
    }

    /** The repositories of the current metadata server, read once per connection. */
    private synchronized Repository[] getRepositories() {
        IOMI handle = getCMRHandle();
        if (handle != repositoriesHandle) {
            repositories = Repository.getRepositories(handle);
            defaultRepository = null;
            repositoriesHandle = handle;
        }
        return repositories;
    }
}
