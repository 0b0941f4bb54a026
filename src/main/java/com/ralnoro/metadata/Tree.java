package com.ralnoro.metadata;

/**
 * A metadata folder tree.
 */
public interface Tree extends Root {
    AssociationList getMembers();
}
