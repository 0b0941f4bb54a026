package com.ralnoro.metadata;

/**
 * A data-mining model used by the scoring transform.
 */
public interface MiningResult extends Transformation {
    AssociationList getSourceCodes();
}
