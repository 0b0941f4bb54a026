package com.ralnoro.metadata.impl;

import com.ralnoro.metadata.AssociationList;
import com.ralnoro.metadata.MiningResult;

/**
 * {@link MiningResult} over the shared {@link MdObjectImpl} base (attribute and association names as in the repository XML).
 */
public class MiningResultImpl extends TransformationImpl implements MiningResult {
    public AssociationList getSourceCodes() { return assoc("SourceCode"); }
}
