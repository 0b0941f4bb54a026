package com.ralnoro.codegen;

import com.ralnoro.metadata.AssociationList;
import com.ralnoro.metadata.Index;
import com.ralnoro.metadata.MdException;
import com.ralnoro.metadata.Property;
import com.ralnoro.metadata.SASLibrary;
import com.ralnoro.workspace.WAdminResource;

public class SYBASE extends DBMSSTORE {

    private static WAdminResource bundle =
        WAdminResource.getBundle(SYBASE.class);
    private static final String QUOTED_OPTION = "QUOTED_IDENTIFIER";

    public SYBASE() {
        super();
        setClusterWord("CLUSTERED");
    }

    /**
     * Append a "from" clause to '<code>req</code>' which will resolve
     * the set of DBMS indexes on the source table.
     *
     * <p>The query returns the columns "idxname" and "tabname" for the
     * matching indexes. Indexes whose names end in ten digits are treated
     * as system-added and are excluded.</p>
     */
    public void queryIndexes(CodegenRequest req) throws MdException {

        // Without a dot, the location is used unchanged as the table name. With a dot, the text
        // before the first dot becomes the schema, which the query below puts in double quotes.
        String tableName = getDataLocation(req, m_passthru, false);
        String schema = "";

        if (tableName==null || tableName.length()==0 ) {
            throw new CodegenException(bundle.getString("DBMSSTORE.NoTableReference.msg.txt"));
        }

        // Get the table name from the table location, which may contain a
        // schema.
        if (tableName.indexOf('.') > 0) {
            schema = tableName.substring(0, tableName.indexOf('.'));
            tableName = PhysicalTableCG.getTableName(tableName);
        }

        // idxname qualifies each index by its double-quoted table, as in "orders".ix1. systemAdded
        // reverses the name, keeps its last ten characters and turns every digit into 9. So
        // ix_1234567890 gives 9999999999 and is removed by the having clause.
        req.indent().addSourceCode("from \n")
        .addSourceCode("( \n")
        .indent()
        .addSourceCode("select distinct " +
                "compress ('\"' || table_name || '\".' || index_name) as idxname, \n")
        .addSourceCode("       table_name as tabname, \n")
        .addSourceCode("       translate(substr(left(reverse(index_name)),1,10),'9999999999','1234567890') " +
                "as systemAdded \n")
        .indent()
        .addSourceCode("from connection to " +
                getNickname() + "\n")
        .indent()
        .addSourceCode("(DBMS::Indexes (" +
                "\"\", \"" + schema.trim() + "\", \"" +
                 tableName.trim() + "\"))\n")
        .unIndent()
        .unIndent()
        .unIndent()
        .addSourceCode(" ) " +
                "having systemAdded ne '9999999999';\n")
        .unIndent();
    }

    /**
     * Adds a SQL statements to drop an index
     * (assumes macro variables are populated with proper values).
     *
     */
    public void dropSingleIndex(CodegenRequest req) throws MdException {
        // The index name is emitted exactly as given, so etls_indexName must already carry any
        // table qualifier and quoting.
        req.addSourceCode("drop index %bquote(&etls_indexName) \n");
    }

    /**
     * Returns the index name qualified by the table name.
     * @param req - codegen request
     * @param idx - index being used
     * @return index name qualified by the table name
     * @throws MdException
     */
    public String getIndexName(CodegenRequest req, Index idx) throws MdException {
        // Quotes are swapped only when the name starts with a single quote, and then every single
        // quote is replaced. For example, 'tab'.'ix' becomes "tab"."ix".
        String idxName =
            ((IndexCG)
                    CodeGenUtil.getCodeGenClass(idx)).getIndexName(req, true);

        // Ensure an index name is defined.  Without one, the index can't be
        // dropped.
        if (idxName!=null && idxName.length()!=0)  {
            // use double quotes instead of single quotes
            if (idxName.startsWith("'"))
                idxName=idxName.replaceAll("'","\"");
            return idxName;
        }
        else {
            throw new CodegenException(bundle.getString(
            "DBMSSTORE.IndexNameUndefined.msg.txt"));
        }
    }

