package com.ralnoro.meta.SASOMI;

import org.omg.CORBA.StringHolder;

/**
 * Metadata server (OMI) connection.
 */
public interface IOMI {
    int GetMetadata(String inMetadata, org.omg.CORBA.StringHolder outMetadata, String ns, int flags, String options);
}
