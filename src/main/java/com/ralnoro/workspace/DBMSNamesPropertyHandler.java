package com.ralnoro.workspace;

import com.ralnoro.metadata.DataTable;
import com.ralnoro.metadata.PhysicalTable;
import com.ralnoro.metadata.PropertySet;

/**
 * DBMS-names property set of a table (case and special-character flags "Y"/"N").
 */
public class DBMSNamesPropertyHandler {
    public static boolean needQuotes(PhysicalTable table) {
        throw new UnsupportedOperationException("TODO");
    }
    public static String getCasePropertyValue(DataTable table) {
        throw new UnsupportedOperationException("TODO");
    }
    public static String getCasePropertyValue(DataTable table, String currentValue) {
        throw new UnsupportedOperationException("TODO");
    }
    public static String getSpecCharPropertyValue(DataTable table) {
        throw new UnsupportedOperationException("TODO");
    }
    public static String getSpecCharPropertyValue(DataTable table, String currentValue) {
        throw new UnsupportedOperationException("TODO");
    }
    public static PropertySet getDBMSNamesPropertySet(PhysicalTable table) {
        throw new UnsupportedOperationException("TODO");
    }
    public static String getGlobalCaseValue() {
        throw new UnsupportedOperationException("TODO");
    }
    public static String getGlobalSpecCharValue() {
        throw new UnsupportedOperationException("TODO");
    }
    public static void createDBMSNamesPropertySet(PhysicalTable table, String caseFlag, String specCharFlag) {
        throw new UnsupportedOperationException("TODO");
    }
}
