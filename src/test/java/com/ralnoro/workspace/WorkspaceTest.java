package com.ralnoro.workspace;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class WorkspaceTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private File settings(String name, String reposId, String extra) throws Exception {
        File dir = tmp.newFolder(name);
        Files.write(new File(dir, "repo.xml").toPath(), ("<Repository Id=\"A0000001." + reposId + "\" Name=\"" + name + "\"/>")
                .getBytes(StandardCharsets.UTF_8));
        File file = new File(dir, "settings.properties");
        Files.write(file.toPath(), ("Metadata.Repository=repo.xml\n" + extra).getBytes(StandardCharsets.UTF_8));
        return file;
    }

    /** Settings and the default repository follow the settings file that ralnoro.settings names. */
    @Test
    public void settingsAndRepositoryFollowTheNamedFile() throws Exception {
        File first = settings("First", "A5FIRST1", "Workspace.GenerateJCL = yes\n");
        File second = settings("Second", "A5SECND2", "");
        String before = System.getProperty(PropertyFile.SETTINGS_PROPERTY);
        try {
            Workspace ws = Workspace.getWorkspace();
            System.setProperty(PropertyFile.SETTINGS_PROPERTY, first.getPath());
            assertTrue(ws.getAppDefaultsFile().getPropertyBoolean("Workspace.GenerateJCL", false));
            assertEquals("A0000001.A5FIRST1", ws.getDefaultRepository().getFQID());
            System.setProperty(PropertyFile.SETTINGS_PROPERTY, second.getPath());
            assertFalse(ws.getAppDefaultsFile().getPropertyBoolean("Workspace.GenerateJCL", false));
            assertEquals("N", ws.getAppDefaultsFile().getPropertyString("913Behavior", "N"));
            assertEquals("A0000001.A5SECND2", ws.getDefaultRepository().getFQID());
            assertEquals("Second", ws.getDefaultRepository().getName());
        } finally {
            if (before == null)
                System.clearProperty(PropertyFile.SETTINGS_PROPERTY);
            else
                System.setProperty(PropertyFile.SETTINGS_PROPERTY, before);
        }
    }
}
