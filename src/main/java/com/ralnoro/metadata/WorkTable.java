package com.ralnoro.metadata;

/**
 * A temporary (work) table; instanceof tests only.
 */
public interface WorkTable extends PhysicalTable {

}
