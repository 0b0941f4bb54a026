package com.ralnoro.workspace;

/**
 * The workspace server cannot be reached, or a call on it failed.
 */
public class WsAppServerFailException extends Exception {
    public WsAppServerFailException(String message) {
        super(message);
    }
}
