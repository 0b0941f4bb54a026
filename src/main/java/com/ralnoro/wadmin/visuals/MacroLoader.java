package com.ralnoro.wadmin.visuals;

import com.ralnoro.codegen.ClassifierMapUtilityInterface;
import com.ralnoro.codegen.CodegenException;
import com.ralnoro.codegen.CodegenRequest;
import com.ralnoro.codegen.CodegenUtilityInterface;
import com.ralnoro.codegen.Macro2;
import com.ralnoro.metadata.AssociationList;
import com.ralnoro.metadata.ClassifierMap;
import com.ralnoro.metadata.MdException;
import com.ralnoro.metadata.MdObjectFactory;
import com.ralnoro.metadata.MdObjectStore;
import com.ralnoro.metadata.MetadataUtil;
import com.ralnoro.metadata.Prototype;
import com.ralnoro.metadata.TextStore;
import com.ralnoro.metadata.impl.MdObjectImpl;
import com.ralnoro.workspace.WAdminResource;
import com.ralnoro.workspace.Workspace;

import java.util.List;

/**
 * Source of the generators of generated (macro) transforms. Such a transform has no class of
 * its own: its step's CLASS property (role ESMACRO) names it, and its definition is a Prototype
 * on the metadata server whose Properties hold a CLASS property with that name as DefaultValue.
 * The Prototype's SourceCode (a TextStore) holds the transform's SAS code; its property sets
 * hold its parameters (the "Parameters" set's entity container, see MdOMAEntityUtility); its
 * PrototypeProperties are its INPUT / OUTPUT ports (AssociationProperty: MetadataType,
 * PartnerName "VAR:label", the port's table in UsingPrototype), read by Macro2. The step uses
 * the Prototype (UsingPrototype).
 */
public class MacroLoader implements CodegenUtilityInterface {
    private static WAdminResource bundle = WAdminResource.getBundle(CodegenRequest.class);

    /** The generator of the transform of that class name; null when no Prototype defines it. */
    public ClassifierMapUtilityInterface getCodegenTransform(String pluginClassName) throws MdException {
        MdObjectStore store = MdObjectFactory.createObjectStore(null, "MacroLoader");
        try {
            return findPrototype(store, pluginClassName) == null ? null : new MacroTransform(pluginClassName);
        } finally {
            store.dispose();
        }
    }

    /** The Prototype whose CLASS property names the transform, read into store; null when none. */
    static Prototype findPrototype(MdObjectStore store, String className) throws MdException {
        String select = "<XMLSelect search=\"Prototype[Properties/Property[@PropertyName='CLASS'][@DefaultValue='"
                + MetadataUtil.cleanStringForXML(className) + "']]\"/><Templates><Prototype Name=\"\"></Prototype></Templates>";
        boolean prevSetting = store.getIsGoToServerForMetadata();
        store.setIsGotToServerForMetadata(true);
        List found;
        try {
            found = MetadataUtil.getMetadataObjectsSubset(store, Workspace.getWorkspace().getDefaultRepository().getFQID(),
                    "Prototype", 8580, select);
        } finally {
            store.setIsGotToServerForMetadata(prevSetting);
        }
        return found.isEmpty() ? null : (Prototype) found.get(0);
    }

    /** Generator of one generated transform: Macro2 with the transform's SAS code. */
    public static class MacroTransform implements ClassifierMapUtilityInterface {
        private final String m_className;

        public MacroTransform(String className) {
            m_className = className;
        }

        /** The transform's Prototype, read into store (Macro2 reads the parameters from it). */
        public Prototype getPrototype(MdObjectStore store) throws MdException {
            return findPrototype(store, m_className);
        }

        public void executeUtility(CodegenRequest request, ClassifierMap map) throws MdException {
            Prototype prototype = getPrototype(map.getObjectStore());
            AssociationList code = prototype == null ? new AssociationList("SourceCode")
                    : ((MdObjectImpl) prototype).getAssociation("SourceCode", true);
            if (code.isEmpty() || !(code.get(0) instanceof TextStore))
                throw new CodegenException(bundle.getString("PROCESS.NoSourceCode.msg.txt"));
            Macro2.executeUtility(request, map, new StringBuffer(((TextStore) code.get(0)).getStoredText()));
        }
    }
}
