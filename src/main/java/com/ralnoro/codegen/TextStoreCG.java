package com.ralnoro.codegen;

import com.ralnoro.metadata.FeatureMap;
import com.ralnoro.metadata.TextStore;
import com.ralnoro.workspace.ExpressionParser;

/**
 * Generator of a TextStore: user-written SAS code, or the tokenized expression of a derived
 * column mapping.
 */
public class TextStoreCG extends CodeGenRoot {

    /**
     * Writes the stored SAS code as it stands (genUWC puts the comments around it), ending with a
     * newline. Like FileCG, it is not guarded by the context list: the same code may be used by
     * several steps.
     */
    public void codeGen(CodegenRequest request) {
        String text = storedText((TextStore) getMetadataClass());
        if (text.length() == 0)
            return;
        request.addSourceCode(text);
        if (!text.endsWith("\n"))
            request.addSourceCode("\n");
    }

    /**
     * The feature map's expression with its column tokens replaced by column names (name
     * literals when case-sensitive or special-character names are in effect).
     */
    public String makeExpression(CodegenRequest request, FeatureMap map) {
        String stored = storedText((TextStore) getMetadataClass());
        String expression = ExpressionParser.detokenizeString(stored, map, request.getQuoting());
        return expression == null ? "" : expression;
    }

    private static String storedText(TextStore store) {
        String text = store.getStoredText();
        return text == null ? "" : text;
    }
}
