package com.ralnoro.workspace;

import com.ralnoro.metadata.AssociationList;
import com.ralnoro.metadata.CMetadata;
import com.ralnoro.metadata.DataTable;
import com.ralnoro.metadata.PhysicalTable;
import com.ralnoro.metadata.PropertySet;

/**
 * DBMS-names property set of a table (case and special-character flags "Y"/"N").
 * <p>
 * Metadata shape: a {@code PropertySet} with SetRole (or Name) "DBMSNames" in the table's
 * PropertySets, holding the Properties "Case" (names are case-sensitive) and "SpecChar" (names
 * hold special characters), DefaultValue Y/N (also YES/NO, TRUE/FALSE, 1/0). A table without its
 * own flag takes the one of the "DBMSNames" set on its first table package (library or schema).
 * The global defaults are the settings "DBMSNames.Case" and "DBMSNames.SpecChar" (default N).
 */
public class DBMSNamesPropertyHandler {
    public static final String SET_NAME = "DBMSNames";
    public static final String CASE = "Case";
    public static final String SPEC_CHAR = "SpecChar";

    /** The table's names need SAS name literals: its Case or SpecChar flag is "Y". */
    public static boolean needQuotes(PhysicalTable table) {
        return isQuoted(table);
    }
    static boolean isQuoted(DataTable table) {
        return getCasePropertyValue(table).equals("Y") || getSpecCharPropertyValue(table).equals("Y");
    }
    /** "Y", "N", or "" when unset. */
    public static String getCasePropertyValue(DataTable table) {
        return flag(table, CASE);
    }
    /** "Y"/"N"; currentValue when unset. */
    public static String getCasePropertyValue(DataTable table, String currentValue) {
        String value = flag(table, CASE);
        return value.length() == 0 ? currentValue : value;
    }
    /** "Y", "N", or "" when unset. */
    public static String getSpecCharPropertyValue(DataTable table) {
        return flag(table, SPEC_CHAR);
    }
    /** "Y"/"N"; currentValue when unset. */
    public static String getSpecCharPropertyValue(DataTable table, String currentValue) {
        String value = flag(table, SPEC_CHAR);
        return value.length() == 0 ? currentValue : value;
    }
    /** The table's own DBMS-names set; null when none. */
    public static PropertySet getDBMSNamesPropertySet(PhysicalTable table) {
        return table == null ? null : new PropertyHandler(table, SET_NAME, false).getPropertySet();
    }
    public static String getGlobalCaseValue() {
        return globalValue("DBMSNames." + CASE);
    }
    public static String getGlobalSpecCharValue() {
        return globalValue("DBMSNames." + SPEC_CHAR);
    }
    /** Adds the set to the table (or updates it): Case and SpecChar with the given flags. */
    public static void createDBMSNamesPropertySet(PhysicalTable table, String caseFlag, String specCharFlag) {
        PropertyHandler handler = new PropertyHandler(table, SET_NAME, true);
        handler.setSpecificProperty(CASE, caseFlag, CASE, "", 0, null);
        handler.setSpecificProperty(SPEC_CHAR, specCharFlag, SPEC_CHAR, "", 0, null);
    }

    /** The owner's flag as "Y"/"N", else its first package's, else "". */
    private static String flag(DataTable table, String name) {
        if (table == null)
            return "";
        String value = ownFlag(table, name);
        if (value.length() == 0) {
            AssociationList packages = table.getTablePackages();
            if (!packages.isEmpty())
                value = ownFlag((CMetadata) packages.get(0), name);
        }
        return value;
    }
    private static String ownFlag(CMetadata owner, String name) {
        PropertyHandler handler = new PropertyHandler(owner, SET_NAME, false);
        String value = handler.getSpecificOptionValue(name).trim();
        return value.length() == 0 ? "" : handler.booleanToString(handler.stringToBoolean(value));
    }
    private static String globalValue(String key) {
        return Workspace.getWorkspace().getAppDefaultsFile().getPropertyBoolean(key, false) ? "Y" : "N";
    }
}
