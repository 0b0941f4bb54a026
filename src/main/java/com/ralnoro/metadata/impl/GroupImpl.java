package com.ralnoro.metadata.impl;

import com.ralnoro.metadata.Group;

/**
 * {@link Group} over the shared {@link MdObjectImpl} base (attribute and association names as in the repository XML).
 */
public class GroupImpl extends RootImpl implements Group {
}
