package com.ralnoro.metadata.entities;

import com.ralnoro.entities.AttributeDescriptor;
import com.ralnoro.entities.Entity;
import com.ralnoro.metadata.AssociationList;
import com.ralnoro.metadata.CMetadata;
import com.ralnoro.metadata.Property;
import com.ralnoro.metadata.TextStore;
import com.ralnoro.metadata.impl.MdObjectImpl;

/**
 * Builds UI entities from metadata.
 * <p>
 * Metadata shape of an entity: the entity container is a Property (named "Entity", or with
 * DefaultValue "com.ralnoro.entities.RemoteEntityInterface") in a PropertySet named "Parameters"
 * or "EntitySet" of the transform's Prototype. Each Property of the container's
 * {@code Properties} is one attribute descriptor, in that order:
 * <ul>
 * <li>name: {@code PropertyName} (e.g. "OPTION.region", "ADMIN.DONTDELETEOUTPUTS"), or {@code Name}
 *     when that is empty;</li>
 * <li>type: the {@code Name} of the object in its {@code OwningType} association (a PropertyType
 *     such as "Library", "Table", "Lookup", "String"); "" when it has none;</li>
 * <li>default: {@code DefaultValue} ("" = no default);</li>
 * <li>required: {@code IsRequired} is "1" or "true";</li>
 * <li>label: {@code Name}, or the attribute name when that is empty;</li>
 * <li>configuration XML: {@code StoredText} of the TextStore in its {@code StoredConfiguration}
 *     association (e.g. {@code <LookupColumn>LIB.TABLE.COLUMN</LookupColumn>}); "" when none.</li>
 * </ul>
 */
public class MdOMAEntityUtility {
    public static void populateEntityFromOMRProperty(Entity entity, Property container) {
        AssociationList members = container.getProperties();
        for (int i = 0; i < members.size(); i++) {
            Property p = (Property) members.get(i);
            MdObjectImpl md = (MdObjectImpl) p;
            String label = p.getName();
            String name = p.getPropertyName().trim().length() == 0 ? label : p.getPropertyName();
            CMetadata type = md.getSingle("OwningType");
            CMetadata config = md.getSingle("StoredConfiguration");
            String required = md.getAttribute("IsRequired").trim();
            entity.addAttributeDescriptor(new AttributeDescriptor(name,
                    type == null ? "" : type.getName(),
                    p.getDefaultValue(),
                    required.equals("1") || required.equalsIgnoreCase("true"),
                    label.length() == 0 ? name : label,
                    config instanceof TextStore ? ((TextStore) config).getStoredText() : ""));
        }
    }
}
