package com.ralnoro.workspace;

import com.ralnoro.metadata.FeatureMap;

/**
 * Expression tokens.
 */
public class ExpressionParser {
    public static String detokenizeString(String expression, FeatureMap map, boolean specialVarnames) {
        throw new UnsupportedOperationException("TODO");
    }
}
