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

import java.io.File;

import org.junit.Before;
import org.junit.Test;

/** Rules of the missing codegen parts, on parts.xml beside this test. */
public class CodegenPartsTest {
    private MdObjectStore store;

    @Before
    public void connect() throws Exception {
        System.setProperty("ralnoro.settings", new File(getClass().getResource("settings.properties").toURI()).getPath());
        store = MdObjectFactory.createObjectStore(null, "parts");
    }

    private CMetadata bind(String type, String id) {
        return MdObjectFactory.createComplexMetadataObject(store, null, null, type, "A5TEST01." + id);
    }

    private String condition(String id) throws Exception {
        return ((RowSelectorCG) CodeGenUtil.getCodeGenClass(bind("RowSelector", id))).getExpression(null);
    }

    private String generate(String jobId, boolean processStats) throws Exception {
        AppServer server = new AppServer("A5TEST01.SC1");
        CodegenRequest request = new CodegenRequest(bind("Job", jobId), server, CodegenRequest.GENAll, true);
        if (processStats)
            request.setGlobalData(CodegenRequest.PROCESS_STATS, "Y");
        request.doCodegen();
        server.termAppServer();
        assertEquals(request.getSource(), CodegenRequest.CODEGEN_OK, request.getRC());
        return request.getSource();
    }

    @Test
    public void outermostJobSetsUpReturnCodesAndEachJobGetsItsStatisticsRow() throws Exception {
        String code = generate("J1", true);
        assertEquals(code, code.indexOf("%macro rcSet"), code.lastIndexOf("%macro rcSet"));
        assertTrue(code, code.indexOf("data _null_; run;") > code.indexOf("%macro rcSet"));
        assertEquals(code, 2, code.split("recordType = \"Job\"").length - 1);
        assertTrue(code, code.trim().endsWith("returnCode = &job_rc; \nrun;"));

        code = generate("J3", false);
        assertEquals(code, -1, code.indexOf("%macro rcSet"));
        assertEquals(code, -1, code.indexOf("data _null_"));
    }

    @Test
    public void rowSelectorGivesItsBareConditionOrNothing() throws Exception {
        assertEquals("amount > 100 and region = 'N'", condition("RS2"));
        assertEquals("", condition("RS1"));
    }

    @Test
    public void libraryIsAssignedOncePerServerAndNeverWhenPreassignedOrStreamed() throws Exception {
        SASLibrary library = (SASLibrary) bind("SASLibrary", "L1");
        CodegenRequest request = new CodegenRequest(library, (AppServer) null, CodegenRequest.GENAll, true);
        ServerContext server = (ServerContext) bind("ServerContext", "SC1");
        request.setCurrentServer(server);
        String libname = LibraryUtil.accessPath(library, server);
        SASLibraryCG generator = (SASLibraryCG) CodeGenUtil.getCodeGenClass(library);
        generator.accessPath(request, false);
        assertEquals("", request.getSource());
        generator.accessPath(request);
        generator.accessPath(request);
        assertEquals(libname, request.getSource());
        assertTrue(libname.startsWith("libname orders "));

        ((SASLibraryCG) CodeGenUtil.getCodeGenClass(bind("SASLibrary", "L2"))).accessPath(request);
        assertEquals(libname, request.getSource());
    }

    @Test
    public void macroLoaderFindsTheTransformByItsClassProperty() throws Exception {
        MacroLoader loader = new MacroLoader();
        assertNull(loader.getCodegenTransform("com.example.transforms.Unknown"));
        MacroLoader.MacroTransform transform = (MacroLoader.MacroTransform) loader.getCodegenTransform("com.example.transforms.Summary");
        assertEquals("A5TEST01.PT1", transform.getPrototype(store).getFQID());
    }
}
