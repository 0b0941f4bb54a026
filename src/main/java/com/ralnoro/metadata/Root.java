package com.ralnoro.metadata;

/**
 * Common metadata supertype (Name/Desc/Properties/PropertySets level). Parameter type of ParametersInterface.setMetadata and CodegenRequest.genParameterDefaultValueCode; tables are cast to it in DataTableCG.
 */
public interface Root extends CMetadata {
    String getDesc();
    AssociationList getProperties();
    AssociationList getProperties(boolean flag);
    AssociationList getPropertySets();
    AssociationList getExtensions();
    AssociationList getUsingPrototypes();
    Prototype getUsingPrototype();
}
