package com.ralnoro.workspace;

import com.ralnoro.meta.SASOMI.IOMI;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.omg.CORBA.StringHolder;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * A metadata repository as the metadata server lists it (GetRepositories): its FQID (e.g.
 * "A0000001.A5TEST01", whose last part is the repository id that the ids of its objects begin
 * with), name and type ("PROJECT" for a repository that holds checked-out copies; "" when the
 * server names none).
 */
public class Repository {
    private final String fqid;
    private final String name;
    private final String repositoryType;

    private Repository(String fqid, String name, String repositoryType) {
        this.fqid = fqid;
        this.name = name;
        this.repositoryType = repositoryType;
    }

    /** All repositories on the server; IllegalStateException with the server's text when the call fails. */
    public static Repository[] getRepositories(IOMI connection) {
        StringHolder reply = new StringHolder();
        int rc = connection.GetRepositories(reply, 0, "");
        if (rc != 0)
            throw new IllegalStateException("GetRepositories failed (" + rc + "): " + reply.value);
        List<Repository> result = new ArrayList<>();
        try {
            NodeList nodes = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                    .parse(new InputSource(new StringReader(reply.value))).getElementsByTagName("Repository");
            for (int i = 0; i < nodes.getLength(); i++) {
                Element e = (Element) nodes.item(i);
                result.add(new Repository(e.getAttribute("Id"), e.getAttribute("Name"), e.getAttribute("RepositoryType")));
            }
        } catch (Exception e) {
            throw new IllegalStateException("Unreadable GetRepositories reply: " + reply.value, e);
        }
        return result.toArray(new Repository[0]);
    }

    /** True when the object with that repository id (the first part of its FQID) lives here. */
    public boolean holds(String repositoryID) {
        return repositoryID != null && (fqid.equals(repositoryID) || fqid.endsWith("." + repositoryID));
    }

    public String getRepositoryType() {
        return repositoryType;
    }

    public String getFQID() {
        return fqid;
    }

    public String getName() {
        return name;
    }
}
