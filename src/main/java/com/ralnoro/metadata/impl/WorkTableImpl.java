package com.ralnoro.metadata.impl;

import com.ralnoro.metadata.WorkTable;

/**
 * {@link WorkTable} over the shared {@link MdObjectImpl} base (attribute and association names as in the repository XML).
 */
public class WorkTableImpl extends PhysicalTableImpl implements WorkTable {
}
