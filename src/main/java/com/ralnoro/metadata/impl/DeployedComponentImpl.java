package com.ralnoro.metadata.impl;

import com.ralnoro.metadata.DeployedComponent;

/**
 * {@link DeployedComponent} over the shared {@link MdObjectImpl} base (attribute and association names as in the repository XML).
 */
public class DeployedComponentImpl extends RootImpl implements DeployedComponent {
}
