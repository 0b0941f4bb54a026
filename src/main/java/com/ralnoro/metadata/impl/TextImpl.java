package com.ralnoro.metadata.impl;

import com.ralnoro.metadata.Text;

/**
 * {@link Text} over the shared {@link MdObjectImpl} base (attribute and association names as in the repository XML).
 */
public class TextImpl extends RootImpl implements Text {
}
