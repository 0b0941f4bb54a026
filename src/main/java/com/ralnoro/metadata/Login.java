package com.ralnoro.metadata;

/**
 * A login (user id / password) used for DBMS connections.
 */
public interface Login extends Root {

}
