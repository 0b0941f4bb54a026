package com.ralnoro.workspace;

import com.ralnoro.entities.AttributeDescriptorInterface;
import com.ralnoro.metadata.CMetadata;
import com.ralnoro.metadata.Column;
import com.ralnoro.metadata.DataTable;
import com.ralnoro.metadata.ServerContext;

/**
 * SAS text helpers (one instance per CodegenRequest).
 */
public class SASCodeGeneration {
    public SASCodeGeneration() {
        // TODO
    }
    public static final String SYSRPUTSYNC_YES = "SYSRPUTSYNC_YES";
    public String makeComment(String text) {
        throw new UnsupportedOperationException("TODO");
    }
    public String getCommentLine(String label, String value, String id) {
        throw new UnsupportedOperationException("TODO");
    }
    public String repeat(String s, int count) {
        throw new UnsupportedOperationException("TODO");
    }
    public java.util.List splitString(String s, int maxLen, boolean isSentence) {
        throw new UnsupportedOperationException("TODO");
    }
    public String splitString(String s, int maxLen, boolean isSentence, String separator, boolean separatorParen) {
        throw new UnsupportedOperationException("TODO");
    }
    public java.util.List padStrings(java.util.List strings) {
        throw new UnsupportedOperationException("TODO");
    }
    public String makeColumnList(java.util.List columns, boolean addLabels, String separator, boolean addTable, String table, String tableAlias, boolean quoting, String indent) {
        throw new UnsupportedOperationException("TODO");
    }
    public String makeColumnList(java.util.List columns, boolean addLabels, String separator, boolean addTable, String table, String tableAlias, boolean quoting, String indent, boolean addType, boolean addIn) {
        throw new UnsupportedOperationException("TODO");
    }
    public String makeColumnList(DataTable table, String separator, boolean quoting, String indent) {
        throw new UnsupportedOperationException("TODO");
    }
    public String makeColumnList(DataTable table, boolean addLabels, String separator, boolean addTable, String tableName, String tableAlias, boolean quoting, String indent) {
        throw new UnsupportedOperationException("TODO");
    }
    public boolean getGenerateRCSetCalls() {
        throw new UnsupportedOperationException("TODO");
    }
    public void setGenerateRCSetCalls(boolean flag) {
        throw new UnsupportedOperationException("TODO");
    }
    public String getRCSetCall(String rc, boolean indent) {
        throw new UnsupportedOperationException("TODO");
    }
    public String getRCSetDSCall(String taskName, boolean indent) {
        throw new UnsupportedOperationException("TODO");
    }
    public String getReturnCodeSetup() {
        throw new UnsupportedOperationException("TODO");
    }
    public String getRCSetMacro() {
        throw new UnsupportedOperationException("TODO");
    }
    public String getReturnCodeRemoteSetup(String remoteName) {
        throw new UnsupportedOperationException("TODO");
    }
    public String getReturnCodeRemoteEnding() {
        throw new UnsupportedOperationException("TODO");
    }
    public static String getRealOptionName(com.ralnoro.entities.AttributeDescriptorInterface descriptor) {
        throw new UnsupportedOperationException("TODO");
    }
    public static String getRealOptionName(String attributeName) {
        throw new UnsupportedOperationException("TODO");
    }
    public String getRemoteMacroVariablesSetup(java.util.List names, String remoteName, boolean includePostProcess) {
        throw new UnsupportedOperationException("TODO");
    }
    public String getSascmdOption() {
        throw new UnsupportedOperationException("TODO");
    }
    public String getParallelMacros(ServerContext host) {
        throw new UnsupportedOperationException("TODO");
    }
    public String getSignonMacro(ServerContext host) {
        throw new UnsupportedOperationException("TODO");
    }
    public String getSignoffMacro() {
        throw new UnsupportedOperationException("TODO");
    }
    public String getParallelGetHandleMacro() {
        throw new UnsupportedOperationException("TODO");
    }
    public String getParallelFreeHandleMacro() {
        throw new UnsupportedOperationException("TODO");
    }
    public String getParallelCreateHandleMacro() {
        throw new UnsupportedOperationException("TODO");
    }
    public String getParallelServerConnectedMacro() {
        throw new UnsupportedOperationException("TODO");
    }
    public String getParallelWaitForMacro() {
        throw new UnsupportedOperationException("TODO");
    }
    public String getPutStatement(String value, String prefix, String suffix, boolean putLog) {
        throw new UnsupportedOperationException("TODO");
    }
    public String getPercentPutStatement(String value, String prefix, boolean putLog) {
        throw new UnsupportedOperationException("TODO");
    }
    public String escapeMacroValue(String value) {
        throw new UnsupportedOperationException("TODO");
    }
    public void setGenerateCommentsOnParallelMacros(boolean flag) {
        throw new UnsupportedOperationException("TODO");
    }
    public String makeFormatName(String format, boolean isFormat, String columnType) {
        throw new UnsupportedOperationException("TODO");
    }
    public String makeFormatName(String format, String sqlDataType) {
        throw new UnsupportedOperationException("TODO");
    }
    public String getAttrib(Column column, boolean modelElement, boolean flag, boolean format, boolean label, boolean quoting) {
        throw new UnsupportedOperationException("TODO");
    }
    public StringBuffer getMetadataMacrosAndOptions(CMetadata object, ServerContext server, boolean withOptions, String macroPrefix, String optionPrefix) {
        throw new UnsupportedOperationException("TODO");
    }
}
