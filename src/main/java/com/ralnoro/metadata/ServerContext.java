package com.ralnoro.metadata;

/**
 * Application server context (SAS server). Used as HashMap key. A kind of ServerComponent: the
 * servers a library is deployed on are read as ServerContexts, and the first one of an SPD Server
 * library as the ServerComponent that carries the server version.
 */
public interface ServerContext extends ServerComponent {

}
