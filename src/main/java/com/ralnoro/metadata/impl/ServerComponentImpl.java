package com.ralnoro.metadata.impl;

import com.ralnoro.metadata.ServerComponent;

/**
 * {@link ServerComponent} over the shared {@link MdObjectImpl} base (attribute and association names as in the repository XML).
 */
public class ServerComponentImpl extends DeployedComponentImpl implements ServerComponent {
    public int getMajor() { return intAttr("Major"); }
    public void setMajor(String value, int state) { setAttribute("Major", value); }
    public int getMinor() { return intAttr("Minor"); }
    public void setMinor(String value, int state) { setAttribute("Minor", value); }
}