    /**
     * Generates code to delete all rows from a table.
     * @param req - codegen request.
     * @throws MdException
     */
    public void genDeleteAll(CodegenRequest req) throws MdException {
        // This emits truncate table, the same statement as genTruncate; genDeleteAll2 gives the
        // delete from form. Neither adds a terminating semicolon.
        String tableName =
            PhysicalTableCG.getTableName(getDataLocation(req, true, true));

        if (tableName==null || tableName.length()==0 ) {
            throw new CodegenException(bundle.getString("DBMSSTORE.NoTableReference.msg.txt"));
        }

        req.addSourceCode("truncate table " + tableName + "\n");
    }

    public void genDeleteAll2(CodegenRequest req) throws MdException {
        String tableName =
            PhysicalTableCG.getTableName(getDataLocation(req, true, true));

        if (tableName==null || tableName.length()==0 ) {
            throw new CodegenException(bundle.getString("DBMSSTORE.NoTableReference.msg.txt"));
        }

        req.addSourceCode("delete from " + tableName + "\n");

    }

    /**
     * Generates code to truncate a table.
     * @param req - codegen request.
     * @throws MdException
     */
    public void genTruncate(CodegenRequest req) throws MdException {
        String tableName =
            PhysicalTableCG.getTableName(getDataLocation(req, true, true));

        if (tableName==null || tableName.length()==0 ) {
            throw new CodegenException(bundle.getString("DBMSSTORE.NoTableReference.msg.txt"));
        }

        req.addSourceCode("truncate table " + tableName + "\n");
    }
    /**
     * Returns <code>true</code> if this DBMS supports truncating a
     * table.
     *
     * @return <code>true</code> if truncate is permitted.
     */
    public boolean getTruncateSupport() throws MdException {
        return true;
    }

    /**
     * Returns any additional CONNECTION TO connect-options that is required by this RDBMS.
     *
     * <p>If the given options do not already contain the QUOTED_IDENTIFIER
     * option, the library property of that name is returned when its value
     * is YES.</p>
     *
     * @param lib - library whose properties are searched
     * @param additionalOptions - options already specified
     * @return the additional option, or an empty string if there is none
     */

    public String getAdditionalConnectionOptions(SASLibrary lib, String additionalOptions){
        // additionalOptions must not be null. A case-insensitive match of QUOTED_IDENTIFIER
        // anywhere in it suppresses the library property, so the option is never given twice.
        String addiOptions = "";
        // The String is present as a parameter.
        if (additionalOptions.toUpperCase().indexOf(QUOTED_OPTION) > -1){
            return addiOptions;
        }
        else {
            AssociationList aList;
            // Any failure reading the library properties yields no extra option instead of
            // stopping code generation.
            try {
                aList = lib.getProperties();
            } catch (Exception e) {
                return "";
            }
            // A property counts only when its useValueOnly is 0 and its default is non-empty. If
            // several QUOTED_IDENTIFIER properties have the value YES, the last one wins.
            for (int i=0; i<aList.size(); i++){
                String propValue = "";
                String delim     = "";
                Property prop =
                    (Property) aList.get(i);
                if (prop.getUseValueOnly() == 0){ // if usevalueonly is set-skip
                    if(prop.getDefaultValue() != null && prop.getDefaultValue().length()!=0){
                        propValue = prop.getPropertyName();
                        String defValue  = prop.getDefaultValue();
                        if(propValue.equalsIgnoreCase(QUOTED_OPTION)){
                            if(defValue.equalsIgnoreCase("YES")){
                                delim  = prop.getDelimiter();
                                // The result starts with a space so it can be appended. Name
                                // QUOTED_IDENTIFIER, delimiter = and default yes give "
                                // QUOTED_IDENTIFIER=yes", keeping the default's case.
                                addiOptions =" "+ prop.getPropertyName()+ delim +prop.getDefaultValue();} }
                    }
                }

            }
            return addiOptions;
        }
    }
    /**
     * Retrieve sql insert options
     * @return options to be inserted
     */
    public String getSQLInsertOptions() {
        return("undo_policy = none");
    }

}
