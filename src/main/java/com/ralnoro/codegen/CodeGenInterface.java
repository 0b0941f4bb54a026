package com.ralnoro.codegen;

import com.ralnoro.metadata.CMetadata;
import com.ralnoro.metadata.MdException;

/**
 * A code generator bound to one metadata object. CodeGenUtil.getCodeGenClass returns it; callers
 * cast it to the concrete generator (PhysicalTableCG, DBMSSTORE, ColumnCG, TextStoreCG, ...).
 */
public interface CodeGenInterface {
    /** The bound metadata object; null when unbound. */
    CMetadata getMetadataClass();
    void setMetadataClass(CMetadata object);
    /** Generates the object and its children (scope GENAll). */
    void codeGen(CodegenRequest request) throws MdException;
    /** Generates the object only (scope GENSelfOnly). */
    void codeGenSelfOnly(CodegenRequest request) throws MdException;
}
