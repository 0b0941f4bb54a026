package com.ralnoro.codegen;

import com.ralnoro.metadata.CMetadata;
import com.ralnoro.metadata.MdException;

/**
 * implements CodeGenInterface. Base class of all generators (ClassifierMapCG, ColumnCG, DataTableCG and its subclasses, EventCG, FeatureMapCG, FileCG, IndexCG, SyncStepCG, TransformationActivityCG, TransformationStepCG and the missing *CG classes). It must implement every CodeGenInterface method with a concrete default, because ColumnCG, IndexCG, DataTableCG and its subclasses define none of them (FileCG defines only codeGen), and CodeGenUtil casts every new instance to CodeGenInterface.
 */
public class CodeGenRoot implements CodeGenInterface {
    protected CMetadata m_Metadata;

    public CodeGenRoot() {
        // TODO
    }
    public CMetadata getMetadataClass() {
        throw new UnsupportedOperationException("TODO");
    }
    public void setMetadataClass(CMetadata object) {
        throw new UnsupportedOperationException("TODO");
    }
    public void codeGen(CodegenRequest request) throws MdException {
        throw new UnsupportedOperationException("TODO");
    }
    public void codeGenSelfOnly(CodegenRequest request) throws MdException {
        throw new UnsupportedOperationException("TODO");
    }
}
