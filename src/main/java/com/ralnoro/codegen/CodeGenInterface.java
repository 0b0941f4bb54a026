package com.ralnoro.codegen;

import com.ralnoro.metadata.CMetadata;
import com.ralnoro.metadata.MdException;

/**
 * A code generator bound to one metadata object. Return type of CodeGenUtil.getCodeGenClass; callers cast it to the concrete generator (PhysicalTableCG, DBMSSTORE, ColumnCG, IndexCG, TextStoreCG, RowSelectorCG, SASLibraryCG, ...).
 */
public interface CodeGenInterface {
    CMetadata getMetadataClass();
    void setMetadataClass(CMetadata object);
    void codeGen(CodegenRequest request) throws MdException;
    void codeGenSelfOnly(CodegenRequest request) throws MdException;
}
