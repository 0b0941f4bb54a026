package com.ralnoro.codegen;

/**
 * Marker of the table generators (DataTableCG and its subclasses).
 */
public interface TableCGInterface extends CodeGenInterface {

}
