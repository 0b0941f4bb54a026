package com.ralnoro.workspace;

import static org.junit.Assert.*;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;

import com.ralnoro.codegen.CodeGenUtil;
import com.ralnoro.codegen.SAS;
import com.ralnoro.metadata.CMetadata;
import com.ralnoro.metadata.ClassifierMap;
import com.ralnoro.metadata.FeatureMap;
import com.ralnoro.metadata.MdModelUtil;
import com.ralnoro.metadata.MdObjectFactory;
import com.ralnoro.metadata.MdObjectStore;
import com.ralnoro.metadata.PhysicalTable;
import com.ralnoro.metadata.SASLibrary;
import com.ralnoro.metadata.ServerContext;

/** DBMS product, name literal, library statement, option and token rules (libraries.xml beside). */
public class LibraryMetadataTest {
    private MdObjectStore store;

    @Before
    public void connect() throws Exception {
        com.ralnoro.codegen.Generated.useSettings("/com/ralnoro/workspace/libraries.properties");
        store = MdObjectFactory.createObjectStore(null, "test");
    }

    private CMetadata bind(String type, String id) {
        return MdObjectFactory.createComplexMetadataObject(store, null, null, type, "A5TEST01." + id);
    }

    @Test
    public void dbmsProductPicksTheGeneratorAndDb2GoesByItsServersPlatform() throws Exception {
        // the product names the generator class CodeGenUtil loads
        assertEquals("DB2OS390", CodeGenUtil.getDBMSProductName((PhysicalTable) bind("PhysicalTable", "TZ")));
        // in a DatabaseSchema: the library that uses it; its DB2 server is among its deployed components
        assertEquals("DB2UNXPC", CodeGenUtil.getDBMSProductName((PhysicalTable) bind("PhysicalTable", "TL")));
        assertTrue(CodeGenUtil.getCodeGenClass(bind("PhysicalTable", "TB"), true) instanceof SAS);
        assertEquals("DB2", TransformUtil.getDBMSProductName((PhysicalTable) bind("PhysicalTable", "TZ")));
        assertEquals("TERADATA", TransformUtil.getClientDBMSProductName((PhysicalTable) bind("PhysicalTable", "TT")));
        assertEquals("", TransformUtil.getClientDBMSProductName((PhysicalTable) bind("PhysicalTable", "TB")));
        assertEquals("SAS", TransformUtil.getDBMSProductName((PhysicalTable) bind("PhysicalTable", "TN")));
    }

    @Test
    public void namesAreQuotedByTheTablesOrItsLibrarysDbmsNamesFlags() {
        PhysicalTable inherits = (PhysicalTable) bind("PhysicalTable", "TB");
        PhysicalTable plain = (PhysicalTable) bind("PhysicalTable", "TT");
        assertEquals("Y", DBMSNamesPropertyHandler.getCasePropertyValue(inherits));
        assertNull(DBMSNamesPropertyHandler.getDBMSNamesPropertySet(inherits));
        assertEquals("N", DBMSNamesPropertyHandler.getCasePropertyValue(plain, "Y"));
        assertEquals("\"Mixed Case\"n", DBMSNamesUtil.getQuotedName("Mixed Case", inherits, true, false));
        assertEquals("\"Mixed Case\"", DBMSNamesUtil.getQuotedName("Mixed Case", inherits, true, true));
        assertEquals("Mixed Case", DBMSNamesUtil.getQuotedName("Mixed Case", inherits, false, false));
        assertEquals("PLAIN", DBMSNamesUtil.getQuotedString("PLAIN", plain));
        assertEquals("\"PLAIN\"n", DBMSNamesUtil.getQuotedString("PLAIN", plain, true));
        assertEquals("'a&b'n", DBMSNamesUtil.getQuotedString(" a&b ", false));
        assertEquals("'say \"hi\"'n", DBMSNamesUtil.getQuotedString("say \"hi\"", false));
        assertEquals("'x'n", DBMSNamesUtil.getQuotedString("'x'n", false));

        DBMSNamesPropertyHandler.createDBMSNamesPropertySet(plain, "N", "Y");
        assertTrue(DBMSNamesPropertyHandler.needQuotes(plain));
        assertEquals("Y", DBMSNamesPropertyHandler.getSpecCharPropertyValue(plain));
    }

