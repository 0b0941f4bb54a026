package com.ralnoro.metadata;

/**
 * Application server context (SAS server). Used as HashMap key.
 */
public interface ServerContext extends DeployedComponent {

}
