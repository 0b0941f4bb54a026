package com.ralnoro.iom.SASIOMDefs;

/**
 * IOM user exception.
 */
public class GenericError extends Exception {

}
