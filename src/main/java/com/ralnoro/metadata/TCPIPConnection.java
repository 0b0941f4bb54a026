package com.ralnoro.metadata;

/**
 * TCP/IP connection of a listener.
 */
public interface TCPIPConnection extends Root {
    String getHostName();
    int getPort();
}