    @Test
    public void libnameStatementHoldsPathsConnectionLoginAndOptions() throws Exception {
        SASLibrary base = (SASLibrary) bind("SASLibrary", "LIBB");
        assertEquals("libname mylib V9 (\"/data/a\" \"/data/b\") access=readonly;", MdModelUtil.accessPath(base, true));
        // from another server: the alias deployed there
        assertEquals("libname mylib BASE \"/remote/a\";\n", LibraryUtil.accessPath(base, (ServerContext) bind("ServerContext", "SC2")));

        SASLibrary z = (SASLibrary) bind("SASLibrary", "LIBZ");
        assertEquals("ssid=DSN1", MdModelUtil.getConnectionOptions(z));
        assertEquals("libname db2z db2 ssid=DSN1 user=\"dbuser\" password=\"{tag}QkZ3\" schema=PROD;", MdModelUtil.accessPath(z, true));
        SASLibrary l = (SASLibrary) bind("SASLibrary", "LIBL");
        // a password stored without an encoding mark is left out when passwords are to be encoded
        assertEquals("user=\"lnx\"", MdModelUtil.getBestLoginString(MdModelUtil.getBestLogin(l), true));
        assertEquals("user=\"lnx\" password='plain&pw'", MdModelUtil.getBestLoginString(MdModelUtil.getBestLogin(l), false));
        assertEquals("", MdModelUtil.getBestLoginString(null, true));
    }

    @Test
    public void optionsAreReadIgnoringCaseAndWrittenBack() {
        ClassifierMap map = (ClassifierMap) MdObjectFactory.createComplexMetadataObject(store, null, "map", "ClassifierMap", "A5TEST01");
        PropertyHandler rows = new PropertyHandler(map, "RowActions", true);
        rows.setSpecificProperty("LoadTime", "ts", "LoadTime", "", 0, null);
        rows.setSpecificProperty("nomissingcheck", "nomissingcheck", "nomissingcheck", "", 1, null);
        rows.setSpecificProperty("compress", "yes", "compress", "", 0, null);
        rows.setPropertyMetadataObjects(store, "MatchColumns", Arrays.asList(bind("Column", "C1"), bind("Column", "C10")));
        PropertyHandler again = new PropertyHandler(map, "ROWACTIONS", false);
        assertEquals("ts", again.getSpecificOptionValue("LOADTIME"));
        assertEquals("", again.getSpecificOptionValue("absent"));
        assertEquals("LoadTime=ts nomissingcheck compress=yes", again.getOptionsString(""));
        assertEquals(Arrays.asList(bind("Column", "C1"), bind("Column", "C10")), again.getPropertyMetadataObjects("MatchColumns"));
        assertNull(new PropertyHandler(null, "RowActions", true).getPropertyList());

        assertTrue(rows.stringToBoolean(" yes "));
        assertFalse(rows.stringToBoolean("maybe"));
        assertTrue(rows.stringToBoolean("maybe", true));
        assertFalse(rows.stringToBoolean("0", true));
        assertTrue(rows.stringToBoolean(rows.booleanToString(true), false));
    }

    @Test
    public void tokensBecomeColumnNamesLongestFirst() {
        FeatureMap map = (FeatureMap) bind("FeatureMap", "FM1");
        String stored = "sum(#c10#, #c1#) * 2";
        assertEquals("sum(unit price, amount) * 2", ExpressionParser.detokenizeString(stored, map, false));
        assertEquals("sum(\"unit price\"n, \"amount\"n) * 2", ExpressionParser.detokenizeString(stored, map, true));
    }
}
