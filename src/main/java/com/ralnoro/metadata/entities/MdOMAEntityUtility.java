package com.ralnoro.metadata.entities;

import com.ralnoro.entities.Entity;
import com.ralnoro.metadata.Property;

/**
 * Builds UI entities from metadata.
 */
public class MdOMAEntityUtility {
    public static void populateEntityFromOMRProperty(com.ralnoro.entities.Entity entity, com.ralnoro.metadata.Property container) {
        throw new UnsupportedOperationException("TODO");
    }
}
