package com.ralnoro.metadata;

/**
 * List of associated metadata objects, named after the association. Must be a java.util.List with elementAt, and get(int) must throw ArrayIndexOutOfBoundsException when out of range (WorkTableCG catches only that): extending java.util.Vector satisfies all of this. Members used through List/Vector: size(), get(int), elementAt(int), isEmpty(), contains(Object), add(Object), remove(int), and as a Collection in new ArrayList(..) / addAll(..).
 * The state tells whether the list was read: 0 = not yet fetched from the metadata server, 1 = fetched (or set by the program).
 */
public class AssociationList extends java.util.Vector {
    private final String name;
    private int state;

    public AssociationList(String associationName) {
        name = associationName;
    }
    public AssociationList(String associationName, java.util.Vector objects) {
        name = associationName;
        if (objects != null)
            addAll(objects);
    }
    public AssociationList(String associationName, CMetadata single) {
        name = associationName;
        if (single != null)
            add(single);
    }
    public int getState() {
        return state;
    }
    public void setState(int state) {
        this.state = state;
    }
}
