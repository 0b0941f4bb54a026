package com.ralnoro.workspace;

import com.ralnoro.metadata.AssociationList;
import com.ralnoro.metadata.DeployedComponent;
import com.ralnoro.metadata.MdException;
import com.ralnoro.metadata.MdModelUtil;
import com.ralnoro.metadata.PhysicalTable;
import com.ralnoro.metadata.Property;
import com.ralnoro.metadata.SASLibrary;

/**
 * Transformation helpers.
 * <p>
 * The DBMS product of a table is the upper-cased Engine of its library (see
 * {@link LibraryUtil#getLibrary}): SASSPDS, SPDE, TERADATA, ORACLE ...; a Base SAS library
 * (engine BASE, V followed by a version number, or none) and a table without library are SAS.
 * For the client, a DB2 library is DB2OS390 when the "Platform" Property of its database server
 * ({@link MdModelUtil#getDatabaseServer}) names z/OS (z/OS, OS/390, MVS, in any spelling case),
 * else DB2UNXPC.
 */
public class TransformUtil {
    private static final String PLATFORM_PROPERTY = "Platform";

    /** The work table name for prefix: "W" and prefix in base 36, seven digits (e.g. W000000A). */
    public static String createWorkTableName(int prefix) {
        String digits = Integer.toUnsignedString(prefix, 36).toUpperCase();
        return "W" + "0000000".substring(digits.length()) + digits;
    }

    /** The DBMS product of the table's library: "SAS" for Base SAS, else the upper-cased engine. */
    public static String getDBMSProductName(PhysicalTable table) throws MdException {
        String engine = engine(table);
        return engine.length() == 0 ? "SAS" : engine;
    }

    /**
     * The product as the generator classes name it: "" for Base SAS, DB2OS390 or DB2UNXPC for
     * DB2 by the platform of the database server, else the upper-cased engine.
     */
    public static String getClientDBMSProductName(PhysicalTable table) throws MdException {
        String engine = engine(table);
        if (!engine.equals("DB2"))
            return engine;
        String platform = platform(MdModelUtil.getDatabaseServer(LibraryUtil.getLibrary(table, null))).toUpperCase();
        if (platform.contains("Z/OS") || platform.contains("ZOS") || platform.contains("OS/390")
                || platform.contains("OS390") || platform.contains("MVS"))
            return "DB2OS390";
        return "DB2UNXPC";
    }

    /** The library's upper-cased engine; "" for Base SAS and for a table without library. */
    private static String engine(PhysicalTable table) throws MdException {
        if (table.getTablePackage() == null)
            return "";
        SASLibrary lib = LibraryUtil.getLibrary(table, null);
        String engine = lib == null || lib.getEngine() == null ? "" : lib.getEngine().trim().toUpperCase();
        return engine.equals("BASE") || engine.matches("V[0-9]+") ? "" : engine;
    }

    private static String platform(DeployedComponent server) {
        if (server == null)
            return "";
        AssociationList props = server.getProperties();
        for (int i = 0; i < props.size(); i++) {
            Property p = (Property) props.get(i);
            if (PLATFORM_PROPERTY.equalsIgnoreCase(p.getPropertyName()))
                return p.getDefaultValue() == null ? "" : p.getDefaultValue();
        }
        return "";
    }
}
