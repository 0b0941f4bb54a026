package com.ralnoro.codegen;

import com.ralnoro.metadata.AssociationList;
import com.ralnoro.metadata.MdException;
import com.ralnoro.metadata.TextStore;
import com.ralnoro.metadata.impl.MdObjectImpl;

/**
 * Generator of a RowSelector. The selector's condition is stored like the other code of a
 * transformation: a TextStore in its SourceCode association, whose StoredText is a bare SAS
 * condition (e.g. "amount > 100 and region = 'N'"), without where or if.
 */
public class RowSelectorCG extends CodeGenRoot {

    /** The selector's condition, trimmed; "" when it has none. */
    public String getExpression(CodegenRequest request) throws MdException {
        AssociationList code = ((MdObjectImpl) getMetadataClass()).getAssociation("SourceCode", true);
        if (code.isEmpty() || !(code.get(0) instanceof TextStore))
            return "";
        String condition = ((TextStore) code.get(0)).getStoredText();
        return condition == null ? "" : condition.trim();
    }
}
