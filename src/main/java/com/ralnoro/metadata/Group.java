package com.ralnoro.metadata;

/**
 * A metadata group (the "Actions" group holds action definitions in its Properties).
 */
public interface Group extends Root {

}
