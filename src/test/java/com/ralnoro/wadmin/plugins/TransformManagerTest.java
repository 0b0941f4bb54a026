package com.ralnoro.wadmin.plugins;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.ralnoro.codegen.ClassifierMapUtilityInterface;
import com.ralnoro.wadmin.visuals.WAdminTreeObject;

import org.junit.Test;

public class TransformManagerTest {

    @Test
    public void loadsAPluginOnceAndNothingForOtherClasses() {
        TransformManager manager = WAdminTreeObject.getTreeObject().getTransformManager();

        TransformInterface loader = manager.getTransform("com.ralnoro.wadmin.transforms.loader.TableLoader");
        assertTrue(loader instanceof TransformLoaderInterface);
        assertTrue(loader instanceof ClassifierMapUtilityInterface);
        assertSame(loader, manager.getTransform("com.ralnoro.wadmin.transforms.loader.TableLoader"));

        assertNull(manager.getTransform("com.ralnoro.wadmin.visuals.NoSuchTransform"));
        assertNull(manager.getTransform("java.lang.String"));
    }
}
