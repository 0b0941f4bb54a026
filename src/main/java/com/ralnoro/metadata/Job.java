package com.ralnoro.metadata;

/**
 * A job. Used as HashMap and Stack key in CodegenRequest (one instance per job).
 */
public interface Job extends Transformation {
    AssociationList getJobActivities() throws MdException;
}
