package com.ralnoro.workspace;

import com.ralnoro.metadata.Column;
import com.ralnoro.metadata.DataTable;
import com.ralnoro.metadata.Index;
import com.ralnoro.metadata.PhysicalTable;

/**
 * SAS name literals for DBMS names.
 */
public class DBMSNamesUtil {
    public static String getQuotedString(String name, boolean spaceAllowed) {
        throw new UnsupportedOperationException("TODO");
    }
    public static String getQuotedString(String name, PhysicalTable table) {
        throw new UnsupportedOperationException("TODO");
    }
    public static String getQuotedString(String name, PhysicalTable table, boolean quoteAll) {
        throw new UnsupportedOperationException("TODO");
    }
    public static String getQuotedName(String name, PhysicalTable table, boolean quote, boolean qualified) {
        throw new UnsupportedOperationException("TODO");
    }
    public static boolean isTableQuoted(DataTable table) {
        throw new UnsupportedOperationException("TODO");
    }
    public static String getQuotedIndexName(Index index, boolean quoting, boolean dbSpecific) {
        throw new UnsupportedOperationException("TODO");
    }
    public static String getQuotedColumnName(Column column, boolean quoting, boolean forceQuotes) {
        throw new UnsupportedOperationException("TODO");
    }
}
