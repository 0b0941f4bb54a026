package com.ralnoro.metadata;

/**
 * Local object store holding metadata objects.
 */
public class MdObjectStore {
    public void dispose() {
        throw new UnsupportedOperationException("TODO");
    }
    public java.util.Map getDetailObjectMap() {
        throw new UnsupportedOperationException("TODO");
    }
    public void removeElementFromStore(CMetadata obj, boolean flag) {
        throw new UnsupportedOperationException("TODO");
    }
    public void removeObjectFromStore(CMetadata obj, CMetadata second) {
        throw new UnsupportedOperationException("TODO");
    }
    public boolean getIsGoToServerForMetadata() {
        throw new UnsupportedOperationException("TODO");
    }
    public void setIsGotToServerForMetadata(boolean flag) {
        throw new UnsupportedOperationException("TODO");
    }
}
