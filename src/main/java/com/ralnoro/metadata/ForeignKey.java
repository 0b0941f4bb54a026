/*
 * Foreign key linking its keyed columns to a partner unique key.
 */
package com.ralnoro.metadata;

/**
 * Foreign key.
 */
public interface ForeignKey extends Root {
    UniqueKey getPartnerUniqueKey();
    AssociationList getKeyedColumns();
}
