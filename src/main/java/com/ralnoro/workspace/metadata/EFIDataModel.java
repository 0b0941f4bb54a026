package com.ralnoro.workspace.metadata;

import java.util.ArrayList;
import java.util.List;

import com.ralnoro.metadata.CMetadata;
import com.ralnoro.metadata.Column;
import com.ralnoro.metadata.DeployedComponent;
import com.ralnoro.metadata.ExternalTable;
import com.ralnoro.metadata.File;
import com.ralnoro.metadata.MdException;
import com.ralnoro.metadata.Property;
import com.ralnoro.metadata.PropertySet;
import com.ralnoro.metadata.impl.MdObjectImpl;
import com.ralnoro.workspace.DBMSNamesPropertyHandler;
import com.ralnoro.workspace.DBMSNamesUtil;
import com.ralnoro.workspace.SASCodeGeneration;

/**
 * Model of an external-file (EFI) table: it reads the description of a delimited file from the
 * metadata and writes the DATA steps that read the file into a table or view
 * ({@link #getDataStep}) and write the input table to the file ({@link #getLoaderDataStep}).
 * <p>
 * Metadata shape, all on the {@code ExternalTable}:
 * <ul>
 * <li>{@code OwningFile}: the {@code File}; its {@code FileName} is the path of the file on its
 *     server, its {@code DeployedComponents} the {@code ServerContext} where the file is read
 *     and written ({@link #getAppServerDC}; none = the request's application server). A table
 *     without an owning File is a legacy object ({@link #isLegacyEFIObject}): it describes
 *     columns only.</li>
 * <li>{@code Columns}: the fields of a record, in order: {@code SASColumnName},
 *     {@code SASColumnType} (C = character, else numeric), {@code SASColumnLength},
 *     {@code SASInformat} (how the field is read), {@code SASFormat} (how it is written, and the
 *     format of the column read), {@code Desc} (label).</li>
 * <li>{@code Properties} ({@code PropertyName}, {@code DefaultValue}): {@code Delimiter}, the
 *     field delimiter, a character (",", "|") or a SAS literal ('09'x), none = blanks;
 *     {@code InfileOptions}, further INFILE options of the reading step (firstobs=2 dsd ...);
 *     {@code FileOptions}, further FILE options of the writing step, to which
 *     {@link #setFileOptions} adds; {@code CreateView}, Y = the reading step is a view (the
 *     start value of {@link #isCreateView}).</li>
 * <li>{@code PropertySets}: the "DBMSNames" set with the Case and SpecChar flags, as for tables
 *     ({@link DBMSNamesPropertyHandler}): column names are case-sensitive / hold special
 *     characters; either one writes names that are no plain SAS names as name literals.</li>
 * </ul>
 * With {@link #setPFDpopulatedStore} true (as the generators set it) {@link #populateStore}
 * reads what the store does not hold yet from the metadata server; with false it takes the
 * objects as the store holds them.
 */
public class EFIDataModel {
    private static final String INDENT = "   ";

    private ExternalTable m_table;
    private boolean m_populatedStore;
    private String m_fileName = "";
    private DeployedComponent m_appServer;
    private List m_columns = new ArrayList();
    private String m_delimiter = "";
    private String m_infileOptions = "";
    private String m_fileOptions = "";
    private String m_extraFileOptions = "";
    private boolean m_createView;
    private boolean m_caseSensitive;
    private boolean m_specialCharacters;

    public EFIDataModel() {
    }

    /** An external table without an owning File (it describes columns only). */
    public static boolean isLegacyEFIObject(ExternalTable table) {
        return table.getOwningFile() == null;
    }

    public void setExternalTable(ExternalTable table) {
        m_table = table;
    }

    public void setPFDpopulatedStore(boolean flag) {
        m_populatedStore = flag;
    }

    /** Reads the file, its server, the columns, the options and the name flags of the table. */
    public void populateStore() throws MdException {
        List files = list(m_table, "OwningFile");
        File file = files.isEmpty() ? null : (File) files.get(0);
        m_fileName = file == null ? "" : file.getFileName();
        List servers = file == null ? new ArrayList() : list(file, "DeployedComponents");
        m_appServer = servers.isEmpty() ? null : (DeployedComponent) servers.get(0);
        m_columns = new ArrayList(list(m_table, "Columns"));

        m_delimiter = value(list(m_table, "Properties"), "Delimiter");
        m_infileOptions = value(list(m_table, "Properties"), "InfileOptions");
        m_fileOptions = value(list(m_table, "Properties"), "FileOptions");
        m_createView = isYes(value(list(m_table, "Properties"), "CreateView"));

        List sets = list(m_table, "PropertySets");
        for (int i = 0; i < sets.size(); i++) {
            PropertySet set = (PropertySet) sets.get(i);
            if (DBMSNamesPropertyHandler.SET_NAME.equalsIgnoreCase(set.getSetRole())
                    || DBMSNamesPropertyHandler.SET_NAME.equalsIgnoreCase(set.getName())) {
                List flags = list(set, "Properties");
                m_caseSensitive = isYes(value(flags, DBMSNamesPropertyHandler.CASE));
                m_specialCharacters = isYes(value(flags, DBMSNamesPropertyHandler.SPEC_CHAR));
            }
        }
    }

