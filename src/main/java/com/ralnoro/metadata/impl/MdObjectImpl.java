package com.ralnoro.metadata.impl;

import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.atomic.AtomicInteger;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

import com.ralnoro.metadata.AssociationList;
import com.ralnoro.metadata.CMetadata;
import com.ralnoro.metadata.MdException;
import com.ralnoro.metadata.MdObjectStore;
import com.ralnoro.metadata.MetadataUtil;
import com.ralnoro.metadata.Root;

/**
 * Base class of every {@code <Type>Impl}: holds the name, FQID, type, store, attributes and
 * association lists of a metadata object and loads them lazily from the metadata server
 * (through {@link MetadataUtil#getMetadataAllDepths}, i.e. MetadataWorkspace's CMR handle).
 * An attribute the object does not hold is read on first use (all simple attributes at once);
 * an association is read on its first get while its list is in state 0; nothing is read for a
 * new object or while the store's go-to-server flag is off. Attribute and association names are
 * those of the repository XML: the getter names without "get" (TablePackage for
 * getTablePackage/getTablePackages, UsingPrototype, SourceCode, OwningPhysicalTable ...).
 *
 * <p>Generic API for program code that builds or changes objects (changes stay in the store;
 * nothing is written to the server):
 * <ul>
 * <li>{@link #getAttribute(String)} / {@link #setAttribute(String, String)}: a simple attribute
 *     ("" when unset), e.g. {@code setAttribute("DefaultValue", "Y")};</li>
 * <li>{@link #getAssociation(String)}: the list, read from the server when not yet read;
 *     {@link #getAssociation(String, boolean)} with false: the list as held;</li>
 * <li>{@link #setAssociation(String, AssociationList)}: replaces the list (marked as read);
 *     {@link #addToAssociation(String, CMetadata)}: appends one object;</li>
 * <li>{@link #getSingle(String)} / {@link #setSingle(String, CMetadata)}: a one-object
 *     association (first element or null / a list of just that object, or empty for null).</li>
 * </ul>
 * New objects: {@code MdObjectFactory.createComplexMetadataObject(store, null, name, type, repositoryId)},
 * then cast to MdObjectImpl to fill them, e.g. a Property added to a PropertySet:
 * {@code ((MdObjectImpl) set).addToAssociation("SetProperties", property)}.
 * Association changes are one-sided: set the inverse side too where code reads it.
 */
public class MdObjectImpl implements CMetadata {
    /** Associations whose objects belong to their owner and are copied with it. */
    private static final String[] OWNED = {"Columns", "Indexes", "UniqueKeys", "ForeignKeys", "PropertySets", "Properties"};
    private static final AtomicInteger NEW_IDS = new AtomicInteger();
    /**
     * Inverse associations: a type1.assoc1 link is a type2.assoc2 link seen from the other end. The
     * metadata server answers both ends; the store fills the other end of a list it reads while
     * that end is not yet read (a map read through its step knows the step: getSteps(false)).
     */
    public static final String[][] INVERSES = {
        {"TransformationActivity", "Steps", "TransformationStep", "Activities"},
        {"TransformationStep", "Transformations", "ClassifierMap", "Steps"},
        {"TransformationStep", "Transformations", "Job", "Steps"},
        {"Job", "JobActivities", "TransformationActivity", "Jobs"},
        {"TransformationStep", "SuccessorDependencies", "StepPrecedence", "Successors"},
        {"TransformationStep", "PredecessorDependencies", "StepPrecedence", "Predecessors"},
        {"TransformationStep", "TriggeredEvents", "Event", "TriggeringTransforms"},
        {"DataTable", "Columns", "Column", "Table"},
        {"DataTable", "TablePackage", "RelationalSchema", "Tables"},
        {"PhysicalTable", "Indexes", "Index", "OwningPhysicalTable"},
        {"PhysicalTable", "UniqueKeys", "UniqueKey", "Table"},
        {"PhysicalTable", "ForeignKeys", "ForeignKey", "Table"},
        {"ClassifierMap", "ClassifierSources", "DataTable", "SourceClassifierMaps"},
        {"ClassifierMap", "ClassifierTargets", "DataTable", "TargetClassifierMaps"},
        {"FeatureMap", "FeatureSources", "Column", "SourceFeatureMaps"},
        {"FeatureMap", "FeatureTargets", "Column", "TargetFeatureMaps"},
        {"SASLibrary", "UsingPackages", "RelationalSchema", "UsedByPackages"},
        {"DeployedDataPackage", "DeployedComponents", "DeployedComponent", "DeployedDataPackages"},
        {"Root", "Properties", "Property", "AssociatedObject"},
        {"Root", "PropertySets", "PropertySet", "OwningObject"},
        {"Root", "UsingPrototype", "Prototype", "UsedByPrototypes"},
        {"Prototype", "PrototypeProperties", "AssociationProperty", "OwningPrototype"},
    };

