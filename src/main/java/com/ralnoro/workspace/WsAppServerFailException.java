package com.ralnoro.workspace;

/**
 * Workspace server connection/run failure (checked).
 */
public class WsAppServerFailException extends Exception {

}
