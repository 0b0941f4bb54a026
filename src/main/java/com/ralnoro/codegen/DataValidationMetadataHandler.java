package com.ralnoro.codegen;

import com.ralnoro.metadata.AssociationList;
import com.ralnoro.metadata.ClassifierMap;
import com.ralnoro.metadata.Property;
import com.ralnoro.workspace.PropertyHandler;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads the validation rules of one kind ("Missing", "Invalid", "Custom" or "Duplicate") from a
 * data-validation ClassifierMap and gives them as rows (java.util.List) whose values sit at the
 * positions the get*Index() methods name; int[] results have [0] = FALSE branch, [1] = TRUE branch.
 * <p>
 * Metadata shape (read through {@link PropertyHandler}): the map's {@code PropertySets} hold one
 * {@code PropertySet} per kind, its {@code SetRole} (or {@code Name}) the kind. Each member of the
 * set's {@code Properties} is one rule, in generation order. A rule's fields are the rule
 * Property's own {@code Properties}, found by {@code PropertyName}: a text field holds its value in
 * {@code DefaultValue}; a column or table field holds the object in its {@code ValueObjects}.
 * <ul>
 * <li>Missing: Column, Action, Value (the replacement for "Change value to").</li>
 * <li>Invalid: Column, Action, Value, LookupTable, LookupColumn, BlanksAllowed (Yes / No).</li>
 * <li>Duplicate: Columns (the BY columns, in order), Action, CheckAgainst ("Source" or
 *     "Source and target").</li>
 * <li>Custom: the rule's {@code Name} is the rule name; Condition (a SAS expression), TrueAction,
 *     FalseAction, TrueException and FalseException (Yes / No), and any number of TrueAssignment
 *     and FalseAssignment properties, each with the fields Column, Type ("Expression" or
 *     "Translation"), Expression, LookupTable, FromColumn, ToColumn, SetValueTo (a SAS constant
 *     given to values not in the lookup; empty = they stay as they are) and Exception (Yes / No:
 *     report a value not in the lookup).</li>
 * </ul>
 * Action texts: "Report exception", "Change value to" (CHANGE), "Move row to error table" (MOVE),
 * "Move duplicate rows to error table" (MOVE: the first row of each group stays),
 * "Move all duplicate rows to error table" (MOVEALL), "Abort job" (ABORT); compared ignoring case.
 */
public class DataValidationMetadataHandler extends PropertyHandler {
    private static final String[][] ACTIONS = {
        {"Report exception", "REPORT"},
        {"Change value to", "CHANGE"},
        {"Move row to error table", "MOVE"},
        {"Move duplicate rows to error table", "MOVE"},
        {"Move all duplicate rows to error table", "MOVEALL"},
        {"Abort job", "ABORT"},
    };
    /** Stored CheckAgainst choice of a duplicate check against the source and the final target. */
    private static final String SOURCE_AND_TARGET = "Source and target";
    private static final String TRANSLATION = "Translation";

    private final List m_rows = new ArrayList();

    public DataValidationMetadataHandler(ClassifierMap map, String kind) {
        super(map, kind, false);
        AssociationList rules = getPropertyList();
        for (int i = 0; rules != null && i < rules.size(); i++) {
            Property rule = (Property) rules.get(i);
            Fields f = new Fields(rule);
            List row = new ArrayList();
            if (kind.equals("Custom")) {
                row.add(rule.getName());
                row.add(f.getSpecificOptionValue("Condition"));
                row.add(f.getSpecificOptionValue("FalseAction"));
                row.add(f.getSpecificOptionValue("TrueAction"));
                row.add(Boolean.valueOf(f.stringToBoolean(f.getSpecificOptionValue("FalseException"))));
                row.add(Boolean.valueOf(f.stringToBoolean(f.getSpecificOptionValue("TrueException"))));
                row.add(f.assignments("FalseAssignment"));
                row.add(f.assignments("TrueAssignment"));
            } else if (kind.equals("Duplicate")) {
                row.add(f.getPropertyMetadataObjects("Columns"));
                row.add(f.getSpecificOptionValue("Action"));
                row.add(f.getSpecificOptionValue("CheckAgainst"));
            } else {
                row.add(f.getPropertyMetadataObject("Column"));
                row.add(f.getSpecificOptionValue("Action"));
                row.add(f.getSpecificOptionValue("Value"));
                if (kind.equals("Invalid")) {
                    row.add(f.getPropertyMetadataObject("LookupTable"));
                    row.add(f.getPropertyMetadataObject("LookupColumn"));
                    row.add(f.getSpecificOptionValue("BlanksAllowed"));
                }
            }
            m_rows.add(row);
        }
    }

