package com.ralnoro.codegen;

import com.ralnoro.metadata.DeployedComponent;
import com.ralnoro.metadata.SASLibrary;

/**
 * The library and host resolved for a table on the current server (filled by
 * PhysicalTableCG.getLibrary and WorkTableCG.getWorkLib).
 */
public class Deployment {
    private SASLibrary m_library;
    private DeployedComponent m_host;

    public void setLibrary(SASLibrary lib) {
        m_library = lib;
    }

    public void setHost(DeployedComponent host) {
        m_host = host;
    }

    /** The library chosen for the table; null until set. */
    public SASLibrary getLibrary() {
        return m_library;
    }
}