    private String fqid;
    private String type;
    private MdObjectStore store;
    private boolean newObject;
    private boolean attributesLoaded;
    private boolean allLoaded;
    private final Map<String, String> attributes = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
    private final Map<String, AssociationList> associations = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);

    public MdObjectImpl() {
    }

    public String getFQID() { return fqid; }
    public String getId() { return fqid == null ? null : fqid.substring(fqid.indexOf('.') + 1); }
    public String getName() { return attr("Name"); }
    public String getCMetadataType() { return type; }
    public boolean isNewObject() { return newObject; }
    public void setName(String name) { attributes.put("Name", name); }
    public void setName(String value, int state) { setName(value); }
    public void setFQID(String id) { fqid = id; }
    public void setCMetadataType(String type) { this.type = type; }
    /** The store holding the object (an object made outside any store gets one of its own). */
    public MdObjectStore getObjectStore() {
        if (store == null) {
            store = new MdObjectStore(null, null);
            if (fqid != null)
                store.addObject(this);
        }
        return store;
    }
    public String getRepositoryID() { return fqid == null || fqid.indexOf('.') < 0 ? null : fqid.substring(0, fqid.indexOf('.')); }

    /** The name, or the FQID when the name can't be read. */
    public String toString() {
        try {
            return getName();
        } catch (RuntimeException e) {
            return String.valueOf(fqid);
        }
    }

    // ---- generic API ----

    /** The attribute's value, "" when unset; reads all attributes from the server on first need. */
    public String getAttribute(String name) {
        String value = attributes.get(name);
        if (value == null && !attributesLoaded && goesToServer()) {
            try {
                MetadataUtil.getMetadataAllDepths(this, null, null, "", 8);
            } catch (MdException e) {
                throw new IllegalStateException(e.getMessage(), e);
            }
            value = attributes.get(name);
        }
        return value == null ? "" : value;
    }

    public void setAttribute(String name, String value) {
        attributes.put(name, value);
    }

    /** The association list; with fetch, read from the server when it is still in state 0. */
    public AssociationList getAssociation(String name, boolean fetch) throws MdException {
        AssociationList list = associations.computeIfAbsent(name, AssociationList::new);
        if (fetch && list.getState() == 0 && goesToServer()) {
            MetadataUtil.getMetadataAllDepths(this, null, Collections.singletonList(name), "", 0);
            list = associations.get(name);
        }
        return list;
    }

    /** The association list, read from the server when not yet read (failures unchecked). */
    public AssociationList getAssociation(String name) {
        return assoc(name, true);
    }

    /** Replaces the association's list; it counts as read (state 1). */
    public void setAssociation(String name, AssociationList list) {
        list.setState(1);
        associations.put(name, list);
    }

    public void addToAssociation(String name, CMetadata obj) {
        getAssociation(name).add(obj);
    }

    /** First object of the association, or null. */
    public CMetadata getSingle(String name) {
        return first(getAssociation(name));
    }

    public void setSingle(String name, CMetadata obj) {
        setAssociation(name, new AssociationList(name, obj));
    }

    // ---- helpers of the Impl accessors ----

    protected String attr(String name) { return getAttribute(name); }

    protected int intAttr(String name) {
        String value = getAttribute(name).trim();
        return value.length() == 0 ? 0 : Integer.parseInt(value);
    }

    protected AssociationList assoc(String name) { return getAssociation(name); }

    protected AssociationList assoc(String name, boolean fetch) {
        try {
            return getAssociation(name, fetch);
        } catch (MdException e) {
            throw new IllegalStateException(e.getMessage(), e);
        }
    }

    protected AssociationList assocChecked(String name) throws MdException { return getAssociation(name, true); }

    protected CMetadata single(String name) { return getSingle(name); }

    protected CMetadata singleChecked(String name) throws MdException { return first(getAssociation(name, true)); }

    private static CMetadata first(AssociationList list) {
        return list.isEmpty() ? null : (CMetadata) list.get(0);
    }

    private boolean goesToServer() {
        return !newObject && fqid != null && getObjectStore().getIsGoToServerForMetadata();
    }

    // ---- object creation and loading (used by MdObjectFactory and MetadataUtil) ----

    /** The object of that id in store, created (as a {@code <type>Impl}) when the store has none. */
    public static MdObjectImpl bind(MdObjectStore store, String type, String id, String name) {
        CMetadata held = store.getObject(id);
        if (held instanceof MdObjectImpl)
            return (MdObjectImpl) held;
        MdObjectImpl obj = instantiate(type);
        obj.fqid = id;
        obj.type = type;
        if (name != null)
            obj.setName(name);
        obj.store = store;
        store.addObject(obj);
        return obj;
    }

    /** A new object (not on the server) in store, in the repository given by its id or FQID. */
    public static MdObjectImpl create(MdObjectStore store, String type, String name, String repositoryId) {
        String repos = repositoryId.substring(repositoryId.lastIndexOf('.') + 1);
        MdObjectImpl obj = bind(store, type, repos + ".$" + NEW_IDS.incrementAndGet(), name);
        obj.newObject = true;
        return obj;
    }

    private static MdObjectImpl instantiate(String type) {
        try {
            return (MdObjectImpl) Class.forName("com.ralnoro.metadata.impl." + type + "Impl").getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException | ClassCastException e) {
            return new RootImpl(); // a type the model has no interface for
        }
    }

    /**
     * Fills an object from an object element of a metadata-server reply: obj, or the object of
     * the element's Id in store. Held attributes and lists already read are kept unless replace;
     * objects named in the reply are bound in the same store. allAttributes: the element holds
     * every simple attribute of the object.
     */
    public static MdObjectImpl populate(MdObjectStore store, Element e, MdObjectImpl obj, boolean allAttributes, boolean replace) {
        if (obj == null)
            obj = bind(store, e.getTagName(), e.getAttribute("Id"), null);
        NamedNodeMap attrs = e.getAttributes();
        for (int i = 0; i < attrs.getLength(); i++) {
            String name = attrs.item(i).getNodeName();
            if (!name.equalsIgnoreCase("Id") && (replace || !obj.attributes.containsKey(name)))
                obj.attributes.put(name, attrs.item(i).getNodeValue());
        }
        obj.attributesLoaded |= allAttributes;
        for (Node a = e.getFirstChild(); a != null; a = a.getNextSibling()) {
            if (!(a instanceof Element))
                continue;
            List<CMetadata> members = new ArrayList<>();
            for (Node o = a.getFirstChild(); o != null; o = o.getNextSibling())
                if (o instanceof Element)
                    members.add(populate(obj.getObjectStore(), (Element) o, null, false, replace));
            String name = a.getNodeName();
            AssociationList held = obj.associations.get(name);
            if (held == null)
                obj.associations.put(name, held = new AssociationList(name));
            else if (held.getState() != 0 && !replace)
                continue;
            held.clear();
            held.addAll(members);
            held.setState(1);
            for (CMetadata member : members)
                linkBack(obj, name, (MdObjectImpl) member);
        }
        return obj;
    }

    /** Adds obj to the inverse list of member, while member has not read that list. */
    private static void linkBack(MdObjectImpl obj, String name, MdObjectImpl member) {
        for (String[] inv : INVERSES)
            for (int end = 0; end < 4; end += 2)
                if (inv[end + 1].equals(name) && isa(obj, inv[end]) && isa(member, inv[2 - end])) {
                    AssociationList back = member.associations.computeIfAbsent(inv[3 - end], AssociationList::new);
                    if (back.getState() == 0 && !back.contains(obj))
                        back.add(obj);
                }
    }

    private static boolean isa(CMetadata obj, String type) {
        Class<?> c = metadataInterface(type);
        return c != null && c.isInstance(obj);
    }

    /**
     * True when type is baseType or one of its subtypes, by the interfaces of com.ralnoro.metadata
     * (a type without one is a direct subtype of Root); the metadata server answers by it too.
     */
    public static boolean isa(String type, String baseType) {
        Class<?> superType = metadataInterface(baseType), subType = metadataInterface(type);
        return type.equals(baseType) || (superType != null && superType.isAssignableFrom(subType == null ? Root.class : subType));
    }

    private static Class<?> metadataInterface(String type) {
        try {
            Class<?> c = Class.forName("com.ralnoro.metadata." + type);
            return CMetadata.class.isAssignableFrom(c) ? c : null;
        } catch (ClassNotFoundException e) {
            return null;
        }
    }

    /** Reads every attribute and association of the object from the server, once. */
    private void loadAll() throws MdException {
        if (!allLoaded && goesToServer())
            MetadataUtil.getMetadataAllDepths(this, null, null, "", 1 | 8);
        allLoaded = true;
    }

    /**
     * A copy of original as a new object in store, with its attributes and associations; the
     * objects it owns (columns, indexes, keys, property sets and properties) are copied too, and links among the copied
     * objects point at the copies (a copied index holds the copied columns).
     */
    public static MdObjectImpl copy(MdObjectStore store, MdObjectImpl original) throws MdException {
        Map<MdObjectImpl, MdObjectImpl> copies = new IdentityHashMap<>();
        copyShell(store, original, copies);
        for (Map.Entry<MdObjectImpl, MdObjectImpl> entry : copies.entrySet()) {
            MdObjectImpl from = entry.getKey(), to = entry.getValue();
            to.attributes.putAll(from.attributes);
            for (Map.Entry<String, AssociationList> list : from.associations.entrySet()) {
                AssociationList copied = new AssociationList(list.getKey());
                for (Object member : list.getValue())
                    copied.add(copies.containsKey(member) ? copies.get(member) : member);
                to.setAssociation(list.getKey(), copied);
            }
        }
        return copies.get(original);
    }

    private static void copyShell(MdObjectStore store, MdObjectImpl obj, Map<MdObjectImpl, MdObjectImpl> copies) throws MdException {
        obj.loadAll();
        copies.put(obj, create(store, obj.type, null, obj.getRepositoryID()));
        for (String owned : OWNED) {
            AssociationList list = obj.associations.get(owned);
            if (list != null)
                for (Object member : list)
                    if (member instanceof MdObjectImpl && !copies.containsKey(member))
                        copyShell(store, (MdObjectImpl) member, copies);
        }
    }
}
