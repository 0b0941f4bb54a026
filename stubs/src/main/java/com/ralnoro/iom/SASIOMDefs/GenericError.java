package com.ralnoro.iom.SASIOMDefs;

/**
 * Stand-in for the generic error (CORBA user exception) of the SAS IOM client: a failed call on
 * the server, with the server's message.
 */
public class GenericError extends Exception {
    public GenericError(String message) {
        super(message);
    }
}
