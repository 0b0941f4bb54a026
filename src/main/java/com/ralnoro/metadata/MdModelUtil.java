package com.ralnoro.metadata;

import java.util.ArrayList;
import java.util.List;

import com.ralnoro.metadata.impl.MdObjectImpl;

/**
 * Library access helpers.
 * <p>
 * Metadata shape of a SAS library (SASLibrary): attributes Libref and Engine (none = the
 * default engine); its Properties, by PropertyRole (ignoring case): "Path" = one physical path
 * (DefaultValue; several in their order), "Connection" = a DBMS connection option, any other
 * role = a LIBNAME option. An option is written as PropertyName, Delimiter ("=" when none) and
 * DefaultValue, or DefaultValue alone when UseValueOnly is set; empty values are left out.
 * The library's database server is the first ServerComponent among the DeployedComponents of
 * a DatabaseSchema in the library's UsingPackages, else among the library's own
 * DeployedComponents. Logins: the "Logins" association of the database server, then of the
 * library's other DeployedComponents; a Login has the attributes UserID and Password.
 * <p>
 * A password is written as it is stored. A stored password that starts with a "{tag}" mark is
 * taken to be in encoded form; when passwords are to be encoded, a password stored without that
 * mark is not written at all (no encoding is made here).
 */
public class MdModelUtil {
    private static final String PATH_ROLE = "Path";
    private static final String CONNECTION_ROLE = "Connection";
    /** Association from a server to its Login objects. */
    private static final String LOGINS = "Logins";

    /** The full LIBNAME statement of the library, "libname ref engine 'path' options;". */
    public static String accessPath(SASLibrary lib, boolean encodePasswords) {
        StringBuffer statement = new StringBuffer("libname ").append(lib.getLibref().trim());
        String engine = lib.getEngine().trim();
        if (engine.length() > 0)
            statement.append(' ').append(engine);

        List<String> paths = new ArrayList<>();
        StringBuffer connection = new StringBuffer();
        StringBuffer options = new StringBuffer();
        AssociationList props = lib.getProperties();
        for (int i = 0; i < props.size(); i++) {
            Property p = (Property) props.get(i);
            String role = p.getPropertyRole();
            if (role.equalsIgnoreCase(PATH_ROLE)) {
                String path = p.getDefaultValue().trim();
                if (path.length() > 0)
                    paths.add(quote(path));
            } else {
                append(role.equalsIgnoreCase(CONNECTION_ROLE) ? connection : options, optionText(p));
            }
        }
        if (paths.size() == 1)
            statement.append(' ').append(paths.get(0));
        else if (paths.size() > 1)
            statement.append(" (").append(String.join(" ", paths)).append(')');
        append(statement, connection.toString());
        append(statement, getBestLoginString(getBestLogin(lib), encodePasswords));
        append(statement, options.toString());
        return statement.append(';').toString();
    }

    /** The connection options for "connect to engine ( ... )", without the login; "" when none. */
    public static String getConnectionOptions(SASLibrary lib) throws MdException {
        if (lib == null)
            return "";
        StringBuffer options = new StringBuffer();
        AssociationList props = lib.getProperties();
        for (int i = 0; i < props.size(); i++) {
            Property p = (Property) props.get(i);
            if (CONNECTION_ROLE.equalsIgnoreCase(p.getPropertyRole()))
                append(options, optionText(p));
        }
        return options.toString();
    }

    /** The login for the library's servers (the first with a UserID, else the first); null when none. */
    public static Login getBestLogin(SASLibrary lib) {
        if (lib == null)
            return null;
        List servers = new ArrayList();
        DeployedComponent dbServer = getDatabaseServer(lib);
        if (dbServer != null)
            servers.add(dbServer);
        servers.addAll(lib.getDeployedComponents());
        Login first = null;
        for (int i = 0; i < servers.size(); i++) {
            AssociationList logins = ((MdObjectImpl) servers.get(i)).getAssociation(LOGINS);
            for (int j = 0; j < logins.size(); j++) {
                Login login = (Login) logins.get(j);
                if (userId(login).length() > 0)
                    return login;
                if (first == null)
                    first = login;
            }
        }
        return first;
    }

    /** The login text of a connect or LIBNAME statement: user="id" password="pw"; "" for null. */
    public static String getBestLoginString(Login login, boolean encodePasswords) {
        if (login == null)
            return "";
        StringBuffer text = new StringBuffer();
        String user = userId(login);
        if (user.length() > 0)
            text.append("user=").append(quote(user));
        String password = ((MdObjectImpl) login).getAttribute("Password");
        if (password.length() > 0 && (!encodePasswords || password.matches("\\{[A-Za-z0-9_]+\\}.+")))
            append(text, "password=" + quote(password));
        return text.toString();
    }

    /**
     * The database server of the library: the first ServerComponent deployed for a DatabaseSchema
     * the library uses, else the first ServerComponent among its own deployed components; null
     * when none.
     */
    public static DeployedComponent getDatabaseServer(SASLibrary lib) {
        AssociationList packages = lib.getUsingPackages();
        for (int i = 0; i < packages.size(); i++)
            if (packages.get(i) instanceof DatabaseSchema) {
                DeployedComponent server = firstServerComponent(((DatabaseSchema) packages.get(i)).getDeployedComponents());
                if (server != null)
                    return server;
            }
        return firstServerComponent(lib.getDeployedComponents());
    }

    private static DeployedComponent firstServerComponent(AssociationList components) {
        for (int i = 0; i < components.size(); i++)
            if (components.get(i) instanceof ServerComponent)
                return (DeployedComponent) components.get(i);
        return null;
    }

    private static String userId(Login login) {
        return ((MdObjectImpl) login).getAttribute("UserID").trim();
    }

    private static String optionText(Property p) {
        String value = p.getDefaultValue().trim();
        if (value.length() == 0)
            return "";
        if (p.getUseValueOnly() != 0)
            return value;
        String name = p.getPropertyName().length() == 0 ? p.getName() : p.getPropertyName();
        String delimiter = p.getDelimiter().length() == 0 ? "=" : p.getDelimiter();
        return name + delimiter + value;
    }

    /** A SAS string: double quotes, or single quotes when the text holds '&', '%' or '"'. */
    private static String quote(String text) {
        if (text.indexOf('&') >= 0 || text.indexOf('%') >= 0 || text.indexOf('"') >= 0)
            return "'" + text.replace("'", "''") + "'";
        return "\"" + text + "\"";
    }

    private static void append(StringBuffer buff, String text) {
        if (text.length() > 0)
            buff.append(buff.length() > 0 ? " " : "").append(text);
    }
}
