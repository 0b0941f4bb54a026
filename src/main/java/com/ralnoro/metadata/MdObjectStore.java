package com.ralnoro.metadata;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Local object store holding metadata objects: one object per id (callers compare objects by
 * identity). A store has an optional parent and name, and a go-to-server flag (on by default):
 * while it is on, objects of the store read attributes and associations they do not hold yet
 * from the metadata server. Nothing is ever written to the server: changes stay in the store.
 */
public class MdObjectStore {
    private final MdObjectStore parent;
    private final String name;
    private final Map<String, CMetadata> objects = new LinkedHashMap<>();
    private boolean goToServer = true;
    private boolean disposed;

    public MdObjectStore(MdObjectStore parent, String name) {
        this.parent = parent;
        this.name = name;
    }
    /** The object held under id, or null. */
    public CMetadata getObject(String id) {
        return objects.get(id);
    }
    /** Holds obj under its FQID (replacing any object held under that id). */
    public void addObject(CMetadata obj) {
        objects.put(obj.getFQID(), obj);
        disposed = false;
    }
    /** Frees the store: its objects are dropped, and getDetailObjectMap gives null. */
    public void dispose() {
        objects.clear();
        disposed = true;
    }
    /** The objects held by id; null once the store is disposed. */
    public Map getDetailObjectMap() {
        return disposed ? null : java.util.Collections.unmodifiableMap(objects);
    }
    public void removeElementFromStore(CMetadata obj, boolean flag) {
        objects.remove(obj.getFQID(), obj);
    }
    public void removeObjectFromStore(CMetadata obj, CMetadata second) {
        objects.remove(obj.getFQID(), obj);
    }
    public boolean getIsGoToServerForMetadata() {
        return goToServer;
    }
    public void setIsGotToServerForMetadata(boolean flag) {
        goToServer = flag;
    }
}
