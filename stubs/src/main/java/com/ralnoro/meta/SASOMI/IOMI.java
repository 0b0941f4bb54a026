package com.ralnoro.meta.SASOMI;

import org.omg.CORBA.StringHolder;

/**
 * Metadata server (OMI) connection: the three calls the program makes. Return code 0 = OK; any
 * other value is an error, and the out value then holds the error text. Replies are XML without
 * whitespace text nodes. Flag bits: 1 = all associations, 4 = templates in options apply,
 * 8 = all simple attributes, 16 = include subtypes, 128 = XMLSELECT search in options,
 * 256 = attributes/associations (per template) of each object found.
 * {@link MetadataServer} is the stand-in that answers them; {@link OMIConnectionFactory} connects.
 */
public interface IOMI {
    int GetMetadata(String inMetadata, StringHolder outMetadata, String ns, int flags, String options);
    int GetMetadataObjects(String reposid, String type, StringHolder objects, String ns, int flags, String options);
    int GetRepositories(StringHolder repositories, int flags, String options);
}
