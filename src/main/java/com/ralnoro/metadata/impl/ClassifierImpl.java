package com.ralnoro.metadata.impl;

import com.ralnoro.metadata.Classifier;

/**
 * {@link Classifier} over the shared {@link MdObjectImpl} base (attribute and association names as in the repository XML).
 */
public class ClassifierImpl extends RootImpl implements Classifier {
}
