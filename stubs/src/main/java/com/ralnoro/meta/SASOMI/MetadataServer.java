package com.ralnoro.meta.SASOMI;

import static com.ralnoro.metadata.impl.MdObjectImpl.isa;

import com.ralnoro.metadata.MetadataUtil;
import com.ralnoro.metadata.impl.MdObjectImpl;
import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

import javax.xml.parsers.DocumentBuilderFactory;

import org.omg.CORBA.StringHolder;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * STAND-IN for the metadata server: an in-memory server that loads one repository XML file and
 * answers the {@link IOMI} calls from the objects stored in it (nothing is ever written back).
 *
 * <h3>Repository file</h3>
 * The root element {@code <Repository Id="A0000001.A5TEST01" Name=".." Desc="..">} holds every
 * object as a child element named by its metadata type, with {@code Id="A5TEST01.xxxxxxxx"}
 * (the part before the dot is the repository), {@code Name} and its other attributes (named as
 * the interface getters without "get": SASTableName, Libref, IsActive, TransformRole, ...). An
 * association is a child element named by the association (the getter name without "get":
 * Steps, Transformations, Columns, TablePackage, Properties, ...) holding references
 * {@code <Column ObjRef="A5TEST01.c1"/>}; an object may also be written inline there (an element
 * with Id instead of ObjRef). State each link once: the server answers the inverse side too (see
 * {@link MdObjectImpl#INVERSES}); a link stated on both sides is not doubled. Example:
 * <pre>
 * &lt;Repository Id="A0000001.A5TEST01" Name="Test"&gt;
 *   &lt;SASLibrary Id="A5TEST01.lib1" Name="Lib" Libref="mylib" Engine="BASE"/&gt;
 *   &lt;PhysicalTable Id="A5TEST01.t1" Name="Cust" SASTableName="CUST"&gt;
 *     &lt;TablePackage&gt;&lt;SASLibrary ObjRef="A5TEST01.lib1"/&gt;&lt;/TablePackage&gt;
 *     &lt;Columns&gt;&lt;Column Id="A5TEST01.c1" Name="id" SASColumnName="id" SASColumnType="N"/&gt;&lt;/Columns&gt;
 *   &lt;/PhysicalTable&gt;
 * &lt;/Repository&gt;
 * </pre>
 * Here the library's {@code Tables} and the column's {@code Table} are answered as well. Integer
 * attributes read as 0 when unset: write {@code IsActive="1"} on active jobs, flows, steps and maps.
 * A line break inside an attribute value (e.g. a multi-line StoredText) is written {@code &amp;#10;}.
 *
 * <h3>Calls</h3>
 * GetMetadata takes {@code <Type Id="..." Attr=""><Assoc/></Type>} and answers the object with
 * the attributes asked for (all simple ones with flag 8), the associations asked for (all with
 * flag 1; for that object only), each associated object with Id and Name, and, with flag 4, the attributes and
 * associations that the {@code <TEMPLATES>} in options name for each object's type (with flag 16
 * also for its supertypes), at all depths; an object already expanded in a reply is repeated
 * with Id and Name only. GetMetadataObjects lists the objects of a type (flag 16: and subtypes),
 * filtered by {@code <XMLSELECT Search="..."/>} (flag 128), each expanded per templates with
 * flag 256. Search forms: {@code Type[@Attr='v']...} and {@code Type[Assoc/Type[...]]}, nested;
 * attribute names and values are compared ignoring case.
 */
public class MetadataServer implements IOMI {

    private static final class Obj {
        final String type, id;
        final Map<String, String> attrs = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
        final Map<String, List<Obj>> assocs = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
        Obj(String type, String id) { this.type = type; this.id = id; }
        List<Obj> list(String name) { return assocs.computeIfAbsent(name, k -> new ArrayList<>()); }
    }

    private final String reposId, reposName, reposDesc;
    private final Map<String, Obj> objects = new LinkedHashMap<>();
    private final List<String[]> pending = new ArrayList<>();

    /** Loads the repository file; IllegalArgumentException when it is unreadable or inconsistent. */
    public MetadataServer(File repository) {
        try {
            Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(repository).getDocumentElement();
            reposId = root.getAttribute("Id");
            reposName = root.getAttribute("Name");
            reposDesc = root.getAttribute("Desc");
            Obj repos = new Obj("Repository", reposId); // answers GetMetadata for the repository itself
            repos.attrs.put("Name", reposName);
            repos.attrs.put("Desc", reposDesc);
            objects.put(reposId, repos);
            for (Element e : children(root))
                define(e);
        } catch (Exception e) {
            throw new IllegalArgumentException("Cannot load metadata repository " + repository + ": " + e.getMessage(), e);
        }
        List<Obj[]> links = new ArrayList<>();
        for (String[] p : pending) {
            Obj a = objects.get(p[0]), b = objects.get(p[2]);
            if (b == null)
                throw new IllegalArgumentException("Unknown ObjRef " + p[2] + " in " + p[1] + " of " + p[0] + " (" + repository + ")");
            if (!a.list(p[1]).contains(b))
                a.list(p[1]).add(b);
            links.add(new Obj[] {a, b});
        }
        for (int i = 0; i < links.size(); i++) {
            Obj a = links.get(i)[0], b = links.get(i)[1];
            String name = pending.get(i)[1];
            for (String[] inv : MdObjectImpl.INVERSES) {
                if (inv[1].equals(name) && isa(a.type, inv[0]) && isa(b.type, inv[2]))
                    addOnce(b.list(inv[3]), a);
                if (inv[3].equals(name) && isa(a.type, inv[2]) && isa(b.type, inv[0]))
                    addOnce(b.list(inv[1]), a);
            }
        }
    }

    private Obj define(Element e) {
        String id = e.getAttribute("Id");
        if (id.length() == 0 || objects.containsKey(id))
            throw new IllegalArgumentException((id.length() == 0 ? "Missing Id" : "Duplicate Id " + id) + " on <" + e.getTagName() + ">");
        Obj o = new Obj(e.getTagName(), id);
        objects.put(id, o);
        NamedNodeMap attrs = e.getAttributes();
        for (int i = 0; i < attrs.getLength(); i++)
            if (!attrs.item(i).getNodeName().equals("Id"))
                o.attrs.put(attrs.item(i).getNodeName(), attrs.item(i).getNodeValue());
        for (Element assoc : children(e)) {
            o.list(assoc.getTagName());
            for (Element ref : children(assoc)) {
                String target = ref.hasAttribute("ObjRef") ? ref.getAttribute("ObjRef") : define(ref).id;
                pending.add(new String[] {id, assoc.getTagName(), target});
            }
        }
        return o;
    }

    private static void addOnce(List<Obj> list, Obj o) {
        if (!list.contains(o))
            list.add(o);
    }

    public int GetMetadata(String inMetadata, StringHolder outMetadata, String ns, int flags, String options) {
        try {
            Element req = parse(inMetadata);
            String id = attr(req, "Id");
            Obj o = objects.get(id);
            if (o == null || !isa(o.type, req.getTagName())) {
                outMetadata.value = "GetMetadata: no " + req.getTagName() + " object with Id \"" + id + "\" in repository " + reposName;
                return 1;
            }
            Set<String> attrs = new LinkedHashSet<>();
            NamedNodeMap nm = req.getAttributes();
            for (int i = 0; i < nm.getLength(); i++)
                attrs.add(nm.item(i).getNodeName());
            List<String> assocs = new ArrayList<>();
            for (Element a : children(req))
                assocs.add(a.getTagName());
            StringBuilder sb = new StringBuilder();
            emit(sb, o, attrs, assocs, new Reply(flags, parse("<Options>" + (options == null ? "" : options) + "</Options>")));
            outMetadata.value = sb.toString();
            return 0;
        } catch (Exception e) {
            outMetadata.value = "GetMetadata: " + e;
            return 2;
        }
    }

    public int GetMetadataObjects(String reposid, String type, StringHolder objectsOut, String ns, int flags, String options) {
        try {
            if (!reposId.equals(reposid) && !reposId.endsWith("." + reposid)) {
                objectsOut.value = "GetMetadataObjects: unknown repository " + reposid;
                return 1;
            }
            Element opts = parse("<Options>" + (options == null ? "" : options) + "</Options>");
            Object[] search = null;
            for (Element e : children(opts))
                if ((flags & 128) != 0 && e.getTagName().equalsIgnoreCase("XMLSELECT"))
                    search = parsePath(attr(e, "Search"), new int[1]);
            StringBuilder sb = new StringBuilder("<Objects>");
            for (Obj o : objects.values()) {
                boolean typeOk = o.type.equals(type) || ((flags & 16) != 0 && isa(o.type, type));
                if (!typeOk || (search != null && !matches(search, o)))
                    continue;
                if ((flags & 256) != 0)
                    emit(sb, o, Collections.emptySet(), Collections.emptyList(), new Reply(flags, opts));
                else
                    sb.append('<').append(o.type).append(" Id=\"").append(esc(o.id)).append("\" Name=\"")
                      .append(esc(o.attrs.getOrDefault("Name", ""))).append("\"/>");
            }
            objectsOut.value = sb.append("</Objects>").toString();
            return 0;
        } catch (Exception e) {
            objectsOut.value = "GetMetadataObjects: " + e;
            return 2;
        }
    }

    public int GetRepositories(StringHolder repositories, int flags, String options) {
        repositories.value = "<Repositories><Repository Id=\"" + esc(reposId) + "\" Name=\"" + esc(reposName)
            + "\" Desc=\"" + esc(reposDesc) + "\"/></Repositories>";
        return 0;
    }

    /** One reply: its flags, the templates by type and the objects already expanded. */
    private static final class Reply {
        final int flags;
        final Map<String, List<Element>> templates = new LinkedHashMap<>();
        final Set<String> expanded = new HashSet<>();
        Reply(int flags, Element options) {
            this.flags = flags;
            for (Element e : children(options))
                if ((flags & 4) != 0 && e.getTagName().equalsIgnoreCase("TEMPLATES"))
                    for (Element t : children(e))
                        templates.computeIfAbsent(t.getTagName(), k -> new ArrayList<>()).add(t);
        }
    }

    private void emit(StringBuilder sb, Obj o, Collection<String> attrs, Collection<String> assocs, Reply r) {
        Set<String> names = new TreeSet<>(String.CASE_INSENSITIVE_ORDER), as = new TreeSet<>(String.CASE_INSENSITIVE_ORDER);
        names.add("Name");
        if (r.expanded.add(o.id)) {
            names.addAll(attrs);
            as.addAll(assocs);
            for (Map.Entry<String, List<Element>> t : r.templates.entrySet())
                if (o.type.equals(t.getKey()) || ((r.flags & 16) != 0 && isa(o.type, t.getKey())))
                    for (Element template : t.getValue())
                        addTemplate(template, names, as);
            if ((r.flags & 8) != 0)
                names.addAll(o.attrs.keySet());
            if ((r.flags & 1) != 0 && r.expanded.size() == 1) // the object asked for
                as.addAll(o.assocs.keySet());
        }
        sb.append('<').append(o.type).append(" Id=\"").append(esc(o.id)).append('"');
        for (String n : names)
            if (!n.equalsIgnoreCase("Id") && (o.attrs.containsKey(n) || !n.equals("Name")))
                sb.append(' ').append(n).append("=\"").append(esc(o.attrs.getOrDefault(n, ""))).append('"');
        if (as.isEmpty()) {
            sb.append("/>");
            return;
        }
        sb.append('>');
        for (String a : as) {
            sb.append('<').append(a).append('>');
            for (Obj target : o.assocs.getOrDefault(a, Collections.emptyList()))
                emit(sb, target, Collections.emptySet(), Collections.emptyList(), r);
            sb.append("</").append(a).append('>');
        }
        sb.append("</").append(o.type).append('>');
    }

    private static void addTemplate(Element t, Set<String> names, Set<String> assocs) {
        NamedNodeMap nm = t.getAttributes();
        for (int i = 0; i < nm.getLength(); i++)
            names.add(nm.item(i).getNodeName());
        for (Element a : children(t))
            assocs.add(a.getTagName());
    }

    /** Parses Type[cond]...: returns {type, List of {attr, value} or {assoc, subpath}}. */
    private static Object[] parsePath(String s, int[] pos) {
        int start = pos[0];
        while (pos[0] < s.length() && "[]/".indexOf(s.charAt(pos[0])) < 0)
            pos[0]++;
        String type = s.substring(start, pos[0]).trim();
        List<Object[]> conds = new ArrayList<>();
        while (skip(s, pos) < s.length() && s.charAt(pos[0]) == '[') {
            pos[0]++;
            if (s.charAt(skip(s, pos)) == '@') {
                int eq = s.indexOf('=', pos[0]);
                String attr = s.substring(pos[0] + 1, eq).trim();
                pos[0] = eq + 1;
                char q = s.charAt(skip(s, pos));
                int end = pos[0] + 1;
                while (!(s.charAt(end) == q && s.substring(end + 1).trim().startsWith("]")))
                    end++;
                conds.add(new Object[] {"@" + attr, s.substring(pos[0] + 1, end)});
                pos[0] = s.indexOf(']', end) + 1;
            } else {
                int slash = s.indexOf('/', pos[0]);
                String assoc = s.substring(pos[0], slash).trim();
                pos[0] = slash + 1;
                conds.add(new Object[] {assoc, parsePath(s, pos)});
                if (s.charAt(skip(s, pos)) != ']')
                    throw new IllegalArgumentException("']' expected at " + pos[0] + " in search " + s);
                pos[0]++;
            }
        }
        return new Object[] {type, conds};
    }

    private static int skip(String s, int[] pos) {
        while (pos[0] < s.length() && Character.isWhitespace(s.charAt(pos[0])))
            pos[0]++;
        return pos[0];
    }

    private boolean matches(Object[] path, Obj o) {
        if (!isa(o.type, (String) path[0]))
            return false;
        for (Object[] c : (List<Object[]>) path[1]) {
            String key = (String) c[0];
            if (key.startsWith("@")) {
                if (!o.attrs.getOrDefault(key.substring(1), "").equalsIgnoreCase((String) c[1]))
                    return false;
            } else if (o.assocs.getOrDefault(key, Collections.emptyList()).stream().noneMatch(t -> matches((Object[]) c[1], t))) {
                return false;
            }
        }
        return true;
    }

    private static Element parse(String xml) throws Exception {
        return MetadataUtil.parseXML(xml).getDocumentElement();
    }

    private static List<Element> children(Element e) {
        List<Element> l = new ArrayList<>();
        for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling())
            if (n instanceof Element)
                l.add((Element) n);
        return l;
    }

    private static String attr(Element e, String name) {
        NamedNodeMap nm = e.getAttributes();
        for (int i = 0; i < nm.getLength(); i++)
            if (nm.item(i).getNodeName().equalsIgnoreCase(name))
                return nm.item(i).getNodeValue();
        return "";
    }

    static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;")
                .replace("\n", "&#10;").replace("\r", "&#13;").replace("\t", "&#9;");
    }
}
