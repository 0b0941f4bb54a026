package com.ralnoro.codegen;

import com.ralnoro.metadata.CMetadata;
import com.ralnoro.metadata.MdException;

/**
 * Base class of all generators. It holds the metadata object the generator is bound to and gives
 * every CodeGenInterface method a default, so generators that only add helpers (ColumnCG,
 * IndexCG, the table generators) can still be loaded and called through the interface.
 */
public class CodeGenRoot implements CodeGenInterface {
    protected CMetadata m_Metadata;

    public CMetadata getMetadataClass() {
        return m_Metadata;
    }

    public void setMetadataClass(CMetadata object) {
        m_Metadata = object;
    }

    /**
     * Generates the bound object once per request: an object already on the request's context
     * list is skipped, as in the other generators.
     */
    public void codeGen(CodegenRequest request) throws MdException {
        if (request.onContextList(m_Metadata.getFQID()))
            return;
        request.addContextList(m_Metadata.getFQID());
        codeGenSelfOnly(request);
    }

    /**
     * A generator without code of its own writes nothing.
     */
    public void codeGenSelfOnly(CodegenRequest request) throws MdException {
    }
}
