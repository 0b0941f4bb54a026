package com.ralnoro.entities;

import java.util.ArrayList;
import java.util.List;

/**
 * UI entity (parameter definitions) of a generated transform: its attribute descriptors, in the
 * order they were added. Names look like "OPTION.&lt;name&gt;" (an option of the transform) or
 * "ADMIN.&lt;name&gt;" (a switch of the generator, e.g. ADMIN.DONTDELETEOUTPUTS).
 */
public class Entity {
    private final List<AttributeDescriptorInterface> descriptors = new ArrayList<>();

    public Entity() {
    }

    /** The descriptor of that name (compared ignoring case); null when the entity has none. */
    public AttributeDescriptorInterface getAttributeDescriptor(String name) {
        for (AttributeDescriptorInterface d : descriptors)
            if (d.getName().equalsIgnoreCase(name))
                return d;
        return null;
    }

    public AttributeDescriptorInterface[] getAttributeDescriptors() {
        return descriptors.toArray(new AttributeDescriptorInterface[0]);
    }

    public void addAttributeDescriptor(AttributeDescriptorInterface descriptor) {
        descriptors.add(descriptor);
    }
}
