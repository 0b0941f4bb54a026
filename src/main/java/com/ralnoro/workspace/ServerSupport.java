package com.ralnoro.workspace;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import com.ralnoro.metadata.MdException;
import com.ralnoro.metadata.ServerContext;
import com.ralnoro.metadata.TCPIPConnection;
import com.ralnoro.metadata.impl.MdObjectImpl;

/**
 * Remote-submit support between two servers: the code that runs on the target server is
 * submitted from the session of the from server through SAS/CONNECT. access() signs on to the
 * target (once per from/target pair until clearSignonCache), startSubmit and endSubmit enclose
 * the remote code in rsubmit / endrsubmit. The remote session is named after the target server
 * (getHostName); the host and port come from the server's TCP/IP connection in the metadata
 * (its SourceConnections). Everything is empty when the target is local to the from server.
 */
public class ServerSupport {
    /** Remote session names are at most this long. */
    private static final int SESSION_NAME_LENGTH = 8;

    /** "from FQID -> target FQID" of the signons generated since the last clearSignonCache. */
    private static final Set s_signedOn = new HashSet();
    /** Remote session name of each target server FQID; two servers never share a name. */
    private static final Map s_sessionNames = new HashMap();

    private final ServerContext m_target;
    private final ServerContext m_from;

    /**
     * @param target the server where the code must run
     * @param from   the current (submitting) server
     */
    public ServerSupport(ServerContext target, ServerContext from) {
        m_target = target;
        m_from = from;
    }

    /**
     * Signon to the target: the session name is set to the host and port of the target's TCP/IP
     * connection, the session is signed on, and the return-code macro is defined in it, so the
     * code submitted later can call it. Empty when the target is local or when this signon was
     * already generated.
     */
    public StringBuffer access() {
        StringBuffer sb = new StringBuffer();
        if (checkLocal())
            return sb;
        synchronized (s_signedOn) {
            if (!s_signedOn.add(key(m_from) + " -> " + key(m_target)))
                return sb;
        }
        String session = getHostName();
        SASCodeGeneration sas = new SASCodeGeneration();
        TCPIPConnection connection = getConnection(m_target);
        if (connection != null && connection.getHostName().trim().length() > 0) {
            sb.append(sas.makeComment("Sign on to server " + m_target.getName()));
            sb.append("%let ").append(session).append(" = ").append(connection.getHostName().trim());
            if (connection.getPort() > 0)
                sb.append(" ").append(connection.getPort());
            sb.append("; \n");
        } else {
            sb.append(sas.makeComment("Sign on to server " + m_target.getName() + " (node " + session + ")"));
        }
        sb.append("signon ").append(session).append("; \n\n");
        sb.append("rsubmit ").append(session).append("; \n")
          .append(sas.getRCSetMacro())
          .append("endrsubmit; \n\n");
        return sb;
    }

    /** "rsubmit session option;" (option e.g. SASCodeGeneration.SYSRPUTSYNC_YES); empty when local. */
    public StringBuffer startSubmit(String option) {
        StringBuffer sb = new StringBuffer();
        if (checkLocal())
            return sb;
        sb.append("rsubmit ").append(getHostName());
        if (option != null && option.trim().length() > 0)
            sb.append(" ").append(option.trim());
        return sb.append("; \n");
    }

    /** "endrsubmit;"; empty when local. */
    public StringBuffer endSubmit() {
        StringBuffer sb = new StringBuffer();
        if (checkLocal())
            return sb;
        return sb.append("endrsubmit; \n\n");
    }

    /**
     * The remote session name of the target server: its name made a SAS name of at most eight
     * characters, with a number at the end when another server already has that name.
     */
    public String getHostName() {
        if (m_target == null)
            return "";
        String id = key(m_target);
        synchronized (s_sessionNames) {
            String name = (String) s_sessionNames.get(id);
            if (name != null)
                return name;
            String base = m_target.getName() == null ? "" : m_target.getName().replaceAll("[^A-Za-z0-9_]", "");
            if (base.length() == 0 || Character.isDigit(base.charAt(0)))
                base = "_" + base;
            name = base.length() > SESSION_NAME_LENGTH ? base.substring(0, SESSION_NAME_LENGTH) : base;
            for (int n = 2; s_sessionNames.containsValue(name); n++) {
                String suffix = String.valueOf(n);
                name = base.substring(0, Math.min(base.length(), SESSION_NAME_LENGTH - suffix.length())) + suffix;
            }
            s_sessionNames.put(id, name);
            return name;
        }
    }

    /** True when the target needs no remote submit from the from server. */
    public boolean checkLocal() {
        return checkLocal(m_from);
    }

    /** True when the target server is other (same object or same FQID), or either is unknown. */
    public boolean checkLocal(ServerContext other) {
        if (m_target == null || other == null || m_target == other)
            return true;
        return key(m_target).equalsIgnoreCase(key(other));
    }

    /** Forgets which signons were generated (called when a generation ends). */
    public static void clearSignonCache() {
        synchronized (s_signedOn) {
            s_signedOn.clear();
        }
    }

    private static String key(ServerContext server) {
        if (server == null)
            return "";
        String id = server.getFQID();
        return id != null ? id : String.valueOf(server.getName());
    }

    /**
     * The first TCP/IP connection among the server's SourceConnections. The metadata interfaces
     * have no getter for them, so the association is read through the model's generic API.
     */
    private static TCPIPConnection getConnection(ServerContext server) {
        if (!(server instanceof MdObjectImpl))
            return null;
        try {
            List connections = ((MdObjectImpl) server).getAssociation("SourceConnections", true);
            for (int i = 0; i < connections.size(); i++) {
                if (connections.get(i) instanceof TCPIPConnection)
                    return (TCPIPConnection) connections.get(i);
            }
        } catch (MdException e) {
            // no connection known: the session name is used as the node name
        }
        return null;
    }
}
