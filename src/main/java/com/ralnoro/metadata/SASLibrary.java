/*
 * SAS library: libref, engine, preassigned flag, deployed servers and the packages it uses.
 */
package com.ralnoro.metadata;

/**
 * A SAS library.
 */
public interface SASLibrary extends RelationalSchema {
    String getLibref();
    void setLibref(String libref);
    int getIsPreassigned();
    void setIsPreassigned(int flag);
    /**
     * Trimmed by MdModelUtil; empty means the default engine, and no engine is written.
     */
    String getEngine();
    void setDeployedComponents(AssociationList list);
    AssociationList getUsingPackages();
}
