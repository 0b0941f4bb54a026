package com.ralnoro.metadata;

/**
 * Common supertype of transformations, steps, activities and jobs. Parameter type of CodegenRequest.genUWC, genSystemOptions, genAdditionalSystemOptions, genCommentUserWrittenLine, setCurrentTransformation and of new OptionsPropertyHandler(..).
 */
public interface AbstractTransformation extends Root {
    int getIsActive();
    int getIsUserDefined();
    Text getSourceCode() throws MdException;
    AssociationList getNotes() throws MdException;
    String getTransformRole();
}
