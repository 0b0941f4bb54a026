package com.ralnoro.workspace;

import static org.junit.Assert.*;

import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

import com.ralnoro.metadata.Column;
import com.ralnoro.metadata.MdObjectFactory;
import com.ralnoro.metadata.MdObjectStore;
import com.ralnoro.metadata.ServerContext;

/** The text rules of SASCodeGeneration and the remote-submit code of ServerSupport (servers.xml beside). */
public class SASCodeGenerationTest {
    private final SASCodeGeneration sas = new SASCodeGeneration();

    @Test
    public void headerLinesAre80ColumnsAndWrapUnderTheValue() {
        String line = sas.getCommentLine("Job  ", "Load */ customers", "A5TEST01.J1");
        assertEquals(" * Job   Load * / customers (A5TEST01.J1)" + sas.repeat(" ", 36) + " * \n", line);

        String[] lines = sas.getCommentLine("Description", sas.repeat("word ", 30), "").split("\n");
        assertEquals(3, lines.length);
        for (String l : lines)
            assertEquals(80, l.length());
        assertTrue(lines[0].startsWith(" * Description word"));
        assertTrue(lines[1].startsWith(" * " + sas.repeat(" ", 12) + "word"));
        assertEquals(" * " + sas.repeat(" ", 74) + " * \n", sas.getCommentLine("", "", ""));
    }

    @Test
    public void splittingKeepsLinesWithinTheWidth() {
        assertEquals(Arrays.asList("one two", "three", "abcdefg", "h"),
                sas.splitString(" one  two\nthree abcdefgh", 7, true));
        assertEquals(Arrays.asList("one  two", "", "three", "abcdefgh"),
                sas.splitString("one  two\n\nthree abcdefgh", 8, false));
        assertEquals("(a b-c)", sas.splitString("a b c", 3, true, "-", true));
        assertEquals(Arrays.asList("ab  ", "abcd", "    "), sas.padStrings(Arrays.asList("ab", "abcd", "")));
    }

    @Test
    public void macroValuesAreMarkedForStr() {
        assertEquals("it%'s %(50%%%) %\"x%\", y;", sas.escapeMacroValue("it's (50%) \"x\", y;"));
        assertEquals("", sas.escapeMacroValue(null));
    }

    @Test
    public void formatNamesGetDollarAndPeriod() {
        assertEquals("date9.", sas.makeFormatName("date9", true, "N"));
        assertEquals("$8.", sas.makeFormatName(" 8 ", false, "C"));
        assertEquals("$char20.", sas.makeFormatName("$char20.", true, "C"));
        assertEquals("comma12.2", sas.makeFormatName("comma12.2", true, "N"));
        assertEquals("", sas.makeFormatName("  ", true, "C"));
        assertEquals("$char10.", sas.makeFormatName("char10", "VARCHAR"));
        assertEquals("$w.", sas.makeFormatName("w", "12"));
        assertEquals("best12.", sas.makeFormatName("best12", "DECIMAL"));
    }

    @Test
    public void columnListsSeparateWrapAndSort() {
        List names = Arrays.asList("a", "b", "c");
        assertEquals("t.a, t.b, t.c", sas.makeColumnList(names, false, "   ", false, ",", "t", false, ""));
        assertEquals("a b c", sas.makeColumnList(names, false, "   ", false, " ", "", false, ""));
        assertEquals("a,\n  b,\n  c", sas.makeColumnList(names, true, "  ", false, ",", "", false, ""));

        String name = sas.repeat("x", 30);
        String wrapped = sas.makeColumnList(Arrays.asList(name, name, name), false, "    ", false, ",", "", false, "      ");
        assertEquals(name + ", " + name + ",\n    " + name, wrapped);

        List sorted = Arrays.asList(column("id", "DESCENDING"), "name", column("age", "ASCENDING"));
        assertEquals("id desc, name, age", sas.makeColumnList(sorted, false, "", false, ",", "", false, "", false, true));
        assertEquals("id, name, age", sas.makeColumnList(sorted, false, "", false, ",", "", false, "", true, false));
    }

    @Test
    public void remoteSubmitSignsOnOnceToTheConnectionOfTheServer() throws Exception {
        com.ralnoro.codegen.Generated.useSettings("/com/ralnoro/workspace/servers.properties");
        MdObjectStore store = MdObjectFactory.createObjectStore(null, "servers");
        ServerContext app = (ServerContext) MdObjectFactory.createComplexMetadataObject(store, null, null, "ServerContext", "A5TEST01.SV1");
        ServerContext remote = (ServerContext) MdObjectFactory.createComplexMetadataObject(store, null, null, "ServerContext", "A5TEST01.SV2");
        ServerSupport.clearSignonCache();

        ServerSupport local = new ServerSupport(app, app);
        assertTrue(local.checkLocal());
        assertEquals("", local.access().toString() + local.startSubmit(SASCodeGeneration.SYSRPUTSYNC_YES) + local.endSubmit());

        ServerSupport ss = new ServerSupport(remote, app);
        assertFalse(ss.checkLocal());
        assertTrue(ss.checkLocal(remote));
        String h = ss.getHostName();
        assertTrue(h, h.matches("SASRemo[A-Za-z0-9_]?"));
        String signon = ss.access().toString();
        assertTrue(signon, signon.contains("%let " + h + " = remote.example.com 7551; \nsignon " + h + "; \n"));
        assertTrue(signon, signon.contains("rsubmit " + h + "; \n%macro rcSet(error);"));
        assertEquals("", new ServerSupport(remote, app).access().toString());
        assertEquals("rsubmit " + h + " sysrputsync=yes; \n", ss.startSubmit(SASCodeGeneration.SYSRPUTSYNC_YES).toString());
        assertEquals("endrsubmit; \n\n", ss.endSubmit().toString());
        ServerSupport.clearSignonCache();
        assertEquals(signon, ss.access().toString());
    }

    private static Column column(String name, String sortOrder) {
        return (Column) Proxy.newProxyInstance(Column.class.getClassLoader(), new Class[] { Column.class },
                (proxy, method, args) -> method.getName().equals("getSASColumnName") ? name
                        : method.getName().equals("getSortOrder") ? sortOrder : null);
    }
}
