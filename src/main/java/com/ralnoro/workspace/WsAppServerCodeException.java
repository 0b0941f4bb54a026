package com.ralnoro.workspace;

/**
 * The workspace server reported an error in submitted SAS code.
 */
public class WsAppServerCodeException extends Exception {
    public WsAppServerCodeException(String message) {
        super(message);
    }
}
