package com.ralnoro.metadata;

/**
 * A file on a server.
 */
public interface File extends Text {
    String getFileName();
    AssociationList getDeployedComponents();
}
