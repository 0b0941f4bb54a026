package com.ralnoro.metadata.impl;

import com.ralnoro.metadata.TCPIPConnection;

/**
 * {@link TCPIPConnection} over the shared {@link MdObjectImpl} base (attribute and association names as in the repository XML).
 */
public class TCPIPConnectionImpl extends RootImpl implements TCPIPConnection {
    public String getHostName() { return attr("HostName"); }
    public void setHostName(String value, int state) { setAttribute("HostName", value); }
    public int getPort() { return intAttr("Port"); }
    public void setPort(String value, int state) { setAttribute("Port", value); }
}
