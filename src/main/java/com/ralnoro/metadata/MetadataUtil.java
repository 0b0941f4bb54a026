package com.ralnoro.metadata;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.omg.CORBA.StringHolder;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.ErrorHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXParseException;

import com.ralnoro.metadata.impl.MdObjectImpl;

/**
 * Metadata server queries (through MetadataWorkspace's CMR handle); the objects of each reply
 * are filled into the store of the object asked for (see MdObjectImpl.populate).
 */
public class MetadataUtil {
    public static Document parseXML(String xml) throws MdException {
        if (xml == null)
            throw new MdException("No XML to parse");
        try {
            DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
            builder.setErrorHandler(new ErrorHandler() { // no "[Fatal Error]" lines on stderr
                public void warning(SAXParseException e) { }
                public void error(SAXParseException e) throws SAXParseException { throw e; }
                public void fatalError(SAXParseException e) throws SAXParseException { throw e; }
            });
            return builder.parse(new InputSource(new StringReader(xml)));
        } catch (Exception e) {
            throw new MdException("Cannot parse " + xml + ": " + e.getMessage());
        }
    }
    /**
     * Reads obj from the server with the attributes and associations named, plus (flag 4) what
     * templates names for each object type at all depths; objects read are filled in obj's store.
     * A new object is not on the server and is returned as it is.
     */
    public static CMetadata getMetadataAllDepths(CMetadata obj, List attributeNames, List associationNames, String templates, int flags) throws MdException {
        return getMetadataAllDepths(obj, attributeNames, associationNames, templates, flags, false);
    }
    /** Same; with replace, what the server answers replaces the attributes and lists held. */
    public static CMetadata getMetadataAllDepths(CMetadata obj, List attributeNames, List associationNames, String templates, int flags, boolean replace) throws MdException {
        if (obj.isNewObject())
            return obj;
        StringBuilder request = new StringBuilder("<").append(obj.getCMetadataType()).append(" Id=\"")
            .append(cleanStringForXML(obj.getFQID())).append('"');
        if (attributeNames != null)
            for (Object name : attributeNames)
                request.append(' ').append(name).append("=\"\"");
        request.append('>');
        if (associationNames != null)
            for (Object name : associationNames)
                request.append('<').append(name).append("/>");
        request.append("</").append(obj.getCMetadataType()).append('>');
        StringHolder reply = new StringHolder();
        int rc = MetadataWorkspace.getWorkspace().getCMRHandle().GetMetadata(request.toString(), reply, "SAS", flags, templates == null ? "" : templates);
        if (rc != 0)
            throw new MdException(reply.value);
        Element e = parseXML(reply.value).getDocumentElement();
        MdObjectImpl.populate(obj.getObjectStore(), e, (MdObjectImpl) obj, (flags & 8) != 0, replace);
        return obj;
    }
    /**
     * The objects of type (flag 16: and subtypes) in the repository that match the XMLSELECT
     * search in xmlSelectAndTemplates (flag 128), read per its templates (flag 256) into store;
     * an empty list when none. The query always goes to the server.
     */
    public static List getMetadataObjectsSubset(MdObjectStore store, String repositoryFQID, String type, int flags, String xmlSelectAndTemplates) throws MdException {
        StringHolder reply = new StringHolder();
        int rc = MetadataWorkspace.getWorkspace().getCMRHandle().GetMetadataObjects(repositoryFQID, type, reply, "SAS", flags, xmlSelectAndTemplates);
        if (rc != 0)
            throw new MdException(reply.value);
        List result = new ArrayList();
        for (Node n = parseXML(reply.value).getDocumentElement().getFirstChild(); n != null; n = n.getNextSibling())
            if (n instanceof Element)
                result.add(MdObjectImpl.populate(store, (Element) n, null, (flags & 264) == 264, false));
        return result;
    }
    /** Escapes a value for use inside an XML attribute (such as an XMLSelect search). */
    public static String cleanStringForXML(String value) {
        return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;").replace("'", "&apos;");
    }
}
