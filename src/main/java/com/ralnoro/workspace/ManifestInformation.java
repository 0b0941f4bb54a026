package com.ralnoro.workspace;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * Product version of the running build: the Implementation-Title and Implementation-Version
 * entries of the jar manifest; when the jar has none, the artifact id and version that the build
 * writes into the jar (META-INF/maven/com.ralnoro/codegen/pom.properties). Run from a classes
 * folder there is neither, and the version is null.
 */
public class ManifestInformation {
    private final String title;
    private final String version;

    public ManifestInformation() {
        Package pkg = ManifestInformation.class.getPackage();
        String t = (pkg == null) ? null : pkg.getImplementationTitle();
        String v = (pkg == null) ? null : pkg.getImplementationVersion();
        if (v == null) {
            Properties pom = new Properties();
            try (InputStream in = ManifestInformation.class.getResourceAsStream("/META-INF/maven/com.ralnoro/codegen/pom.properties")) {
                if (in != null) {
                    pom.load(in);
                    t = pom.getProperty("artifactId");
                    v = pom.getProperty("version");
                }
            } catch (IOException e) {
                v = null;
            }
        }
        title = t;
        version = v;
    }

    /** "title version", the version alone when there is no title, or null when no version is known. */
    public String getLongVersion() {
        if (version == null)
            return null;
        return (title == null) ? version : title + " " + version;
    }
}