    /** The server where the file is read and written; null when the file names none. */
    public DeployedComponent getAppServerDC() {
        return m_appServer;
    }

    public boolean isCreateView() {
        return m_createView;
    }

    public void setCreateView(boolean flag) {
        m_createView = flag;
    }

    /**
     * The DATA step reading the file into tableName (a view of that name when isCreateView):
     * infile with the delimiter and options, an attrib statement a column, and list input.
     */
    public String getDataStep(String tableName) {
        StringBuffer sb = new StringBuffer("data ").append(tableName);
        if (m_createView)
            sb.append(" / view = ").append(tableName);
        sb.append(";\n").append(INDENT).append("infile ").append(literal(m_fileName))
                .append(options(m_infileOptions, "")).append(";\n");
        SASCodeGeneration sas = new SASCodeGeneration();
        StringBuffer input = new StringBuffer();
        for (int i = 0; i < m_columns.size(); i++) {
            Column column = (Column) m_columns.get(i);
            sb.append(INDENT).append(sas.getAttrib(column, true, false, true, true, isQuoting()));
            input.append(" ").append(name(column));
        }
        return sb.append(INDENT).append("input").append(input).append(";\nrun;\n\n").toString();
    }

    /**
     * The DATA step writing &amp;SYSLAST to the file: file with the delimiter and options, put of
     * every column, with its format (modified list output) when it has one.
     */
    public StringBuffer getLoaderDataStep() {
        StringBuffer sb = new StringBuffer("data _null_;\n").append(INDENT).append("set &SYSLAST;\n")
                .append(INDENT).append("file ").append(literal(m_fileName))
                .append(options(m_fileOptions, m_extraFileOptions)).append(";\n")
                .append(INDENT).append("put");
        SASCodeGeneration sas = new SASCodeGeneration();
        for (int i = 0; i < m_columns.size(); i++) {
            Column column = (Column) m_columns.get(i);
            sb.append(" ").append(name(column));
            String format = sas.makeFormatName(column.getSASFormat(), true, column.getSASColumnType());
            if (format.length() > 0)
                sb.append(" :").append(format);
        }
        return sb.append(";\nrun;\n\n");
    }

    /** Further FILE options of the writing step, after those of the table. */
    public void setFileOptions(String options) {
        m_extraFileOptions = options == null ? "" : options.trim();
    }

    public boolean isSpecialCharactersInColumnNamesEnabled() {
        return m_specialCharacters;
    }

    public boolean isCaseSensitiveColumnNamesEnabled() {
        return m_caseSensitive;
    }

    private boolean isQuoting() {
        return m_specialCharacters || m_caseSensitive;
    }

    private String name(Column column) {
        return DBMSNamesUtil.getQuotedColumnName(column, isQuoting(), false);
    }

    /** " dlm = <delimiter>" and the options, each after a blank when not empty. */
    private String options(String options, String moreOptions) {
        StringBuffer sb = new StringBuffer();
        if (m_delimiter.length() > 0)
            sb.append(" dlm = ").append(m_delimiter.startsWith("'") || m_delimiter.startsWith("\"") ? m_delimiter : literal(m_delimiter));
        if (options.trim().length() > 0)
            sb.append(" ").append(options.trim());
        if (moreOptions.length() > 0)
            sb.append(" ").append(moreOptions);
        return sb.toString();
    }

    /** A SAS string in single quotes (no macro resolution inside). */
    private static String literal(String text) {
        return "'" + text.replace("'", "''") + "'";
    }

    /** Y, YES, TRUE or 1, in any case. */
    private static boolean isYes(String value) {
        String v = value.trim().toUpperCase();
        return v.equals("Y") || v.equals("YES") || v.equals("TRUE") || v.equals("1");
    }

    /** The DefaultValue of the property of that PropertyName (or Name), ignoring case; "" when none. */
    private static String value(List properties, String name) {
        for (int i = 0; i < properties.size(); i++) {
            Property p = (Property) properties.get(i);
            String pName = p.getPropertyName() == null || p.getPropertyName().length() == 0 ? p.getName() : p.getPropertyName();
            if (name.equalsIgnoreCase(pName))
                return p.getDefaultValue() == null ? "" : p.getDefaultValue();
        }
        return "";
    }

    /** The association of obj, read from the server when the store is to be populated. */
    private List list(CMetadata obj, String association) throws MdException {
        return ((MdObjectImpl) obj).getAssociation(association, m_populatedStore);
    }
}
