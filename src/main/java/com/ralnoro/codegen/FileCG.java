/*
 * Copies the text of a file into the request's generated source by reading it through a server
 * session. readRemoteFile uses the request's AppServer when there is one and otherwise its
 * WsAppServer; if the file has deployed components, a new server of the same kind is opened for
 * the first component's context instead. The AppServer path reads the file through a fileref and a
 * text stream in blocks, while the WsAppServer path reads it in one call. The finally block closes
 * the stream and releases the server, but leaves a server taken from the request open.
 */
package com.ralnoro.codegen;

import com.ralnoro.iom.SAS.ITextStream;
import com.ralnoro.iom.SAS.StreamOpenMode;
import com.ralnoro.iom.SASIOMDefs.GenericError;
import com.ralnoro.iom.SASIOMDefs.LongSeqHolder;
import com.ralnoro.iom.SASIOMDefs.StringSeqHolder;
import com.ralnoro.metadata.AssociationList;
import com.ralnoro.metadata.File;
import com.ralnoro.metadata.MdException;
import com.ralnoro.metadata.ServerContext;
import com.ralnoro.workspace.AppServer;
import com.ralnoro.workspace.WAdminResource;
import com.ralnoro.workspace.WsAppServer;
import com.ralnoro.workspace.WsAppServerFailException;

import org.omg.CORBA.StringHolder;

/**
 * Generate SAS Code for File instance.
 */
public class FileCG extends CodeGenRoot {
    private static WAdminResource bundle = WAdminResource.getBundle(FileCG.class);

    /* codegenRequest >> class */
    public void codeGen(CodegenRequest request) throws MdException {
        File file = (File) this.getMetadataClass();
        readRemoteFile(request, file);
    }

    public void readRemoteFile(CodegenRequest request, File fileObj)
            throws MdException {
        ITextStream txtStream_ = null;
        WsAppServer wsAppServer = null;
        AppServer appServer = null;
        boolean ws = false;
        boolean cleanup = true;

        String fileName = fileObj.getFileName();

        try {
            AssociationList compList = fileObj.getDeployedComponents();
            appServer = request.getAppServer();
            if (appServer == null) {
                wsAppServer = request.getWsAppServer();
                ws = true;
            }

            // The first deployed component's context picks the server, and cleanup stays true so
            // that new server is released in finally.
            if (compList.size() > 0) {
                ServerContext sCtx = (ServerContext) compList.get(0);
                String fqid = sCtx.getFQID();

                if (!ws)
                    appServer = new AppServer(fqid);
                else
                    wsAppServer = WsAppServer.createAppServer(sCtx);
            } else if (appServer == null && wsAppServer == null) {
                throw new CodegenException(bundle.messageString("FileCG.NoServer.msg.txt", fileName));
            } else {
                // The server came from the request, so finally leaves it open.
                cleanup = false;
            }

            // File Ref is irrilivant for reading but is required

            if (!ws) {
                try {
                    txtStream_ = appServer.makeConnection().FileService().AssignFileref(
                            "TempFileRef", "DISK", fileName, "", new StringHolder("test")
                    ).OpenTextStream(StreamOpenMode.StreamOpenModeForReading, 32767);


                    // Read blocks of 10000 lines, append them to the source panel
                    LongSeqHolder rowsRead = new LongSeqHolder();
                    StringSeqHolder readContent = new StringSeqHolder();
                    boolean moreRows = true;
                    while (moreRows) {
                        txtStream_.ReadLines(10000, rowsRead, readContent);
                        // A short block ends the loop: 25000 lines take reads of 10000, 10000 and
                        // 5000, while exactly 20000 lines need a third read that returns none.
                        if (readContent.value.length < 10000) {
                            moreRows = false;
                        }
                        for (int n = 0; n < readContent.value.length; n++) {
                            // Each line read is appended followed by a newline, so the source
                            // keeps the file's line breaks.
                            request.addSourceCode(readContent.value[n]);
                            request.addSourceCode("\n");
                        }
                    }
                } catch (Exception ex) {
                    // Any failure assigning, opening or reading the file is reported as a
                    // missing-file error naming fileName.
                    throw new CodegenException(bundle.messageString("FileCG.NoFile.msg.txt", fileName));
                }
            }
            else {
                try {
                    wsAppServer.open();
                    request.addSourceCode(wsAppServer.readFile(fileName));
                } catch (WsAppServerFailException ex) {
                    // Failures on the WsAppServer path are reported with the no-server message.
                    throw new CodegenException(bundle.messageString("FileCG.NoServer.msg.txt", fileName));
                }
            }
        } catch (GenericError ex) {
            // Server errors outside the inner handlers become a CodegenException carrying the
            // server's message.
            throw new CodegenException(ex.getMessage());
        } finally {

            try {
                if (txtStream_ != null)
                    txtStream_.Close();
            } catch (Exception exc2) {
            } finally {
                // failures while releasing the server are ignored
                try {
                    if (cleanup) {
                        if (!ws) {
                            appServer.termAppServer();
                            appServer = null;
                        } else {
                            wsAppServer.dispose();
                            wsAppServer = null;
                        }
                    }
                } catch (Exception exc3) {
                }
            }
        }
    }
}
