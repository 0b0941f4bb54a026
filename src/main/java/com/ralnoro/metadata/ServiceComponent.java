package com.ralnoro.metadata;

/**
 * A service component (event broker service).
 */
public interface ServiceComponent extends DeployedComponent {
    AssociationList getInitProcesses();
}
