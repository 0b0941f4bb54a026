package com.ralnoro.example;

import com.ralnoro.codegen.CodegenRequest;
import com.ralnoro.metadata.CMetadata;
import com.ralnoro.metadata.MdObjectFactory;
import com.ralnoro.metadata.MdObjectStore;
import com.ralnoro.workspace.AppServer;
import com.ralnoro.workspace.Workspace;

/**
 * Generates the SAS code of one metadata object from the command line, the way a caller of the
 * code generator does: the settings name the repository that the metadata server serves and the
 * application server; the object is bound in a new store, a <code>CodegenRequest</code> runs on it
 * and the generated program is printed on standard output, the return code on standard error.
 *
 * <pre>GenerateCode &lt;settings file&gt; &lt;type&gt; &lt;id&gt; [all|self] [sync|async]</pre>
 */
public class GenerateCode {

	public static void main(String[] args) throws Exception {
		if (args.length < 3) {
			System.err.println("usage: GenerateCode <settings file> <type> <id> [all|self] [sync|async]");
			System.exit(2);
		}
		System.setProperty("ralnoro.settings", args[0]);
		int scope = args.length > 3 && args[3].equalsIgnoreCase("self") ? CodegenRequest.GENSelfOnly
				: CodegenRequest.GENAll;
		boolean sync = !(args.length > 4 && args[4].equalsIgnoreCase("async"));

		String serverId = Workspace.getWorkspace().getAppDefaultsFile().getPropertyString("Workspace.AppServer", "");
		AppServer server = serverId.length() == 0 ? null : new AppServer(serverId);
		MdObjectStore store = MdObjectFactory.createObjectStore(null, "GenerateCode");
		CMetadata object = MdObjectFactory.createComplexMetadataObject(store, null, null, args[1], args[2]);

		CodegenRequest request = new CodegenRequest(object, server, scope, sync);
		request.doCodegen();
		int rc = sync ? request.getRC() : request.waitForCompletion();
		System.out.print(request.getSource());
		System.err.println("return code: " + rc);
		if (server != null)
			server.termAppServer();
		System.exit(rc == CodegenRequest.CODEGEN_OK ? 0 : 1);
	}
}
