package com.ralnoro.workspace;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.ralnoro.metadata.AssociationList;
import com.ralnoro.metadata.CMetadata;
import com.ralnoro.metadata.Column;
import com.ralnoro.metadata.FeatureMap;
import com.ralnoro.metadata.impl.MdObjectImpl;

/**
 * Expression tokens.
 * <p>
 * Metadata shape: a derived column mapping (FeatureMap) keeps its expression in the StoredText
 * of its SourceCode TextStore, where each source column stands as a token. The map's
 * "SubstitutionVariables" association holds one Variable per token: its Name is the token text
 * as written in the expression (e.g. "#c1#") and its "AssociatedObject" is the Column.
 */
public class ExpressionParser {
    private static final String SUBSTITUTION_VARIABLES = "SubstitutionVariables";
    private static final String ASSOCIATED_OBJECT = "AssociatedObject";

    /**
     * The expression with every token replaced by its column's SAS name (a name literal when
     * specialVarnames); text that is no token stays as it is. Longer tokens win over shorter
     * ones they begin with, and replaced names are not searched again.
     */
    public static String detokenizeString(String expression, FeatureMap map, boolean specialVarnames) {
        if (expression == null || map == null)
            return expression;
        Map<String, String> names = new HashMap<>();
        AssociationList variables = ((MdObjectImpl) map).getAssociation(SUBSTITUTION_VARIABLES);
        for (int i = 0; i < variables.size(); i++) {
            MdObjectImpl variable = (MdObjectImpl) variables.get(i);
            CMetadata column = variable.getSingle(ASSOCIATED_OBJECT);
            String token = variable.getName();
            if (token != null && token.length() > 0 && column instanceof Column) {
                String name = ((Column) column).getSASColumnName();
                names.put(token, specialVarnames ? DBMSNamesUtil.getQuotedString(name, false) : name);
            }
        }
        if (names.isEmpty())
            return expression;
        List<String> tokens = new ArrayList<>(names.keySet());
        tokens.sort((a, b) -> b.length() - a.length());
        StringBuilder pattern = new StringBuilder();
        for (String token : tokens)
            pattern.append(pattern.length() > 0 ? "|" : "").append(Pattern.quote(token));
        Matcher m = Pattern.compile(pattern.toString()).matcher(expression);
        StringBuffer result = new StringBuffer();
        while (m.find())
            m.appendReplacement(result, Matcher.quoteReplacement(names.get(m.group())));
        m.appendTail(result);
        return result.toString();
    }
}
