package com.ralnoro.codegen;

import com.ralnoro.metadata.ClassifierMap;

/**
 * Reads the validation rules of one kind from a data-validation ClassifierMap. Each row of getMetadataValues() is a java.util.List; the get*Index() methods give the position of each value in a row (or in a custom assignment entry); int[] results have [0] = FALSE branch, [1] = TRUE branch. Boolean values must be java.lang.Boolean objects.
 */
public class DataValidationMetadataHandler {
    public DataValidationMetadataHandler(ClassifierMap map, String kind) {
        // TODO
    }
    public java.util.List getMetadataValues() {
        throw new UnsupportedOperationException("TODO");
    }
    public int getActionIndex() {
        throw new UnsupportedOperationException("TODO");
    }
    public String getMetaAction(String actionText) {
        throw new UnsupportedOperationException("TODO");
    }
    public int getColumnIndex() {
        throw new UnsupportedOperationException("TODO");
    }
    public int getExpressionIndex() {
        throw new UnsupportedOperationException("TODO");
    }
    public int getLookupTableIndex() {
        throw new UnsupportedOperationException("TODO");
    }
    public int getLookupColumnIndex() {
        throw new UnsupportedOperationException("TODO");
    }
    public int getBlanksIndex() {
        throw new UnsupportedOperationException("TODO");
    }
    public String getBlanksMetadataValue(String raw) {
        throw new UnsupportedOperationException("TODO");
    }
    public int getTableIndex() {
        throw new UnsupportedOperationException("TODO");
    }
    public String getMetaTable(String raw) {
        throw new UnsupportedOperationException("TODO");
    }
    public int getColumnListIndex() {
        throw new UnsupportedOperationException("TODO");
    }
    public int getNameIndex() {
        throw new UnsupportedOperationException("TODO");
    }
    public int getConditionIndex() {
        throw new UnsupportedOperationException("TODO");
    }
    public int[] getCustomActionIndex() {
        throw new UnsupportedOperationException("TODO");
    }
    public int[] getExceptionIndex() {
        throw new UnsupportedOperationException("TODO");
    }
    public int[] getAssignIndex() {
        throw new UnsupportedOperationException("TODO");
    }
    public int getMetaTypeIndex() {
        throw new UnsupportedOperationException("TODO");
    }
    public int getTransTableIndex() {
        throw new UnsupportedOperationException("TODO");
    }
    public int getTransFromIndex() {
        throw new UnsupportedOperationException("TODO");
    }
    public int getTransToIndex() {
        throw new UnsupportedOperationException("TODO");
    }
    public int getTransSetValueToFlagIndex() {
        throw new UnsupportedOperationException("TODO");
    }
    public int getTransSetValueToIndex() {
        throw new UnsupportedOperationException("TODO");
    }
    public int getTransExceptionIndex() {
        throw new UnsupportedOperationException("TODO");
    }
}