    /** The fields of one rule or assignment: the Properties of its Property. */
    private static class Fields extends PropertyHandler {
        Fields(Property owner) {
            super(owner, null, false);
            m_usePropertySet = false;
        }

        /** The entries of every field of that name, in order. */
        List assignments(String fieldName) {
            List entries = new ArrayList();
            AssociationList list = getPropertyList();
            for (int i = 0; list != null && i < list.size(); i++) {
                Property p = (Property) list.get(i);
                if (!fieldName.equalsIgnoreCase(propertyName(p)))
                    continue;
                Fields a = new Fields(p);
                String setValueTo = a.getSpecificOptionValue("SetValueTo").trim();
                List entry = new ArrayList();
                entry.add(a.getPropertyMetadataObject("Column"));
                entry.add(TRANSLATION.equalsIgnoreCase(a.getSpecificOptionValue("Type").trim()) ? TRANSLATION : "Expression");
                entry.add(a.getSpecificOptionValue("Expression"));
                entry.add(a.getPropertyMetadataObject("LookupTable"));
                entry.add(a.getPropertyMetadataObject("FromColumn"));
                entry.add(a.getPropertyMetadataObject("ToColumn"));
                entry.add(Boolean.valueOf(setValueTo.length() > 0));
                entry.add(setValueTo);
                entry.add(Boolean.valueOf(a.stringToBoolean(a.getSpecificOptionValue("Exception"))));
                entries.add(entry);
            }
            return entries;
        }
    }

    public List getMetadataValues() {
        return m_rows;
    }
    public int getActionIndex() {
        return 1;
    }
    /** The code of a stored action text; "NONE" for "" and for texts that are no action. */
    public String getMetaAction(String actionText) {
        String text = actionText == null ? "" : actionText.trim();
        for (int i = 0; i < ACTIONS.length; i++)
            if (ACTIONS[i][0].equalsIgnoreCase(text))
                return ACTIONS[i][1];
        return "NONE";
    }
    public int getColumnIndex() {
        return 0;
    }
    public int getExpressionIndex() {
        return 2;
    }
    public int getLookupTableIndex() {
        return 3;
    }
    public int getLookupColumnIndex() {
        return 4;
    }
    public int getBlanksIndex() {
        return 5;
    }
    /** "Yes" when the stored choice allows blanks (Yes, Y, True, 1), else "No". */
    public String getBlanksMetadataValue(String raw) {
        return stringToBoolean(raw) ? "Yes" : "No";
    }
    public int getTableIndex() {
        return 2;
    }
    /** "TARGET" for the stored choice "Source and target", else "SOURCE". */
    public String getMetaTable(String raw) {
        return raw != null && SOURCE_AND_TARGET.equalsIgnoreCase(raw.trim()) ? "TARGET" : "SOURCE";
    }
    public int getColumnListIndex() {
        return 0;
    }
    public int getNameIndex() {
        return 0;
    }
    public int getConditionIndex() {
        return 1;
    }
    public int[] getCustomActionIndex() {
        return new int[] {2, 3};
    }
    public int[] getExceptionIndex() {
        return new int[] {4, 5};
    }
    public int[] getAssignIndex() {
        return new int[] {6, 7};
    }
    public int getMetaTypeIndex() {
        return 1;
    }
    public int getTransTableIndex() {
        return 3;
    }
    public int getTransFromIndex() {
        return 4;
    }
    public int getTransToIndex() {
        return 5;
    }
    public int getTransSetValueToFlagIndex() {
        return 6;
    }
    public int getTransSetValueToIndex() {
        return 7;
    }
    public int getTransExceptionIndex() {
        return 8;
    }
}
