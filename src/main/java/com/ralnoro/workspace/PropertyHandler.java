package com.ralnoro.workspace;

import java.util.ArrayList;
import java.util.Vector;

import com.ralnoro.metadata.AssociationList;
import com.ralnoro.metadata.CMetadata;
import com.ralnoro.metadata.MdException;
import com.ralnoro.metadata.MdObjectFactory;
import com.ralnoro.metadata.MdObjectStore;
import com.ralnoro.metadata.Property;
import com.ralnoro.metadata.PropertySet;
import com.ralnoro.metadata.Root;
import com.ralnoro.metadata.impl.MdObjectImpl;

/**
 * Reads and writes a property set of a metadata object.
 * <p>
 * Metadata shape: the owner's {@code PropertySets} hold a {@code PropertySet} whose
 * {@code SetRole} (or else {@code Name}) is the set name, compared ignoring case (e.g.
 * "MACROOPTIONS", "RowActions", "DBMSNames"). The set's members are the {@code Property}
 * objects of its {@code Properties} association (the list Macro2 reads): {@code PropertyName}
 * (or {@code Name} when that is empty) names the property, compared ignoring case, and
 * {@code DefaultValue} is its value; {@code Delimiter}, {@code UseValueOnly} and
 * {@code PropertyRole} shape the option text. Metadata objects stored under a property are the
 * members of that Property's {@code ValueObjects} association. Sets and properties that
 * are written are created in the owner's store and repository; nothing goes to the server.
 */
public class PropertyHandler {
    /** Association of a Property that holds the metadata objects stored under it. */
    private static final String VALUE_OBJECTS = "ValueObjects";

    private final CMetadata m_owner;
    private final String m_setName;
    private final boolean m_create;
    /** true: the properties are the members of the named set; false: the owner's own Properties. */
    protected boolean m_usePropertySet = true;
    private PropertySet m_set;

    public PropertyHandler(CMetadata owner, String propertySetName) throws MdException {
        this(owner, propertySetName, false);
    }
    /** create: the set is made when it is absent and something is written to (or asked of) it. */
    public PropertyHandler(CMetadata owner, String propertySetName, boolean create) {
        m_owner = owner;
        m_setName = propertySetName;
        m_create = create;
    }

    /** The properties read by this handler; null when there is no owner or no set. */
    public AssociationList getPropertyList() {
        if (!(m_owner instanceof Root))
            return null;
        if (!m_usePropertySet)
            return ((Root) m_owner).getProperties();
        PropertySet set = getPropertySet();
        return set == null ? null : set.getProperties();
    }

    /** The set itself; null when the owner has none (and the handler may not create it). */
    public PropertySet getPropertySet() {
        if (m_set == null && m_owner instanceof Root) {
            AssociationList sets = ((Root) m_owner).getPropertySets();
            for (int i = 0; i < sets.size() && m_set == null; i++) {
                PropertySet set = (PropertySet) sets.get(i);
                if (m_setName.equalsIgnoreCase(set.getSetRole()) || m_setName.equalsIgnoreCase(set.getName()))
                    m_set = set;
            }
            if (m_set == null && m_create)
                m_set = createSet();
        }
        return m_set;
    }

    /** The stored value of the property; "" when it is absent (never null). */
    public String getSpecificOptionValue(String propertyName) {
        Property p = findProperty(propertyName);
        String value = p == null ? null : p.getDefaultValue();
        return value == null ? "" : value;
    }

    /**
     * The properties whose PropertyRole is name (ignoring case; every property when name is null
     * or empty) as one option text, "name=value name2=value2"; "" when none.
     */
    public String getOptionsString(String name) {
        AssociationList list = getPropertyList();
        StringBuffer buff = new StringBuffer();
        for (int i = 0; list != null && i < list.size(); i++) {
            Property p = (Property) list.get(i);
            String role = p.getPropertyRole();
            if (name != null && name.length() > 0 && !name.equalsIgnoreCase(role == null ? "" : role))
                continue;
            String text = optionText(p);
            if (text.length() > 0)
                buff.append(buff.length() > 0 ? " " : "").append(text);
        }
        return buff.toString();
    }

    /**
     * The option text of one property: the value alone when UseValueOnly is set, else the name,
     * its Delimiter ("=" when none) and the value; "" when the value is empty.
     */
    private static String optionText(Property p) {
        String value = p.getDefaultValue() == null ? "" : p.getDefaultValue().trim();
        if (value.length() == 0)
            return "";
        if (p.getUseValueOnly() != 0)
            return value;
        String delimiter = p.getDelimiter();
        return propertyName(p) + (delimiter == null || delimiter.length() == 0 ? "=" : delimiter) + value;
    }

