package com.ralnoro.workspace;

import com.ralnoro.metadata.MdException;
import com.ralnoro.metadata.PhysicalTable;

/**
 * Transformation helpers.
 */
public class TransformUtil {
    public static String createWorkTableName(int prefix) {
        throw new UnsupportedOperationException("TODO");
    }
    public static String getDBMSProductName(PhysicalTable table) throws MdException {
        throw new UnsupportedOperationException("TODO");
    }
    public static String getClientDBMSProductName(PhysicalTable table) {
        throw new UnsupportedOperationException("TODO");
    }
}
