package com.ralnoro.workspace.metadata;

import com.ralnoro.metadata.DeployedComponent;
import com.ralnoro.metadata.ExternalTable;

/**
 * Model of an external-file (EFI) table.
 */
public class EFIDataModel {
    public EFIDataModel() {
        // TODO
    }
    public static boolean isLegacyEFIObject(ExternalTable table) {
        throw new UnsupportedOperationException("TODO");
    }
    public void setExternalTable(ExternalTable table) {
        throw new UnsupportedOperationException("TODO");
    }
    public void setPFDpopulatedStore(boolean flag) {
        throw new UnsupportedOperationException("TODO");
    }
    public void populateStore() {
        throw new UnsupportedOperationException("TODO");
    }
    public DeployedComponent getAppServerDC() {
        throw new UnsupportedOperationException("TODO");
    }
    public boolean isCreateView() {
        throw new UnsupportedOperationException("TODO");
    }
    public void setCreateView(boolean flag) {
        throw new UnsupportedOperationException("TODO");
    }
    public String getDataStep(String tableName) {
        throw new UnsupportedOperationException("TODO");
    }
    public StringBuffer getLoaderDataStep() {
        throw new UnsupportedOperationException("TODO");
    }
    public void setFileOptions(String options) {
        throw new UnsupportedOperationException("TODO");
    }
    public boolean isSpecialCharactersInColumnNamesEnabled() {
        throw new UnsupportedOperationException("TODO");
    }
    public boolean isCaseSensitiveColumnNamesEnabled() {
        throw new UnsupportedOperationException("TODO");
    }
}
