package com.ralnoro.workspace;

import com.ralnoro.iom.SAS.ITextStream;
import com.ralnoro.iom.SAS.IWorkspace;
import com.ralnoro.iom.SAS.StreamOpenMode;
import com.ralnoro.iom.SAS.WorkspaceSession;
import com.ralnoro.iom.SASIOMDefs.GenericError;
import com.ralnoro.iom.SASIOMDefs.LongSeqHolder;
import com.ralnoro.iom.SASIOMDefs.StringSeqHolder;
import com.ralnoro.metadata.MdException;
import com.ralnoro.metadata.ServerContext;
import com.ralnoro.rio.MVAResultSet;

import org.omg.CORBA.StringHolder;

/**
 * A workspace server of a ServerContext: {@link #open()} starts a session on it, which keeps the
 * SAS code submitted and answers SQL queries and file reads until {@link #dispose()}.
 */
public class WsAppServer {
    private final ServerContext context;
    private IWorkspace session;

    private WsAppServer(ServerContext context) {
        this.context = context;
    }

    public static WsAppServer createAppServer(ServerContext context) {
        return new WsAppServer(context);
    }

    /**
     * The server that the setting Workspace.AppServer names (a ServerContext id); without one, or
     * when the metadata server has no such ServerContext, {@link #open()} fails.
     */
    public static WsAppServer createDefaultAppServer() {
        String id = Workspace.getWorkspace().getAppDefaultsFile().getPropertyString("Workspace.AppServer", "");
        return new WsAppServer(id.isEmpty() ? null : AppServer.bindServerContext(id));
    }

    public ServerContext getServerContext() {
        return context;
    }

    public String getServerName() throws MdException {
        return (context == null) ? null : context.getName();
    }

    /** Starts the session; a second call keeps the open one. */
    public void open() throws WsAppServerFailException {
        if (context == null)
            throw new WsAppServerFailException("No workspace server is defined.");
        if (session == null)
            session = WorkspaceSession.connect(context.getName());
    }

    /** The whole text of a server file, each line followed by a newline. */
    public String readFile(String path) throws WsAppServerFailException, GenericError {
        ITextStream stream = openSession().FileService().AssignFileref("TempFile", "DISK", path, "", new StringHolder())
                .OpenTextStream(StreamOpenMode.StreamOpenModeForReading, 32767);
        try {
            StringBuilder text = new StringBuilder();
            LongSeqHolder types = new LongSeqHolder();
            StringSeqHolder lines = new StringSeqHolder();
            do {
                stream.ReadLines(10000, types, lines);
                for (String line : lines.value)
                    text.append(line).append('\n');
            } while (lines.value.length > 0);
            return text.toString();
        } finally {
            stream.Close();
        }
    }

    public void submitSASCode(String code) throws WsAppServerCodeException, WsAppServerFailException {
        try {
            openSession().Submit(code);
        } catch (GenericError e) {
            throw new WsAppServerFailException(e.getMessage());
        }
    }

    /** The rows of an SQL query on the session's libraries. */
    public MVAResultSet submitSQLStatement(String sql) throws WsAppServerFailException {
        return new MVAResultSet(openSession(), sql);
    }

    /** Ends the session. */
    public void dispose() {
        if (session != null)
            session.Close();
        session = null;
    }

    private IWorkspace openSession() throws WsAppServerFailException {
        if (session == null)
            throw new WsAppServerFailException("The workspace server is not open.");
        return session;
    }
}
