package com.ralnoro.workspace;

import java.util.ArrayList;
import java.util.Arrays;

import com.ralnoro.metadata.ClassifierMap;

/**
 * Loader options of a loader ClassifierMap.
 * <p>
 * Metadata shape: options of the map as {@link OptionsPropertyHandler} reads them (Property
 * objects in the map's Properties, PropertyName / DefaultValue), under these names:
 * "LoadType" (Update, Append or Refresh), "UpdateType" (IMPLICIT, PASSTHRU, BY or KEY),
 * "KeyList" (SAS column names of the update keys, separated by blanks), "Index" (name of the
 * index of a KEY update), "ParallelGroup" ("" or the number of indexes per MODIFY group),
 * "DataTableOptions" (target data set options) and the flags "DropIndex", "Truncate",
 * "RecreateIndex", "ParallelIndex", "Remove", "Unique", "NoMissingCheck" (Y/YES/TRUE/1 = on).
 */
public class TableLoaderOptions extends OptionsPropertyHandler {
    public TableLoaderOptions(ClassifierMap map) {
        super(map);
    }
    /** "Update", "Append" or "Refresh" as stored; "" when unset (the loaders reject it). */
    public String getLoadType() {
        return getSpecificOptionValue("LoadType").trim();
    }
    public boolean getDropIndex() {
        return stringToBoolean(getSpecificOptionValue("DropIndex"));
    }
    public boolean getTruncate() {
        return stringToBoolean(getSpecificOptionValue("Truncate"));
    }
    public boolean getRecreateIndex() {
        return stringToBoolean(getSpecificOptionValue("RecreateIndex"));
    }
    public boolean getParallelIndex() {
        return stringToBoolean(getSpecificOptionValue("ParallelIndex"));
    }
    public boolean getRemove() {
        return stringToBoolean(getSpecificOptionValue("Remove"));
    }
    public String getParallelGroupOption() {
        return getSpecificOptionValue("ParallelGroup").trim();
    }
    public String getUpdateType() {
        return getSpecificOptionValue("UpdateType").trim();
    }
    /** The key column names (String), in the stored order; empty when none. */
    public java.util.List getKeyList() {
        String keys = getSpecificOptionValue("KeyList").trim();
        return keys.length() == 0 ? new ArrayList() : new ArrayList(Arrays.asList(keys.split("\\s+")));
    }
    public String getIndex() {
        return getSpecificOptionValue("Index").trim();
    }
    public boolean getUnique() {
        return stringToBoolean(getSpecificOptionValue("Unique"));
    }
    public boolean getNoMissingCheck() {
        return stringToBoolean(getSpecificOptionValue("NoMissingCheck"));
    }
    public String getDataTableOptions() {
        return getSpecificOptionValue("DataTableOptions");
    }
}
