package com.ralnoro.metadata;

/**
 * Server component with a version (SPD Server).
 */
public interface ServerComponent extends DeployedComponent {
    int getMajor();
    int getMinor();
}
