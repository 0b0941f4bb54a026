/*
 * Checks single code generators on their own and whole jobs from start to finish against the
 * "parts" repository, then asserts on the SAS text they produce. Each test either binds metadata
 * objects from a store that is opened again before every test, or runs a complete job through
 * Generated. The settings must be chosen before the store is created. bind prefixes every id with
 * A5TEST01.
 */
package com.ralnoro.codegen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ralnoro.metadata.CMetadata;
import com.ralnoro.metadata.MdObjectFactory;
import com.ralnoro.metadata.MdObjectStore;
import com.ralnoro.metadata.SASLibrary;
import com.ralnoro.metadata.ServerContext;
import com.ralnoro.workspace.AppServer;
import com.ralnoro.workspace.LibraryUtil;
import com.ralnoro.wadmin.visuals.MacroLoader;

import java.util.Collections;

import org.junit.Before;
import org.junit.Test;

/** Rules of the missing codegen parts, on parts.xml beside this test. */
public class CodegenPartsTest {
    /**
     * A new store is opened by connect before each test, and bind creates every metadata object of
     * that test from it.
     */
    private MdObjectStore store;

    @Before
    public void connect() throws Exception {
        // The settings come first because the object store built on the next line is created after
        // them.
        Generated.useSettings("settings.properties");
        store = MdObjectFactory.createObjectStore(null, "parts");
    }

    private CMetadata bind(String type, String id) {
        return MdObjectFactory.createComplexMetadataObject(store, null, null, type, "A5TEST01." + id);
    }

    /**
     * Generates the whole job and fails the test, printing the source as the message, unless rc is
     * CODEGEN_OK. With processStats the PROCESS_STATS global is set to Y; without it, no globals
     * map is passed.
     */
    private String generate(String jobId, boolean processStats) throws Exception {
        Generated g = Generated.run("settings.properties", "Job", "A5TEST01." + jobId, CodegenRequest.GENAll, true,
                processStats ? Collections.singletonMap(CodegenRequest.PROCESS_STATS, "Y") : null);
        assertEquals(g.source, CodegenRequest.CODEGEN_OK, g.rc);
        return g.source;
    }

    @Test
    public void outermostJobSetsUpReturnCodesAndEachJobGetsItsStatisticsRow() throws Exception {
        String code = generate("J1", true);
        // The first and last positions are equal only when the rcSet macro is defined at most
        // once. The next assertion then needs it to be present.
        assertEquals(code, code.indexOf("%macro rcSet"), code.lastIndexOf("%macro rcSet"));
        assertTrue(code, code.indexOf("data _null_; run;") > code.indexOf("%macro rcSet"));
        // split gives one piece more than there are markers, as long as the text does not end with
        // a marker. For example, "a M b M c" gives 3 pieces, so 2 Job statistics rows.
        assertEquals(code, 2, code.split("recordType = \"Job\"").length - 1);
        assertTrue(code, code.trim().endsWith("returnCode = &job_rc; \nrun;"));

        // Without PROCESS_STATS, J3 gets neither the rcSet macro nor any data _null_ step.
        code = generate("J3", false);
        assertEquals(code, -1, code.indexOf("%macro rcSet"));
        assertEquals(code, -1, code.indexOf("data _null_"));
    }

    @Test
    public void rowSelectorWithoutConditionGivesNothing() throws Exception {
        // The expression of a selector with no condition, asked for with a null argument, must be
        // the empty string, not null.
        assertEquals("", ((RowSelectorCG) CodeGenUtil.getCodeGenClass(bind("RowSelector", "RS1"))).getExpression(null));
    }

    @Test
    public void libraryIsAssignedOncePerServerAndNeverWhenPreassignedOrStreamed() throws Exception {
        SASLibrary library = (SASLibrary) bind("SASLibrary", "L1");
        CodegenRequest request = new CodegenRequest(library, (AppServer) null, CodegenRequest.GENAll, true);
        ServerContext server = (ServerContext) bind("ServerContext", "SC1");
        request.setCurrentServer(server);
        String libname = LibraryUtil.accessPath(library, server);
        SASLibraryCG generator = (SASLibraryCG) CodeGenUtil.getCodeGenClass(library);
        // The two-argument call with false writes nothing into the request.
        generator.accessPath(request, false);
        assertEquals("", request.getSource());
        // Two calls for the same request and server write the libname statement only once. The
        // expected text is the one LibraryUtil builds for this library and server.
        generator.accessPath(request);
        generator.accessPath(request);
        assertEquals(libname, request.getSource());
        assertTrue(libname.startsWith("libname orders "));

        ((SASLibraryCG) CodeGenUtil.getCodeGenClass(bind("SASLibrary", "L2"))).accessPath(request);
        assertEquals(libname, request.getSource());
    }

    @Test
    public void macroLoaderHasNoTransformForAClassNoPrototypeNames() throws Exception {
        // A class name for which the loader knows no prototype gives null instead of throwing.
        assertNull(new MacroLoader().getCodegenTransform("com.example.transforms.Unknown"));
    }
}
