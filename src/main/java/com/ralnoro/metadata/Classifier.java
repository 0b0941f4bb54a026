package com.ralnoro.metadata;

/**
 * Supertype of tables (targets are cast to it).
 */
public interface Classifier extends Root {

}