    /** The metadata objects stored under the property; an empty list when none. */
    public java.util.List getPropertyMetadataObjects(String propertyName) {
        Property p = findProperty(propertyName);
        if (p == null)
            return new ArrayList();
        return new ArrayList(((MdObjectImpl) p).getAssociation(VALUE_OBJECTS));
    }

    /** The single metadata object stored under the property, or null. */
    public CMetadata getPropertyMetadataObject(String propertyName) {
        java.util.List objects = getPropertyMetadataObjects(propertyName);
        return objects.isEmpty() ? null : (CMetadata) objects.get(0);
    }

    /**
     * Creates or updates the property: value in DefaultValue, description in Desc, delimiter in
     * Delimiter, flag in UseValueOnly (1 = the value alone is the option text). extra is unused
     * (callers pass null).
     */
    public void setSpecificProperty(String propertyName, String value, String description, String delimiter, int flag, Object extra) {
        MdObjectImpl p = (MdObjectImpl) findOrCreateProperty(null, propertyName);
        p.setAttribute("DefaultValue", value == null ? "" : value);
        p.setAttribute("Desc", description == null ? "" : description);
        p.setAttribute("Delimiter", delimiter == null ? "" : delimiter);
        p.setAttribute("UseValueOnly", String.valueOf(flag));
    }

    /** Stores the objects under the property (created in store when absent). */
    public void setPropertyMetadataObjects(MdObjectStore store, String propertyName, java.util.List objects) {
        MdObjectImpl p = (MdObjectImpl) findOrCreateProperty(store, propertyName);
        p.setAssociation(VALUE_OBJECTS, new AssociationList(VALUE_OBJECTS, objects == null ? null : new Vector(objects)));
    }

    /** Stores one object under the property; null clears it. */
    public void setPropertyMetadataObject(MdObjectStore store, String propertyName, CMetadata object) {
        MdObjectImpl p = (MdObjectImpl) findOrCreateProperty(store, propertyName);
        p.setAssociation(VALUE_OBJECTS, new AssociationList(VALUE_OBJECTS, object));
    }

    /** "Y" or "N", read back by stringToBoolean. */
    public String booleanToString(boolean value) {
        return value ? "Y" : "N";
    }

    /** "Y", "YES", "TRUE" or "1" in any case (blanks around ignored) = true; anything else, null included, = false. */
    public boolean stringToBoolean(String value) {
        return stringToBoolean(value, false);
    }

    /**
     * "Y", "YES", "TRUE", "1" = true and "N", "NO", "FALSE", "0" = false (any case, blanks around
     * ignored); defaultValue when value is null, empty or anything else.
     */
    public boolean stringToBoolean(String value, boolean defaultValue) {
        String v = value == null ? "" : value.trim().toUpperCase();
        if (v.equals("Y") || v.equals("YES") || v.equals("TRUE") || v.equals("1"))
            return true;
        if (v.equals("N") || v.equals("NO") || v.equals("FALSE") || v.equals("0"))
            return false;
        return defaultValue;
    }

    /** PropertyName of p, or its Name when PropertyName is empty. */
    protected static String propertyName(Property p) {
        String name = p.getPropertyName();
        return name == null || name.length() == 0 ? p.getName() : name;
    }

    /** The property of that name (ignoring case) in the handler's list, or null. */
    protected Property findProperty(String propertyName) {
        AssociationList list = getPropertyList();
        for (int i = 0; list != null && i < list.size(); i++) {
            Property p = (Property) list.get(i);
            if (propertyName != null && propertyName.equalsIgnoreCase(propertyName(p)))
                return p;
        }
        return null;
    }

    private Property findOrCreateProperty(MdObjectStore store, String propertyName) {
        Property p = findProperty(propertyName);
        if (p != null)
            return p;
        if (m_usePropertySet && getPropertySet() == null)
            m_set = createSet();
        MdObjectImpl created = newObject(store, propertyName, "Property");
        created.setAttribute("PropertyName", propertyName);
        ((MdObjectImpl) (m_usePropertySet ? m_set : m_owner)).addToAssociation("Properties", created);
        return (Property) created;
    }

    private PropertySet createSet() {
        MdObjectImpl set = newObject(null, m_setName, "PropertySet");
        set.setAttribute("SetRole", m_setName);
        set.setSingle("OwningObject", m_owner);
        ((MdObjectImpl) m_owner).addToAssociation("PropertySets", set);
        return (PropertySet) set;
    }

    /** A new object of type in store (the owner's store when null) and the owner's repository. */
    private MdObjectImpl newObject(MdObjectStore store, String name, String type) {
        return (MdObjectImpl) MdObjectFactory.createComplexMetadataObject(
                store == null ? m_owner.getObjectStore() : store, null, name, type, m_owner.getRepositoryID());
    }
}
