package com.ralnoro.workspace;

import com.ralnoro.metadata.MdException;
import com.ralnoro.metadata.Root;

/**
 * Parameters (prompts) of a metadata object. The program that starts code generation hands an
 * implementation to CodegenRequest; this package has none.
 */
public interface ParametersInterface {
    void setMetadata(Root object);
    boolean isEntityObject() throws MdException;
    boolean isGeneratedTransform();
    java.util.List getAttributeDescriptorsList();
    String getParameterMacroCode();
}
