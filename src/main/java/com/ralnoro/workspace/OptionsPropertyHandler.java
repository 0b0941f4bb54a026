package com.ralnoro.workspace;

import com.ralnoro.metadata.AbstractTransformation;
import com.ralnoro.metadata.CMetadata;
import com.ralnoro.metadata.Property;

/**
 * Options of a transformation or table.
 * <p>
 * Metadata shape: the options are the {@code Property} objects of the owner's own
 * {@code Properties} association (a map's or step's "SYSLAST", "DISTINCT", "CLASS", "VIEW", a
 * table's "AdditionalOptions" ...), or, after {@code setUsePropertySet(true)}, the members of the
 * owner's property set named {@value #OPTIONS_SET} (see {@link PropertyHandler} for the set and
 * property attributes). An option is found by PropertyName ignoring case; its value is its
 * DefaultValue. A null owner has no options.
 */
public class OptionsPropertyHandler extends PropertyHandler {
    /** SetRole (or Name) of the property set that holds the options when the set is used. */
    private static final String OPTIONS_SET = "Options";

    public OptionsPropertyHandler(AbstractTransformation owner) {
        this(owner, false);
    }
    /** usePropertySet: read the options from the owner's options set instead of its Properties. */
    public OptionsPropertyHandler(CMetadata owner, boolean usePropertySet) {
        super(owner, OPTIONS_SET, false);
        m_usePropertySet = usePropertySet;
    }
    /** All options as one "name=value name=value" text; "" when none. */
    public String getOptionsString() {
        return getOptionsString(null);
    }
    /** The option's Property; null when absent. */
    public Property getSpecificProperty(String name) {
        return findProperty(name);
    }
    public void setUsePropertySet(boolean flag) {
        m_usePropertySet = flag;
    }
}
