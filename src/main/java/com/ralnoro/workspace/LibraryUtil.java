package com.ralnoro.workspace;

import com.ralnoro.metadata.AssociationList;
import com.ralnoro.metadata.CMetadata;
import com.ralnoro.metadata.DataTable;
import com.ralnoro.metadata.DatabaseSchema;
import com.ralnoro.metadata.MdModelUtil;
import com.ralnoro.metadata.RelationalSchema;
import com.ralnoro.metadata.SASLibrary;
import com.ralnoro.metadata.ServerContext;
import com.ralnoro.metadata.impl.MdObjectImpl;

/**
 * Library helpers.
 * <p>
 * Metadata shape: a library is deployed on the ServerContexts of its DeployedComponents; its
 * "Aliases" association holds other SASLibrary objects that stand for the same data as seen
 * from other servers (the client libraries). A table's library is its first TablePackage when
 * that is a SASLibrary; for a DatabaseSchema it is one of the schema's UsedByPackages
 * libraries (checked-out copies left out). Servers are compared by FQID.
 */
public class LibraryUtil {
    private static final String ALIASES = "Aliases";

    /**
     * The library as seen from server: lib when it is deployed there (or server is null), else
     * the first alias deployed there, else lib itself; null for a null lib.
     */
    public static SASLibrary getClientLibrary(SASLibrary lib, ServerContext server) {
        if (lib == null || server == null || isDeployedOn(lib, server))
            return lib;
        AssociationList aliases = ((MdObjectImpl) lib).getAssociation(ALIASES);
        for (int i = 0; i < aliases.size(); i++)
            if (aliases.get(i) instanceof SASLibrary && isDeployedOn((SASLibrary) aliases.get(i), server))
                return (SASLibrary) aliases.get(i);
        return lib;
    }

    /**
     * The table's library as seen from server; for a table in a DatabaseSchema, the schema's
     * library deployed on server, else its first one; null when there is none.
     */
    public static SASLibrary getLibrary(DataTable table, ServerContext server) {
        AssociationList packages = table.getTablePackages();
        if (packages.isEmpty())
            return null;
        RelationalSchema pkg = (RelationalSchema) packages.get(0);
        if (pkg instanceof SASLibrary)
            return getClientLibrary((SASLibrary) pkg, server);
        if (!(pkg instanceof DatabaseSchema))
            return null;
        java.util.List users = Workspace.removeCheckouts(pkg.getUsedByPackages());
        SASLibrary first = null;
        for (int i = 0; i < users.size(); i++) {
            if (!(users.get(i) instanceof SASLibrary))
                continue;
            SASLibrary lib = getClientLibrary((SASLibrary) users.get(i), server);
            if (server == null || isDeployedOn(lib, server))
                return lib;
            if (first == null)
                first = lib;
        }
        return first;
    }

    /**
     * The LIBNAME statement (ending with a newline) for lib as seen from server; "" for a null or
     * preassigned library. Passwords are encoded as the setting Workspace.EncodePasswords says.
     */
    public static String accessPath(SASLibrary lib, ServerContext server) {
        SASLibrary client = getClientLibrary(lib, server);
        if (client == null || client.getIsPreassigned() != 0)
            return "";
        boolean encode = Workspace.getWorkspace().getAppDefaultsFile().getPropertyBoolean("Workspace.EncodePasswords", true);
        return MdModelUtil.accessPath(client, encode) + "\n";
    }

    /**
     * The server that hosts the library: start when the library is deployed there, else the
     * first ServerContext it is deployed on, else start.
     */
    public static ServerContext getServer(SASLibrary lib, ServerContext start) {
        if (lib == null || (start != null && isDeployedOn(lib, start)))
            return start;
        AssociationList components = lib.getDeployedComponents();
        for (int i = 0; i < components.size(); i++)
            if (components.get(i) instanceof ServerContext)
                return (ServerContext) components.get(i);
        return start;
    }

    private static boolean isDeployedOn(SASLibrary lib, ServerContext server) {
        AssociationList components = lib.getDeployedComponents();
        for (int i = 0; i < components.size(); i++)
            if (server.getFQID().equals(((CMetadata) components.get(i)).getFQID()))
                return true;
        return false;
    }
}
