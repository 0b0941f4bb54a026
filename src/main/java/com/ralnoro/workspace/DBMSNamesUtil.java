package com.ralnoro.workspace;

import com.ralnoro.metadata.Column;
import com.ralnoro.metadata.DataTable;
import com.ralnoro.metadata.Index;
import com.ralnoro.metadata.PhysicalTable;

/**
 * SAS name literals for DBMS names.
 * <p>
 * A name literal is the name in double quotes followed by n ("my col"n); single quotes are used
 * when the name holds a double quote, '&amp;' or '%' (so no macro reference is resolved in it),
 * with quotes inside doubled. A name that already is a name literal is left as it is. Whether a
 * table's names are quoted is read from its DBMS-names flags ({@link DBMSNamesPropertyHandler}).
 * In schema-qualified (DBMS) names a quoted name is a double-quoted DBMS identifier instead.
 */
public class DBMSNamesUtil {
    private static final String PLAIN_SAS_NAME = "[A-Za-z_][A-Za-z0-9_]{0,31}";
    private static final String NAME_LITERAL = "(\"(?:[^\"]|\"\")*\"|'(?:[^']|'')*')[nN]";

    /** The name as a SAS name literal; spaceAllowed false: blanks around the name are dropped. */
    public static String getQuotedString(String name, boolean spaceAllowed) {
        if (name == null)
            return null;
        if (!spaceAllowed)
            name = name.trim();
        if (name.matches(NAME_LITERAL))
            return name;
        if (name.indexOf('"') >= 0 || name.indexOf('&') >= 0 || name.indexOf('%') >= 0)
            return "'" + name.replace("'", "''") + "'n";
        return "\"" + name + "\"n";
    }
    /** The name as a name literal when the table's names are quoted, else unchanged. */
    public static String getQuotedString(String name, PhysicalTable table) {
        return getQuotedString(name, table, false);
    }
    /** Same; quoteAll: a name literal in any case. */
    public static String getQuotedString(String name, PhysicalTable table, boolean quoteAll) {
        if (name == null || name.length() == 0)
            return name;
        return quoteAll || DBMSNamesPropertyHandler.needQuotes(table) ? getQuotedString(name, false) : name;
    }
    /**
     * The table name, quoted when quote is true and the table is quoted in metadata: a name
     * literal, or with qualified (a schema-qualified DBMS name) a double-quoted identifier.
     */
    public static String getQuotedName(String name, PhysicalTable table, boolean quote, boolean qualified) {
        if (name == null || name.length() == 0 || !quote || !isTableQuoted(table))
            return name;
        return qualified ? dbmsIdentifier(name) : getQuotedString(name, false);
    }
    /** The table's DBMS-names flags (case or special characters) ask for quoted names. */
    public static boolean isTableQuoted(DataTable table) {
        return DBMSNamesPropertyHandler.isQuoted(table);
    }
    /**
     * The index name, quoted when quoting is on and its table is quoted: a double-quoted DBMS
     * identifier when dbSpecific, else a name literal.
     */
    public static String getQuotedIndexName(Index index, boolean quoting, boolean dbSpecific) {
        String name = index.getName();
        if (!quoting || !isTableQuoted(index.getOwningPhysicalTable()))
            return name;
        return dbSpecific ? dbmsIdentifier(name) : getQuotedString(name, false);
    }
    /**
     * The column's SAS name: a name literal when quoting is on and the name is not a plain SAS
     * name (letters, digits, underscores, not starting with a digit, at most 32); with forceQuotes
     * (column names in DBMS pass-through SQL) a double-quoted DBMS identifier.
     */
    public static String getQuotedColumnName(Column column, boolean quoting, boolean forceQuotes) {
        String name = column.getSASColumnName();
        if (forceQuotes)
            return dbmsIdentifier(name);
        if (quoting && !name.matches(PLAIN_SAS_NAME))
            return getQuotedString(name, false);
        return name;
    }

    private static String dbmsIdentifier(String name) {
        if (name.length() > 1 && name.startsWith("\"") && name.endsWith("\""))
            return name;
        return "\"" + name.replace("\"", "\"\"") + "\"";
    }
}
