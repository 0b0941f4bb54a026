package com.ralnoro.codegen;

import com.ralnoro.metadata.AssociationList;
import com.ralnoro.metadata.ClassifierMap;
import com.ralnoro.metadata.DataTable;
import com.ralnoro.metadata.MdException;
import com.ralnoro.metadata.SASLibrary;
import com.ralnoro.metadata.ServerContext;
import com.ralnoro.metadata.StepPrecedence;
import com.ralnoro.metadata.TransformationStep;
import com.ralnoro.workspace.LibraryUtil;
import com.ralnoro.workspace.OptionsPropertyHandler;
import com.ralnoro.workspace.SASCodeGeneration;
import com.ralnoro.workspace.ServerSupport;
import com.ralnoro.workspace.WAdminResource;

import java.util.Stack;

  /**
   * Create template code for Transfer transformations.
   */
  public class Transfer
  {
    private static WAdminResource bundle = WAdminResource.getBundle(Transfer.class);
    private static final String TRANSFER_OPTIONS = "TransferOptions";
    private final static String REMOTE_MACRO = "etls_remoteMacro";


    private Transfer()
    {
      // Static method class
    }

    /**
     * There are several possibilities:
     * - If the previous and next servers are the same, no transfer
     *     is done; the libraries are assigned and the target is
     *     created as a data step view of the source.
     * - If the next server is the current server, the data is
     *     downloaded from the previous server.
     * - If the previous server is the current server, the data is
     *     uploaded to the next server.
     * - If neither is the current server, we sign on to the
     *     previous server first and upload from there to the next
     *     server inside remote submits.
     */
    public static void executeUtility(CodegenRequest req,
                               ClassifierMap cm) throws MdException
    {
      req.checkSourceAndTarget(cm);
      req.checkTargetsForExternalTable(cm);
      req.checkSourcesForExternalTable(cm);

      // Get the step.  We only need this for it's dependencies
      // and to find the previous and next servers.
      TransformationStep ts = (TransformationStep) cm.getSteps().get(0);

      // At least one predecessor dependency is required; with none, a NoTarget exception is
      // thrown.
      AssociationList al = ts.getPredecessorDependencies();
      StepPrecedence sp = null;
      if (al.size() > 0)
      {
        // Only the first predecessor dependency is considered.
        sp = (StepPrecedence) al.get(0);
        // If the first successor of the first predecessor dependency is itself a transfer step,
        // the two consecutive transfers are rejected.
        if (TransformationActivityCG.isTransferStep((TransformationStep)sp.getSuccessors().get(0)))
          throw new CodegenException(bundle.messageString("Transfer.ConsecutiveTransfers.msg.txt"));
      }
      else
        throw new CodegenException(bundle.messageString("Transfer.NoTarget.msg.txt"));

      // Our current server.
      ServerContext currserver = req.getCurrentServer();

      // This is where the data is being transferred from.
      ServerContext prevserver = TransformationActivityCG.getPreviousServer(ts, currserver);

      // This is where the data is being transferred to.
      ServerContext nextserver = TransformationActivityCG.getNextServer(ts, currserver);

      // The server whose library is assigned first and from which
      // the upload or download is run.
      ServerContext localServer;

      // The server at the other end of the transfer.
      ServerContext remoteServer;

      // Neither end of the transfer is the current server, so we
      // have to sign on to the previous server first.
      boolean remoteUpload = false;

      // The previous and next servers are the same, so there is
      // no transfer at all, just set and access.
      boolean noTransfer = false;

      // The libraries on the local and the remote server.
      SASLibrary localLibrary;
      SASLibrary remoteLibrary;

      // True if the local library holds the target table.
      boolean targetIsLocal;

      // The Transfer-specific options from the transformation.
      String option;

      String direction = null;

      DataTable srcTab = req.getSourceTable(cm);
      DataTable targTab = req.getTargetTable(cm);

      // The target must belong to at least one library before any library lookup.
      if (targTab.getTablePackages().size() == 0)
        throw new CodegenException(bundle.messageString("Transfer.NoLibraryForTable.msg.txt", ts));

      // Servers are compared by id. This test comes first, so it wins even when both ends are also
      // the current server.
      if (prevserver.getId().equals(nextserver.getId()))
      {
        noTransfer = true;
        // In the no-transfer case the target library is local and the source library belongs to
        // the next server.
        localServer = currserver;
        remoteServer = nextserver;
        localLibrary = LibraryUtil.getLibrary(targTab, localServer);
        remoteLibrary = LibraryUtil.getLibrary(srcTab, remoteServer);
        targetIsLocal = true;
        req.addCommentLine(bundle.messageString("Transfer.NoTransferPerformed.msg.txt"));
      }
      else if (nextserver.getId().equals(currserver.getId()))
      {
        remoteServer = prevserver;
        localServer = nextserver;
        direction = "download";
        localLibrary = LibraryUtil.getLibrary(targTab, localServer);
        remoteLibrary = LibraryUtil.getLibrary(srcTab, remoteServer);
        targetIsLocal = true;
      }
      else if (prevserver.getId().equals(currserver.getId()))
      {
        remoteServer = nextserver;
        localServer = prevserver;
        direction = "upload";
        localLibrary = LibraryUtil.getLibrary(srcTab, localServer);
        remoteLibrary = LibraryUtil.getLibrary(targTab, remoteServer);
        targetIsLocal = false;
      }
      else
      {
        // Neither end is the current server: sign on to the previous server, then upload from
        // there to the next server.
        remoteServer = nextserver;
        localServer = prevserver;
        direction = "upload";
        remoteUpload = true;
        localLibrary = LibraryUtil.getLibrary(srcTab, localServer);
        remoteLibrary = LibraryUtil.getLibrary(targTab, remoteServer);
        targetIsLocal = false;
      }

      // Holds one ServerSupport for each remote submit opened. Each genRemoteSubmitEnding pops
      // one, so the innermost block closes first.
      Stack remotes = new Stack();
      ServerSupport ssupp;

      // Add system options before anything.
      req.genSystemOptions(cm);

      // If neither end is the current server, sign on to the
      // previous server first.
      if (remoteUpload)
      {
        ssupp = new ServerSupport(localServer, currserver);
        if (genSignonAndRsubmit(req, cm, ssupp, remotes))
          req.setCurrentServer(localServer);
      }

      // For a real transfer, the local library is assigned, and a local target is deleted, before
      // signing on to the remote end.
      if (!noTransfer)
      {
        req.addSourceCode(LibraryUtil.accessPath(localLibrary, localServer));
        if (targetIsLocal)
          req.genTableDelete(targTab);
      }

      // Now sign on to the other end of the transfer.
      if (localServer != null)
      {
        ssupp = new ServerSupport(remoteServer, localServer);
        if (genSignonAndRsubmit(req, cm, ssupp, remotes))
          req.setCurrentServer(remoteServer);
      }

      if (noTransfer)
      {
        // Without a transfer, the local library is assigned after the signon, under the remote
        // server.
        req.addSourceCode(LibraryUtil.accessPath(localLibrary, remoteServer));
        if (targetIsLocal)
          req.genTableDelete(targTab);
      }

      // The second library is always done under the remote server.
      req.addSourceCode(LibraryUtil.accessPath(remoteLibrary, remoteServer));
      if (!targetIsLocal)
        req.genTableDelete(targTab);

      // Now add generated syslast from source into rsubmit.
      req.genSyslast(cm);

      OptionsPropertyHandler oph = new OptionsPropertyHandler(ts);
      option = oph.getSpecificOptionValue(TRANSFER_OPTIONS);

      // This is the dataset options of the *source* table.
      PhysicalTableCG cg = (PhysicalTableCG) CodeGenUtil.getCodeGenClass(srcTab);
      // The source table's dataset options are applied to &SYSLAST in both the view and the proc
      // step.
      String dsopts = cg.getSourceTableOptions(true);

      // Without a transfer, the target is a view that sets
      // the _LAST_ dataset from the source table.
      if (noTransfer)
      {
        DataTableCG cg1 = (DataTableCG) CodeGenUtil.getCodeGenClass(targTab);
        String dataLoc = cg1.getDataLocation(req);
        // Example: for dataLoc W.T and empty options this emits "data W.T / view = W.T;", an
        // indented "set &SYSLAST ;" and "run;".
        req.addSourceCode("data " + dataLoc + " / view = " + dataLoc + ";\n")
                .indent().addSourceCode("set &SYSLAST " + dsopts + ";\n").unIndent()
                .addSourceCode("run;\n");
        req.genRCSetCall("&syserr");
        req.setCurrentServer(localServer);
      }
      else if (localServer != null)
      {
        // Do the download/upload statement.
        DataTableCG cg1 = (DataTableCG) CodeGenUtil.getCodeGenClass(targTab);
        String dataLoc = cg1.getDataLocation(req);
        // Example: "proc upload data = &SYSLAST  " then "out = L.T", optional TransferOptions on
        // their own line, ";" and "run;".
        req.addSourceCode("proc " + direction + " data = &SYSLAST " + dsopts + " \n");
        req.addSourceCode("     out = " + dataLoc);
        if (option != null && option.length() > 0)
        {
          req.addSourceCode("\n");
          req.addSourceCode("     ").addSourceCode(option);
        }
        req.addSourceCode(";\n");
        req.addSourceCode("run;\n");
        req.genRCSetCall("&syserr");

        // Closes the remote submit opened for the far end of the transfer.
        genRemoteSubmitEnding(req, remotes);

        req.setCurrentServer(localServer);
      }

      // Now, we set this manually right back to the current server
      // so that the next set of statements generated are in the current
      // server.
      if (remoteUpload)
      {
        // Closes the outer submit to the previous server; the inner one was already closed above.
        genRemoteSubmitEnding(req, remotes);
        req.setCurrentServer(currserver);
      }

      // Close any remote submit block still open.
      if (!remotes.isEmpty())
      {
        genRemoteSubmitEnding(req, remotes);
        req.setCurrentServer(localServer);
      }
    }

    /**
     * Generate the macro ending, macro call and rsubmit end
     * to terminate a previous remote submit block.
     */
    private static CodegenRequest genRemoteSubmitEnding(CodegenRequest req,
                                                        Stack remotes) throws MdException
    {
      // Pops the most recently opened submit, so nested blocks close in reverse order.
      Object o = remotes.pop();
      if (o != null)
      {
        ServerSupport ssupp = (ServerSupport) o;
        req.genReturnCodeRemoteEnding();
        req.unIndent();
        req.addSourceCode("%mend ").addSourceCode(REMOTE_MACRO).addSourceCode("; \n");
        req.addSourceCode("%").addSourceCode(REMOTE_MACRO).addSourceCode("; \n\n").unIndent();
        req.addSourceCode(ssupp.endSubmit());
      }
      return req;
    }


    /**
     * Generate the access code and, if the servers need it, start
     * a remote submit block wrapped in a macro.  The server support
     * is pushed on the stack and true is returned when a remote
     * submit was started.
     */
    private static boolean genSignonAndRsubmit(CodegenRequest req,
                                        ClassifierMap cm,
                                        ServerSupport servers,
                                        Stack remotes) throws MdException
    {
      boolean doneRemote = false;
      StringBuffer sb;
      StringBuffer rsb;

      // If there is access code, add that now.
      int singular = 1;
      // singular becomes 0 only when access code was emitted; it then triggers system options
      // inside the remote macro.
      sb = servers.access();
      if (sb != null && sb.length() > 0)
      {
        req.addSourceCode(sb);
        singular = 0;
      }

      // If there is an rsubmit, do that now.
      rsb = servers.startSubmit(SASCodeGeneration.SYSRPUTSYNC_YES);
      if (rsb != null && rsb.length() > 0)
      {
        // do the return code macro setup at the current server,
        // so it's available after the submit is done.
        req.genReturnCodeRemoteSetup(servers.getHostName());
        // Both setups are emitted before the rsubmit, so they belong to the submitting session.
        req.genRemoteMacroVariablesSetup(servers.getHostName()).addSourceCode("\n");

        // Now, start the rsubmit and build the macro.
        remotes.push(servers);

        // The rsubmit and the %macro line each add one indent; genRemoteSubmitEnding removes both.
        req.addSourceCode(rsb).indent()
                .addSourceCode("%macro ").addSourceCode(REMOTE_MACRO).addSourceCode("; \n").
                indent();
        // Add the system options when access code was generated.
        if (singular == 0)
        {
          req.genSystemOptions(cm);
        }
        if (sb != null && sb.length() > 0)
        {
          // do the return code macro generation here
          req.genReturnCodeMacro();
        }
        doneRemote = true;
      }
      return doneRemote;
    }
  }
