package com.ralnoro.metadata;

/**
 * List of associated metadata objects, named after the association. Must be a java.util.List with elementAt, and get(int) must throw ArrayIndexOutOfBoundsException when out of range (WorkTableCG catches only that): extending java.util.Vector satisfies all of this. Members used through List/Vector: size(), get(int), elementAt(int), isEmpty(), contains(Object), add(Object), remove(int), and as a Collection in new ArrayList(..) / addAll(..).
 */
public class AssociationList extends java.util.Vector {
    public AssociationList(String associationName, java.util.Vector objects) {
        // TODO
    }
    public AssociationList(String associationName, CMetadata single) {
        // TODO
    }
    public int getState() {
        throw new UnsupportedOperationException("TODO");
    }
    public void setState(int state) {
        throw new UnsupportedOperationException("TODO");
    }
}
