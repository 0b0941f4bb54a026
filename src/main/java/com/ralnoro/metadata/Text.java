package com.ralnoro.metadata;

/**
 * User-written text: a File or a TextStore (getCMetadataType() tells which).
 */
public interface Text extends Root {

}
