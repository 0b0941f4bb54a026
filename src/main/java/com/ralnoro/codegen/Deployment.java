package com.ralnoro.codegen;

import com.ralnoro.metadata.DeployedComponent;
import com.ralnoro.metadata.SASLibrary;

/**
 * Resolved library and host of a table (filled by PhysicalTableCG.getBestDeployment/getLibrary and WorkTableCG.getWorkLib; never refreshed). A getHost() getter would be natural but is never called.
 */
public class Deployment {
    public Deployment() {
        // TODO
    }
    public void setLibrary(SASLibrary lib) {
        throw new UnsupportedOperationException("TODO");
    }
    public void setHost(DeployedComponent host) {
        throw new UnsupportedOperationException("TODO");
    }
    public SASLibrary getLibrary() {
        throw new UnsupportedOperationException("TODO");
    }
}
