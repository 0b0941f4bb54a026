package com.ralnoro.wadmin.transforms.loader;

import com.ralnoro.codegen.ClassifierMapUtilityInterface;
import com.ralnoro.codegen.CodegenRequest;
import com.ralnoro.metadata.ClassifierMap;
import com.ralnoro.metadata.MdException;
import com.ralnoro.wadmin.plugins.TransformLoaderInterface;

/**
 * Transform plug-in of the model-driven table loader.
 * A step's CLASS property names it; it generates the code through com.ralnoro.codegen.TableLoader.codegen.
 */
public class TableLoader implements ClassifierMapUtilityInterface, TransformLoaderInterface {

    public String getName() {
        return "Table Loader";
    }

    public void executeUtility(CodegenRequest request, ClassifierMap map) throws MdException {
        com.ralnoro.codegen.TableLoader.codegen(request, map);
    }
}
