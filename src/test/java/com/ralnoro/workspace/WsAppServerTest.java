package com.ralnoro.workspace;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.ralnoro.rio.MVAResultSet;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class WsAppServerTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private static List<Object> rows(MVAResultSet rs) throws SQLException {
        List<Object> values = new ArrayList<>();
        while (rs.next())
            values.add(rs.getObject(1));
        rs.close();
        return values;
    }

    /** The default server answers a lookup query from the CSV table in the folder of the libname submitted before. */
    @Test
    public void sqlReadsTableOfSubmittedLibname() throws Exception {
        File dir = tmp.newFolder("it's data");
        Files.write(new File(dir, "customers.csv").toPath(),
                "id,Region\n1,West\n2,\"East, north\"\n3,\n4,West\n5,Alpha\n".getBytes(StandardCharsets.UTF_8));
        File repo = tmp.newFile("repo.xml");
        Files.write(repo.toPath(), ("<Repository Id=\"A0000001.A5TEST01\" Name=\"Test\">"
                + "<ServerContext Id=\"A5TEST01.SC1\" Name=\"SASApp\"/></Repository>").getBytes(StandardCharsets.UTF_8));
        File settings = tmp.newFile("settings.properties");
        Files.write(settings.toPath(), "Metadata.Repository=repo.xml\nWorkspace.AppServer=A5TEST01.SC1\n".getBytes(StandardCharsets.UTF_8));
        String before = System.getProperty(PropertyFile.SETTINGS_PROPERTY);
        System.setProperty(PropertyFile.SETTINGS_PROPERTY, settings.getPath());
        WsAppServer server = WsAppServer.createDefaultAppServer();
        try {
            assertEquals("SASApp", server.getServerName());
            server.open();
            server.submitSASCode("libname src base '"
                    + dir.getPath().replace("'", "''") + "' access=readonly;\n%let x=1;");
            assertEquals(Arrays.asList(null, "East, north", "West"),
                    rows(server.submitSQLStatement("select distinct Region from SRC.CUSTOMERS(keep=Region obs=4 )")));
            assertEquals(Arrays.asList(null, "Alpha", "East, north", "West"),
                    rows(server.submitSQLStatement("select distinct 'region'n from src.customers(keep='region'n)")));
            try {
                rows(server.submitSQLStatement("select distinct Region from SRC.ORDERS(keep=Region)"));
                fail("a missing table must fail");
            } catch (SQLException expected) {
            }
            server.submitSASCode("libname src clear;");
            try {
                rows(server.submitSQLStatement("select distinct Region from SRC.CUSTOMERS(keep=Region)"));
                fail("a cleared libref must fail");
            } catch (SQLException expected) {
            }
        } finally {
            server.dispose();
            if (before == null)
                System.clearProperty(PropertyFile.SETTINGS_PROPERTY);
            else
                System.setProperty(PropertyFile.SETTINGS_PROPERTY, before);
        }
    }
}
