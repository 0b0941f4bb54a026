package com.ralnoro.codegen;

import com.ralnoro.metadata.CMetadata;
import com.ralnoro.metadata.MdObjectFactory;
import com.ralnoro.metadata.MdObjectStore;
import com.ralnoro.workspace.AppServer;
import com.ralnoro.workspace.Workspace;

import java.io.File;
import java.util.Map;

/**
 * Test helper: runs a <code>CodegenRequest</code> for one object of a repository file kept with the
 * tests, the way the example program does, and keeps the source and the return code.
 */
public class Generated {
	public final String source;
	public final int rc;

	private Generated(String source, int rc) {
		this.source = source;
		this.rc = rc;
	}

	/** Points the settings at a settings file among the test resources (e.g. "/jobs/settings.properties") or at a file. */
	public static void useSettings(String settings) throws Exception {
		java.net.URL resource = Generated.class.getResource(settings);
		System.setProperty("ralnoro.settings", resource == null ? settings : new File(resource.toURI()).getPath());
	}

	/** Asserts that the source holds each part. */
	public static void has(String source, String... parts) {
		for (String part : parts)
			org.junit.Assert.assertTrue(part + "\n--- in ---\n" + source, source.contains(part));
	}

	/** Asserts that the source holds the parts in this order. */
	public static void inOrder(String source, String... parts) {
		int at = -1;
		for (String part : parts) {
			int next = source.indexOf(part, at + 1);
			org.junit.Assert.assertTrue("\"" + part + "\" after position " + at + " in:\n" + source, next > at);
			at = next;
		}
	}

	/** Pushes the table into the library of that id (in the table's store) on that server, as a transform does; the request holds the code. */
	public static CodegenRequest push(String settings, String serverId, com.ralnoro.metadata.PhysicalTable table, String libraryId)
			throws Exception {
		useSettings(settings);
		AppServer server = new AppServer(serverId);
		CMetadata library = MdObjectFactory.createComplexMetadataObject(table.getObjectStore(), null, null, "SASLibrary", libraryId);
		CodegenRequest request = new CodegenRequest(table, server, CodegenRequest.GENAll, true);
		((PhysicalTableCG) CodeGenUtil.getCodeGenClass(table)).moveTableToLibrary(request, null,
				(com.ralnoro.metadata.SASLibrary) library, false, false);
		server.termAppServer();
		return request;
	}

	public static Generated run(String settings, String type, String id) throws Exception {
		return run(settings, type, id, CodegenRequest.GENAll, CodegenRequest.SYNCHRONOUS, null);
	}

	/** Runs the request; globals (e.g. PROCESS_STATS = "Y") are set as a caller sets them. */
	public static Generated run(String settings, String type, String id, int scope, boolean sync, Map globals)
			throws Exception {
		useSettings(settings);
		String serverId = Workspace.getWorkspace().getAppDefaultsFile().getPropertyString("Workspace.AppServer", "");
		AppServer server = new AppServer(serverId);
		MdObjectStore store = MdObjectFactory.createObjectStore(null, "test");
		CMetadata object = MdObjectFactory.createComplexMetadataObject(store, null, null, type, id);
		CodegenRequest request = new CodegenRequest(object, server, scope, sync);
		if (globals != null)
			for (Object key : globals.keySet())
				request.setGlobalData((String) key, (String) globals.get(key));
		request.doCodegen();
		int rc = sync ? request.getRC() : request.waitForCompletion();
		server.termAppServer();
		return new Generated(request.getSource(), rc);
	}
}
