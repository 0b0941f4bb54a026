package com.ralnoro.workspace;

/**
 * Error in submitted SAS code (checked). Caught before WsAppServerFailException; it may extend it or be unrelated.
 */
public class WsAppServerCodeException extends Exception {

}
