package com.ralnoro.metadata.impl;

import com.ralnoro.metadata.AssociationList;
import com.ralnoro.metadata.ExternalTable;
import com.ralnoro.metadata.File;

/**
 * {@link ExternalTable} over the shared {@link MdObjectImpl} base (attribute and association names as in the repository XML).
 */
public class ExternalTableImpl extends DataTableImpl implements ExternalTable {
    public File getOwningFile() { return (File) single("OwningFile"); }
    public void setOwningFiles(AssociationList list) { setAssociation("OwningFile", list); }
}
