package com.ralnoro.codegen;

import com.ralnoro.metadata.AssociationList;
import com.ralnoro.metadata.CMetadata;
import com.ralnoro.metadata.ClassifierMap;
import com.ralnoro.metadata.DataTable;
import com.ralnoro.metadata.DatabaseSchema;
import com.ralnoro.metadata.DeployedComponent;
import com.ralnoro.metadata.DeployedDataPackage;
import com.ralnoro.metadata.ExternalTable;
import com.ralnoro.metadata.Index;
import com.ralnoro.metadata.MdException;
import com.ralnoro.metadata.MdObjectFactory;
import com.ralnoro.metadata.MdObjectStore;
import com.ralnoro.metadata.MetadataUtil;
import com.ralnoro.metadata.PhysicalTable;
import com.ralnoro.metadata.Property;
import com.ralnoro.metadata.RelationalSchema;
import com.ralnoro.metadata.SASLibrary;
import com.ralnoro.metadata.ServerContext;
import com.ralnoro.metadata.TransformationStep;
import com.ralnoro.metadata.UniqueKey;
import com.ralnoro.metadata.Util;
import com.ralnoro.metadata.WorkTable;
import com.ralnoro.wadmin.plugins.TransformInterface;
import com.ralnoro.wadmin.plugins.TransformViewInterface;
import com.ralnoro.workspace.DBMSNamesPropertyHandler;
import com.ralnoro.workspace.DBMSNamesUtil;
import com.ralnoro.workspace.LibraryUtil;
import com.ralnoro.workspace.OptionsPropertyHandler;
import com.ralnoro.workspace.PropertyHandler;
import com.ralnoro.workspace.SASCodeGeneration;
import com.ralnoro.workspace.ServerSupport;
import com.ralnoro.workspace.TransformUtil;
import com.ralnoro.workspace.WAdminResource;
import com.ralnoro.workspace.Workspace;

import java.util.ArrayList;
import java.util.List;

/**
 *  <code> PhysicalTableCG </code>  is the code generator's wrapper class for the metadata
 *  component com.ralnoro.metadata.PhysicalTable.  
 *    <li><code> getSourceTableOptions():    </code> returns the specific options for the 
        table <code> (dbcondelete=, etc)</code>.    
 *    <li><code> getTargetTableOptions():   </code>  returns the specific options for the 
        table <code>  (dbcondelete=, etc)</code>.
 *    <li><code> isView():             </code>  
       indicates whether the table is a <b>View</b> or <b>Data Table</b>.
 *    <li><code> getLibrary():       </code> 
       Returns the library for the table, resolved for the current server.
 *    <li><code> getDatabaseSchema():    </code> returns the schema from PhysicalTable.getTablePackage. 
 *    <li><code> getSchemaName():   </code> returns the schema name,
       quoted when the parameter quote is <code> true</code> and the table name is quoted,
       otherwise returns the value without quotes.
 *    <li><code> getHost():    </code>returns the host of the Table
 *    
 *
 */
public class PhysicalTableCG extends DataTableCG
{
    private static WAdminResource bundle = WAdminResource.
        getBundle(PhysicalTableCG.class);
    /**
     * Name of remote macro.
     */
    private static final String REMOTE_MACRO_NAME = "etls_remoteMacro";

    /**
     * Action flag for unquoted table names.  Specifies no action for unquoted table names.
     */
    protected static final String UNQUOTED_ACTION_NOTHING="N";

    /**
     * Action flag for unquoted table names.  Specifies to convert unquoted table names to upper case.
     */
    protected static final String UNQUOTED_ACTION_UPCASE="U";

    /**
     * Action flag for unquoted table names.  Specifies to convert unquoted table names to lower case.
     */
    protected static final String UNQUOTED_ACTION_LOWERCASE="L";

    /**
     * Action flag for unquoted table names.  This default makes no change to the name.
     */
    protected String m_unquotedTableNameAction = UNQUOTED_ACTION_NOTHING;

    /**
     * Defults to filtering out the index for a primary key, unique key or both from
     * the list of indexes to be create.  Use <code>setExcludeCOwnFromIndexCreate</code>
     * to turn off this default.
     * @see #getIndexesToCreate
     */
    protected boolean m_excludeCOwnFromIndexCreate = true;

    /** 
     * Not used.
     */
    public void load(CodegenRequest request, ClassifierMap transform) throws MdException
    {
        /* Placeholder */
    }

    /** Access path to DBMS table.
     * @param request the caller supplied holder object.
     * @exception MdException
     * @exception CodegenException
     */    
    public void accessPath(final CodegenRequest request)
    throws MdException 
    {
        accessPath(request, true);
    }
    /** Access path to DBMS table.
     * @param request the caller supplied holder object.
     * @param isLibraryAccess whether or not this accesspath is to a library DBMS table.
     * @exception MdException
     * @exception CodegenException
     */    
    public void accessPath(final CodegenRequest request, final boolean isLibraryAccess)
    throws MdException 
    {
        // The base class access path is generated first, so its code comes before the library's.
        super.accessPath(request, isLibraryAccess);
        m_table = (PhysicalTable) getMetadataClass();
        // Determine which library to use before building the access path
        SASLibrary library = getBestDeployment(request).getLibrary();
        if (library == null)
            return;

        SASLibraryCG lcls = (SASLibraryCG)CodeGenUtil.getCodeGenClass(library);        

        // Stream tables pass false as the library-access flag. All other tables pass true.
        lcls.accessPath(request, !(request.isTableAStream(m_table)));

        if (!(m_table instanceof WorkTable))
        {
            ServerSupport server = lcls.getServer(request);
    
            // When the library's server is not local to the request's current server, the table is
            // downloaded and the libref is then pointed at the local work library. Work tables
            // never take this path.
            if (!server.checkLocal(request.getCurrentServer())) // Remote to current servers
            {
                // Order matters here: sign on, set up the return code and macro variables, start
                // the remote submit, run the download macro, end the submit, and only then
                // reassign the libref locally.
                request.addSourceCode(server.access());
    
                request.genReturnCodeRemoteSetup(server.getHostName());
    
                request.genRemoteMacroVariablesSetup(server.getHostName(), true);
    
                request.addSourceCode(server.startSubmit(SASCodeGeneration.SYSRPUTSYNC_YES));
                
                request.indent();
                
                // The download is wrapped in a macro that is defined and called inside the remote
                // submit block. The %mend and the call below must use the same REMOTE_MACRO_NAME,
                // and each indent here has a matching unIndent.
                request.addSourceCode("%macro ").addSourceCode(REMOTE_MACRO_NAME).addSourceCode("; \n");
                request.indent();
        
                request.addSectionComment(bundle.getString("Transfer.ImplicitComment.msg.txt"));

                // the remote session reads the table through its own libname of the library
                ServerContext local = request.getCurrentServer();
                request.setCurrentServer(LibraryUtil.getServer(library, local));
                lcls.accessPath(request, !(request.isTableAStream(m_table)));
                request.setCurrentServer(local);
    
                request.genDownload(m_table);
        
                request.genReturnCodeRemoteEnding();
        
                request.unIndent();
        
                request.addSourceCode("%mend ").addSourceCode(REMOTE_MACRO_NAME).addSourceCode("; \n");
                request.addSourceCode("%").addSourceCode(REMOTE_MACRO_NAME).addSourceCode(";\n");
                request.unIndent();
                request.addSourceCode(server.endSubmit());
    
                // Point the table's libref at the local work library that holds the
                // downloaded table, so later references to the libref resolve locally
                request.addSourceCode(new StringBuffer().append("libname ").
                                        append(library.getLibref()).append(" (").
                                        append("work").
                                        append(");\n").toString());  
    
                // Records the return code of the libname statement just generated.
                request.genRCSetCall("&syslibrc");
            }
        }
    }

    /**
     *  Gets the name that the SAS Processing will
     *  use to access the data. This will include the libref and table name with the appropriate
     *  quoting.
     * @param request the caller supplied holder object.
     * @param forWork if <code>true</code> then method will produce a data location suitable
     *          for a <i>workLibrary</i>.
     * @return  the data location <i>abc.table1</i> or <i>work.table1</i>
     * @exception MdException
     * @exception CodegenException
     */    
    public String getDataLocation(final CodegenRequest request, final boolean forWork) 
    throws MdException 
    {
        // With forWork set, the libref is replaced by work unless it is already work, compared
        // without regard to case. For example, "abc.table1" becomes "work.table1" and "WORK.t" is
        // left as is. A location with no dot gets "work." added in front of the whole string,
        // because indexOf returns -1 and the substring then starts at 0.
        if (!forWork)
            return getDataLocation(request);

        String location = getDataLocation(request);
        String result = null;
        
        // We want to translate this to a work table if it is not currently.
        if (!location.toUpperCase().startsWith("work".toUpperCase() + '.'))
            result = "work" + '.' + location.substring(location.indexOf('.') + 1);
        else
            result = location;
        
        return result;
    }
    
    /**
     *  It calls getDataLocation(request,false,true). In other words, it returns
     *  the table libref and name, quoted if the request asks for quoting.
     *
     *  @param  request
     *  @return  the data location
     *  @exception  MdException
     */
    public String getDataLocation(final CodegenRequest request) throws MdException 
    {
        return getDataLocation(request, false, true/*quote*/);
    }

    /**
     *  It calls <code>getDataLocation(request,qualified,quote,false)</code>. In other
     *  words, it returns the table libref and name, quoted based on the caller's preference.  
     *
     *  @param   request
     *  @param   qualified if \true\ then there will be a schema prefix added to the table name if metadata 
     *           specifies prefix
     *  @param   quote decide if the table value should be quoted or not.
     *  @return  the data location
     *  @exception  MdException
     */
    public String getDataLocation(final CodegenRequest request, 
        final boolean qualified, 
        final boolean quote) 
    throws MdException 
    {
       return getDataLocation(request, qualified, quote, false);
    }

    /**
     *  It returns a table data location, quoted as requested.  The table name
     *  is prefixed with the schema name when qualified, otherwise with the libref.
     *  @param request the caller supplied holder object.
     *  @param qualified if \true\ then there will be a schema prefix added to the table name if metadata 
     *         specifies prefix
     *  @param quote if <code>true</code> method will follow the request's quote
     *         indicator, if <code>false</code> method will not quote.
     *  @param etlsPrefix prefix the table with <i>etls_</i> string 
     *  @return  the data location
     *  @exception  MdException
     */
    public String getDataLocation(final CodegenRequest request, 
                                  final boolean qualified, 
                                  final boolean quote, 
                                  final boolean etlsPrefix) 
    throws MdException 
    {
           // The etls_ prefix is added before quoting, so it ends up inside any quotes. For
           // example, orders becomes etls_orders.
           String table = this.getTableName(request);  
           if(etlsPrefix)
              table = "etls_" + table;
        // quote the table name area in the library.table set. use given to
        // quote or not
        String quoteTableName = 
            DBMSNamesUtil.getQuotedName(table, (PhysicalTable)getMetadataClass(), 
                                                request.getQuoting() && quote,
                                                qualified);
        boolean quoted = DBMSNamesUtil.isTableQuoted((DataTable)getMetadataClass());

        // The case change applies only to schema-qualified names of tables that are not quoted. It
        // runs before the schema prefix is added, so the schema name itself is never upcased or
        // lowercased. Libref-qualified names keep their case.
        if (qualified && !quoted)
        {
            if (m_unquotedTableNameAction.equals(UNQUOTED_ACTION_UPCASE))
                quoteTableName = quoteTableName.toUpperCase();
            else if (m_unquotedTableNameAction.equals(UNQUOTED_ACTION_LOWERCASE))
                quoteTableName = quoteTableName.toLowerCase();
        }

        return getQualifiedTableName(request, qualified, quoteTableName, quote);
    }

    /** 
     * Returns the table name to be used.  Note that <bold>this method does not quote the table name</bold>
     * even if the user has asked for table name quoting.  To quote the table name, use the <code>quote</code>
     * parameter on other methods such as <code>getDataLocation</code>.
     *
     *  @param  request
     *  @return  The table name.
     *  @exception  MdException
     */
    protected String getTableName(final CodegenRequest request)
       throws MdException
    {
        PhysicalTable t = (PhysicalTable)getMetadataClass();
        String table = t.getSASTableName();
        
        // A work table without a SAS name gets one built from its FQID, with '.' changed to '_'
        // and '$' changed to 'A'. For example, "A5X.B7$" becomes "A5X_B7A". Any other table
        // without a name raises the missing-table-name error through the request.
        if (table == null || table.length() == 0)
        {
            if (t instanceof WorkTable)
                table = t.getFQID().replace('.', '_').replace('$', 'A');
            else
                request.throwException(bundle.getString("PhysicalTableCG.MissingTableName.msg.txt"));
        }
                                                 
        return table;
    }
    
    
    /** 
     * Returns the table name to be used.    
     *
     *  @param   request
     *  @param  quote indicator of whether table name will be quoted
     *  @param  apply if applied, then the qualifiedness and the real name of the table including extension 					will be considered in getting the quoteTableName 
     *
     *  @return  The table name.
     *  @exception  MdException
     */
    public String getTableName(final CodegenRequest request, final boolean quote, final boolean apply)
       throws MdException
    {
        PhysicalTable t = (PhysicalTable)getMetadataClass();
        String table = t.getSASTableName();
        if (table == null || table.length() == 0)
        {
                table = getTableName(request);
        }

        boolean quoted = DBMSNamesUtil.isTableQuoted((DataTable)getMetadataClass());

        if (table != null)
        {
            // quote the table name area in the library.table set. use the request's quote and apply indicator 
            // to see do the quote
            table = 
	      DBMSNamesUtil.
	      getQuotedName(table,
		            (PhysicalTable)getMetadataClass(),
	                    request.getQuoting() && quote,
		            apply);
            // Here apply plays the part that qualified plays in getDataLocation: it is passed to
            // getQuotedName and it gates the case change for unquoted tables.
            if (apply && !quoted)
            {
	        if (m_unquotedTableNameAction.equals(UNQUOTED_ACTION_UPCASE))
		    table = table.toUpperCase();
	        else if (m_unquotedTableNameAction.equals(UNQUOTED_ACTION_LOWERCASE))
		    table = table.toLowerCase();
             }
        }

        return table;
    }

    /** 
     * Returns a qualified table name. 
     *
     *  @param  request
     *  @return  the table name prefixed with the schema name or the libref
     *  @exception  MdException
     */
    protected String getQualifiedTableName(final CodegenRequest request,
        final boolean qualified,
        String table,
        final boolean quote)
       throws MdException
    {
        // The schema prefix is added only when the schema name is not blank.
        if (qualified)  // Qualify with schema if given
        {
            String schemaName = getSchemaName(request, quote);
 
            if (schemaName != null && schemaName.trim().length() > 0)
            {
                table = schemaName.trim() + "." + table;
            }
        }
        else
        {  // Qualify with the libref
            SASLibrary library = getBestDeployment(request).getLibrary();
            
            // With no library, the whole location is "", not just the prefix.
            if (library == null)
                return "";
        
            String libref = library.getLibref();
            PhysicalTable theTable = (PhysicalTable)getMetadataClass();

            if (theTable instanceof WorkTable && libref.equals("work"))
                libref = "work";
        
            table = libref.trim() + "." + table;
        }
    
        return table;
    }

    /**
     *
     *  Gets the name of the libref and is used in conjunction
     *  with <code>getTableName()</code> to obtain the table data location.
     *  @param  request
     *  @return  returns  the libref of the table's library
     */
    public String getDataLocationLibRef(final CodegenRequest request)
    {
        // Assumes a library resolves. The library is dereferenced without a null check.
        return getBestDeployment(request).getLibrary().getLibref();
    }

    /**
     *  Returns the name part of the Libref and table tuple.  If no
     *  libref is found then the returned string is the same as the one
     *  passed in.  Examples include "abc.table1" giving "table1" and
     *  "table1" giving "table1".
     *
     *  @param  table  the libref and table tuple
     *  @return  the table name
     *
     */
    public static String getTableName(String table)
    {
        // Splits at the first dot, so "abc.t.x" gives "t.x".
        int idx = table.indexOf('.');

        if (idx < 0)
            return table;
        else
            return table.substring(idx + 1);
    }

    /**
     *  Returns the libref part of the Libref and table tuple.  If no
     *  libref is found then the returned string is the empty string.
     *  Examples include "abc.table1" giving "abc", "" giving "", and
     *  "table1" giving "".
     *
     *  @param name  the libref and table tuple
     *
     *  @return       the libref
     */
    public static String getLibref(String name)
    {
        // Splits at the first dot, so "abc.t.x" gives "abc".
        int idx = name.indexOf('.');

        if (idx < 0)
            return "";
        else
            return name.substring(0, idx);
    }

    /**
     *  returns the schema name
     *  @param request
     *  @return         the schema name
     * @throws MdException
     */
    protected String getSchemaName(CodegenRequest request)
    throws MdException 
    {
        return getSchemaName(request, true);
    }

    /**
     *  returns the schema name putting quotes for it, based on whether the
     *  codegen quoting or metadata thinks it should be quoted or not. example: "myoracle.test" or just
     *  onedb.test
     *
     *  @param request
     *  @param quote.  whether the quotes should be put or not.
     *  @return  the schema name with quotes if necessary
     * @throws MdException
     */
    protected String getSchemaName(CodegenRequest request, final boolean quote)
        throws MdException 
    {
        // Starts as "" so that a table without a database schema yields an empty name, which
        // getQualifiedTableName treats as no prefix.
        String schemaname = "";
        DatabaseSchema schema = getDatabaseSchema(request);

        if (schema != null)
        {
            // The schema name is trimmed before the empty check and the quoting checks below.
            schemaname = schema.getSchemaName().trim();

            // Double quotes are added only when the name is not empty, quote is true, the table is
            // quoted in metadata, and the name is not already wrapped in single or double quotes.
            // For example, myschema becomes "myschema", while 'my schema' is left as is. The
            // request's quoting flag is not consulted here.
            if (schemaname.length() > 0 &&
                quote && DBMSNamesUtil.isTableQuoted((DataTable)getMetadataClass()) &&
                ! ( (schemaname.startsWith("'") && schemaname.endsWith("'")) || 
                    (schemaname.startsWith("\"") && schemaname.endsWith("\""))))
            {
                schemaname = "\"" + schemaname + "\"";
            }
        }

        return schemaname;
    }

    /**
     * m_BestDeployment is created once per instance and filled by getLibrary, so the library and
     * host are resolved against the first request's current server and reused for every later
     * request. If getLibrary fails, the empty Deployment stays cached, and later calls return it
     * without retrying.
     */
    public Deployment getBestDeployment(CodegenRequest request)
    {
       if (m_BestDeployment == null)
       {
    	  m_BestDeployment = new Deployment();
    	  this.getLibrary(request);
       }
       return m_BestDeployment;
    }
    /**
     *  Gets the library that can be used by this table or null if not found.
     *
     *  The libraries associated with the table (directly, or through a
     *  database schema) are resolved for the current server.  The first
     *  of them is used, and the host is determined by matching the request's
     *  application server against the libraries' DeployedComponents.
     *  A work table without libraries uses the work library.
     *
     *  If no libraries are found, an error is raised.
     *
     *  @param request
     */
    public SASLibrary getLibrary(CodegenRequest request)
    {
        try
        {
            DeployedDataPackage cs = null;

            m_table = (PhysicalTable)getMetadataClass();
            AssociationList tblPkgs = m_table.getTablePackages();
            DeployedComponent host = null;
            
            if (tblPkgs.size() > 0)
            {
                List  dpackages = new ArrayList();
                SASLibrary lib = null;
                
                // Grab DataTable's DeployedDataPackages
                for (int i=0; i<tblPkgs.size(); i++)
                {
                    cs = (DeployedDataPackage)tblPkgs.get(i);
    
                    if (cs instanceof SASLibrary)
                    {
                        lib = (SASLibrary)cs;
                        // Each direct library is replaced by its client library for the request's
                        // current server.
                        lib = LibraryUtil.getClientLibrary(lib, request.getCurrentServer());
                        
                        dpackages.add(lib);
                    }
                    else
                        if (cs instanceof DatabaseSchema)
                        {
                            // we need to use its using's SASLibrary
                            SASLibrary l = getSchemaLibrary((DatabaseSchema)cs);
                            
                            // A schema contributes the library that uses it, mapped for the
                            // current server. The schema is skipped when no library results.
                            l = LibraryUtil.getClientLibrary(l, request.getCurrentServer());
                            
                            if (l != null)
                                dpackages.add(l);
                        }
                }
    
                // Finding packages but no usable library is reported as a missing library for the
                // table.
                if (dpackages.size() == 0) {
                    // there are no libraries for this table.
                    String sMsg = 
                        bundle.messageString("PROCESS.NoLibraryForTable.msg.txt", 
                                             m_table.getName());
                    request.throwException(sMsg);
                }       
    
                // Look for matching library and hosts
                host = 
                    getHost(request, dpackages);
                // The first library is always the one used, even when getHost matched its host on
                // a later library.
                m_BestDeployment.setLibrary((SASLibrary)dpackages.get(0));
                m_BestDeployment.setHost(host);
                return (SASLibrary)dpackages.get(0);
            }
            else 
                if (m_table instanceof WorkTable)
                {
                   // A work table with no table packages gets its library from
                   // WorkTableCG.getWorkLib, which fills m_BestDeployment. This path returns null,
                   // so callers read the library from getBestDeployment(request).getLibrary()
                   // rather than from the return value.
                   WorkTableCG.getWorkLib(request, m_BestDeployment, m_table); 
                }           
                else
                {
                    // there are no libraries for this table.
                    String sMsg = bundle.messageString("PROCESS.NoLibraryForTable.msg.txt", m_table.getName());
                    request.throwException(sMsg);
                }
        }
        catch (CodegenException ce)
        {
            request.throwException(ce.getMessage());
        }
        catch (MdException me)
        {
            request.throwException(me.getMessage());
        }
        catch (Exception e)
        {
            Util.printStackTrace();
            
            // there are no libraries for this table.
            String sMsg = bundle.messageString("PROCESS.NoLibraryForTable.msg.txt", m_table.getName());
            request.throwException(sMsg);
        }

        // Reached for work tables without packages, and whenever throwException returns.
        return null;
    }
    
    /**
     * Determines whether the table is an SPDS table or not.
     * @see TransformUtil#getDBMSProductName
     * @return <code>boolean</code> value.
     */
    public boolean isSPDSTable()
    {
        boolean result = false;
        try {
            m_table = (PhysicalTable)getMetadataClass();
            // A table counts as SPDS only when the DBMS product name is exactly "SASSPDS".
            // Metadata errors give false.
            String prodName = TransformUtil.getDBMSProductName(m_table);
            if ("SASSPDS".equals(prodName))
                result = true;
        } catch (MdException e) {
        }
        return result;
    }
    public DeployedComponent getHost(CodegenRequest request, List dpackages)
    {
        boolean notFound = true; 
        DeployedComponent host = null;
        
        try
        {
            SASLibrary currDataPkg;

            // Both loops stop at the first deployed component whose FQID equals the request's
            // application server ID, compared in upper case.
            for (int i=0; i<dpackages.size() && notFound; i++)
            {
                currDataPkg = (SASLibrary)dpackages.get(i);
                
                AssociationList deployedComponents = currDataPkg.getDeployedComponents();
                
                //  Find deployed component for current app server.
                for (int j=0; j<deployedComponents.size() && notFound; j++)
                {
                    host = (DeployedComponent)deployedComponents.get(j);
                    if (host.getFQID().toUpperCase().equals(request.getAppServerID().toUpperCase()))
                        notFound = false;    
                }
            }
            
            // With no match, the host falls back to the first deployed component of the first
            // library, or null if that library has none.
            if (notFound)
            {
                AssociationList deployedComponents = ((SASLibrary)dpackages.get(0)).getDeployedComponents();                            
                if (deployedComponents.size() == 0)
                    host = null;            
                else
                    host = (DeployedComponent)deployedComponents.get(0);
            }
        } 
        catch (Exception e)
        {
            // Error determining best location host.
            Util.printStackTrace();
            
            // Any failure while matching hosts is reported as a location-host error through the
            // request.
            request.throwException(bundle.
                                   getString("PhysicalTableCG.ErrorLocationHost.txt"));        
        }
        
        return host;
    }
    
    /**
     * Gets attribute string for a source table. Simply calls getSourceTableOptions(false); <br>
     * @return String
     */
    public String getSourceTableOptions()
    {
           return getSourceTableOptions(false);
    }

    /*
     *  Gets attribute string for a source table.
     *  @return String
     */
    public String getSourceTableOptions(boolean parens)
    {
        StringBuffer buff = new StringBuffer(); 
        try
        {
            PhysicalTable sourceTable = (PhysicalTable)getMetadataClass();
            OptionsPropertyHandler opt = new OptionsPropertyHandler(sourceTable, false);
            
            // Source tables use only the AdditionalOptions value, and SPDS macro options are
            // appended to it with no separator. On any exception, the text collected so far is
            // returned without parentheses.
            buff.append(opt.getSpecificOptionValue("AdditionalOptions"));
            
            if (isSPDSTable())
                buff.append(getTablePropertySetOptions("MACROOPTIONS", "OPTION", false));
            
            // Prepend parens for options string
            if (buff.length() > 0 && parens)
                buff.insert(0, "(").append(")");
        }
        catch (Exception  e)
        {
            // No options          
        }

        return buff.toString();
    }
    
    /**
     *  Gets attribute string for a target table.  
     *  @return String
     */
    public String getTargetTableOptions()
    {
        return getTargetTableOptions(false);
    }
    
    public String getTargetTableOptions(boolean parens)
    {
        StringBuffer buff = new StringBuffer(); 
        try
        {
            PhysicalTable outputTable = (PhysicalTable)getMetadataClass();
            OptionsPropertyHandler oh = new OptionsPropertyHandler(outputTable, false);

            buff.append(oh.getOptionsString());

            // A space separates the SPDS options. With an empty options string and SPDS options
            // "x", the result is " x", or "( x)" with parens.
            if (isSPDSTable())
                buff.append(" ").append(getTablePropertySetOptions("MACROOPTIONS", "OPTION", false));
                
            // Prepend parens for options string
            if (buff.length() > 0 && parens)
                buff.insert(0, "(").append(")");
        }
        catch (Exception  e)
        {
            // No options
        }
        
        return buff.toString();
    }
    
    /**
     *  Gets the options of the table's property set.
     *  @param psName name of the property set
     *  @param name option name
     *  @param parens whether to enclose the options in parentheses
     * @return the options string
     */
    public String getTablePropertySetOptions(String psName, String name, boolean parens)
    {
        StringBuffer buff = new StringBuffer(); 
        try
        {
            PhysicalTable table = (PhysicalTable)getMetadataClass();
            PropertyHandler handler = new PropertyHandler(table, psName);

            // A metadata error leaves the result empty.
            buff.append(handler.getOptionsString(name));
            
            if (buff.length() > 0 && parens)
                buff.insert(0, "(").append(")");
        }
        catch (MdException  e)
        {
            // No options
        }
        
        return buff.toString();
    }

    /**
     *  returns the library associated with the schema.
     * @param schema
     * @return the library, or null if none is found
     */
    public SASLibrary getSchemaLibrary(DatabaseSchema schema)
    {
        SASLibrary library = null;

        try
        {
            // force the schema's UsedByPackages association to be read
            List keeplist = new ArrayList(1);
            // Only the UsedByPackages association is requested, so the schema's library users are
            // loaded before they are read.
            keeplist.add("UsedByPackages");
            MetadataUtil.getMetadataAllDepths(schema, null, 
                keeplist, "", 
                24584);
            List usings = schema.getUsedByPackages();
            
            if (usings.size() > 0)
            {
                // Checked-out copies are removed, and then only the first remaining entry is used,
                // and only if it is a SASLibrary.
                usings = Workspace.removeCheckouts(schema.getUsedByPackages());
            }
            
            if (usings.size() > 0 && usings.get(0) instanceof SASLibrary)
            {
                library = (SASLibrary)usings.get(0);
            }
        }
        catch (MdException e)
        {
            // mdExcept is squelched
        }
        
        return library;
    }

    /**
     *  
     * @param request the caller supplied holder object.      
     * @return whether the request asks for quoting
     */
    protected boolean getQuoting(CodegenRequest request)
    {
            return request.getQuoting();    
    }
    
    protected String getQuotes(CodegenRequest request)
        throws MdException
    {
        String quote = "";
        
        if (request.getQuoting())
            quote = "\"";
        else 
            quote = "";
        
        return quote;
    }
    
    public void getHost(CodegenRequest request)
    {
        getLibrary(request);
    }

    /**
     * A list of indexes that are not defined as the index being used for the primary
     * key of the table.
     * @return A List of index metadata objects.
     * @throws MdException
     */
    public List getIndexesNotInPrimaryKey() throws MdException
    {
       List indexes = new ArrayList(((PhysicalTable)m_Metadata).getIndexes());

       // The list is a copy, so removing entries leaves the table's own association untouched. It
       // is walked backwards so that removing by index does not skip the next entry.
       for (int i = indexes.size() - 1; i >= 0; --i)
       {
           if (((IndexCG)CodeGenUtil.getCodeGenClass((Index)indexes.get(i))).getPrimaryKeyUsingIndex() != null)
               indexes.remove(i);
       }

       return indexes;
    }
    
    /**
     * Returns the Index record if a unique key is using an index.  An index is
     * assumed to be used by a unique key if a unique key and
     * an index have the exact same columns in the exact same order of columns.
     * @param uniqueKey A UniqueKey class.
     * @return An Index class if the unique key is found otherwise returns null.
     * @throws MdException
     */
    public Index getIndexUsedInUniqueKey(UniqueKey uniqueKey) throws MdException
    {
        List indexes = new ArrayList(((PhysicalTable)m_Metadata).getIndexes());
            
        for (int i = 0; i < indexes.size(); i++)
        {
            Index index = (Index)indexes.get(i);
          
            if (indexMatchesUniqueKey(index, uniqueKey))
                return index;            
        }
          
        return null;
    }

    /**
     * Returns true if the index matches the unique key passed in.  An index is
     * assumed to be used by a unique key if a unique key and
     * the index have the exact same columns in the exact same order of columns.
     * @param index An Index class
     * @param uniqueKey A UniqueKey class.
     * @return A Boolean true if the index matches the unique key.
     * @throws MdException
     */
    public boolean indexMatchesUniqueKey(Index index, UniqueKey uniqueKey) throws MdException
    {
        if ( uniqueKey.getKeyedColumns().size() != index.getColumns().size())
            return false;
 
        // Columns are compared by object identity and position, not by name. A key on (a,b) does
        // not match an index on (b,a) or an index on (a,b,c).
        for (int colIdx = 0; colIdx < uniqueKey.getKeyedColumns().size(); colIdx++)
        
            if (uniqueKey.getKeyedColumns().get(colIdx) != 
              index.getColumns().get(colIdx))

                return false;
        
        return true;        
    }

    /**
     * Returns the Index record if there is an index being used for the primary key
     * of the table.
     * @return An Index class if the primary key is found otherwise returns null.
     * @throws MdException
     */
    public Index getIndexUsedInPrimaryKey() throws MdException
    {
       // The scan runs backwards, so when several indexes are used by the primary key, the one
       // last in list order is returned.
       List indexes = new ArrayList(((PhysicalTable)m_Metadata).getIndexes());

       for (int i = indexes.size() - 1; i >= 0; --i)
       {
           Index theIndex = (Index)indexes.get(i);
           
           if (((IndexCG)CodeGenUtil.getCodeGenClass((Index)indexes.get(i))).getPrimaryKeyUsingIndex() != null)
               return theIndex;
       }

       return null;
    }

    /**
     * Returns the list of indexes to create.  The list that is created  
     * varies from what is returned by <code>getIndexesNotInPrimaryKey</code> and
     * <code>getIndexesNotInUniqKeys</code> depending on the value of 
     * <code>m_excludeCOwnFromIndexCreate</code>.
     * <p>
     * If <code>m_excludeCOwnFromIndexCreate</code> is true, this method
     * returns the list returned by <code>getIndexesNotInUniqKeys</code>
     * <p>
     * If <code>m_excludeCOwnFromIndexCreate</code> is false, this method
     * returns the list returned by <code>getIndexesNotInPrimaryKey</code>
     * <p>
     * The default value for <code>m_excludeCOwnFromIndexCreate</code> is true.
     * @see #setExcludeCOwnFromIndexCreate
     * @return A list of index metadata objects.
     * @throws MdException
     */
    public List getIndexesToCreate() throws MdException
    {
       // The flag defaults to true, so indexes matching any unique key are left out unless
       // setExcludeCOwnFromIndexCreate(false) was called.
       if (m_excludeCOwnFromIndexCreate)
        return this.getIndexesNotInUniqKeys();
       else
        return this.getIndexesNotInPrimaryKey();
    }
    
    /**
     * Returns the list of unique keys defined for the table.
     * @return A list of UniqueKey metadata objects.
     * @throws MdException
     */
    public List getUniqueKeysToCreate() throws MdException
    {
        m_table = (PhysicalTable)getMetadataClass();
       
        return m_table.getUniqueKeys();
    }

    /**
     * A list of indexes that do not match any unique key of the table.
     * @return A List of index metadata objects.
     * @throws MdException
     */
    public List getIndexesNotInUniqKeys() throws MdException
    {
       // The list is a copy, walked backwards so removals keep the remaining indexes in place.
       List indexes = new ArrayList(((PhysicalTable)m_Metadata).getIndexes());
       List uniqueKeys = new ArrayList(((PhysicalTable)m_Metadata).getUniqueKeys());
       int numUniqueKeys = uniqueKeys.size();

       for (int i = indexes.size() - 1; i >= 0; --i)
       {
           Index index = (Index)indexes.get(i);
       
           for (int ukIdx = 0; ukIdx < numUniqueKeys; ukIdx++)
           {
             if (indexMatchesUniqueKey(index, (UniqueKey)uniqueKeys.get(ukIdx)))
             {
               indexes.remove(i);
               break;
             }
           } 
               
       }

       return indexes;
    }
 
    /**
     * Looks for and returns the 'VIEW' or 'WORKVIEW' property.  
     * @param xform
     * @return the property, or null if neither exists
     * @throws MdException
     */
    private Property getViewProperty(TransformationStep xform) throws MdException 
    {
        OptionsPropertyHandler opl = new OptionsPropertyHandler(xform);

        // Check the "VIEW" property first, then "WORKVIEW".

        Property ppt;
        // The VIEW property takes precedence over WORKVIEW.
        if ((ppt = opl.getSpecificProperty("VIEW")) != null)
            return ppt;
        return opl.getSpecificProperty("WORKVIEW");
    }

    /**
     * Looks for and returns the DI table type (either data or view).  The value is either
     * be in plugin.getMemberTypeTarget or is checked for in the options which depends on 
     * the type of transform.
     * @param t
     * @return
     * @throws MdException
     */
    public String getMemberType(CMetadata t) throws MdException
    {
        return getMemberType(t, null);
    }
    public String getMemberType(CMetadata t, CodegenRequest request) throws MdException
    {
        m_table = (PhysicalTable)m_Metadata;
        String mt = m_table.getMemberType();

        TransformationStep xform = CodeGenUtil.getTransformationStep(t);

        // Without a transformation step the result is always "DATA", whatever member type the
        // table holds.
        if (xform == null)
            return "DATA";
        
        TransformInterface plugin = CodeGenUtil.getPluginInterface(xform);
    
        String className = CodeGenUtil.getPluginClass(t);
        //
        // A FileReader target without a member type uses the plugin default, or
        // depends on whether its external table source creates a view.
        //
        if ((className != null) && (className.equals("com.ralnoro.wadmin.visuals.FileReader") )&& "".equals(mt) )
        {
            //
            // Find the member type by checking output plugin interface.
            //
            
            if (plugin instanceof TransformViewInterface)
                mt = ((TransformViewInterface)plugin).getMemberTypeTargetDefault();
            else
                mt = "DATA";

            if ( !xform.getTransformations().isEmpty() )
            {
                ClassifierMap map = (ClassifierMap) xform.getTransformations().get(0);
                if ( !map.getClassifierSources().isEmpty() )
                {                   
                    if (map.getClassifierSources().get(0) instanceof ExternalTable)
                    {
                        ExternalTableCG exCG = (ExternalTableCG) CodeGenUtil.getCodeGenClass((ExternalTable) map.getClassifierSources().get(0),true);
                        ServerContext vAPSC = (ServerContext)exCG.getModel().getAppServerDC();
                        ServerContext aAPSC = null;
                        if (request != null)
                        		aAPSC = request.getAppServerContext();
                        if (!exCG.getModel().isCreateView())
                            mt = "DATA";
                        // the external table's application server differs from the request's
                        else if (vAPSC != null && aAPSC!= null && !aAPSC.getFQID().equals(vAPSC.getFQID()))
                            mt = "DATA";		  				
                        else
                            mt = "VIEW";
                    }
                }
            }
            
            return mt;
        }

        // A member type that is blank after trimming is worked out from the step. Any other member
        // type on the table is returned unchanged.
        if ("".equals(mt.trim()))
        {
            // 
            // Find the member type by checking output plugin interface.
            mt = "DATA";
            if (plugin != null && plugin instanceof TransformViewInterface)
            {
                TransformViewInterface tvi = (TransformViewInterface)plugin;
                OptionsPropertyHandler opl = new OptionsPropertyHandler(xform);

                boolean viewFlag;
                String vmd;

                // If the plugin names a view property and the step's options contain it, that
                // option's value decides. Otherwise the plugin's target default decides, and only
                // an exact "VIEW" counts as a view.
                if (((vmd = tvi.getViewPropertyName()) != null) &&
                    opl.getSpecificProperty(vmd) != null)
                {

                    // Value is stored in the preferences of the
                    // transformation.
                    viewFlag = opl.stringToBoolean(opl.getSpecificOptionValue(vmd));
                }
                else
                {
                    viewFlag = tvi.getMemberTypeTargetDefault().equals("VIEW");
                }

                mt = viewFlag ? "VIEW" : "DATA";
            }
            else
            {
                // Property is stored in the transformation.

                OptionsPropertyHandler opl = new OptionsPropertyHandler(xform);
                // For plugins without a view interface, the default value of the VIEW property
                // decides, or of WORKVIEW when VIEW is absent. A missing property means DATA.
                Property pp = getViewProperty(xform);
                boolean viewFlag = pp != null && opl.stringToBoolean(pp.getDefaultValue());

                if (viewFlag)
                    mt = "VIEW";

            }
        }
        return mt;
    }

    /**
     * Calls through using the defeult transformation step and returns the value from
     * <code>isView(t)</code>.
     * @see #isView(TransformationStep)
     * @throws MdException
     */
    public boolean isView() throws MdException
    {
        m_table = (PhysicalTable)m_Metadata;
        TransformationStep xform = null;

        // Uses the first step of the first classifier map that targets this table. Null is passed
        // when there is none.
        if (!m_table.getTargetClassifierMaps(false).isEmpty())
        {
            List steps = ((ClassifierMap)m_table.getTargetClassifierMaps(false).get(0)).getSteps();
        
            if (!steps.isEmpty()) 
                xform = (TransformationStep)steps.get(0);
        }

        return isView(xform);
    }
    
    /**
     * Returns whether the DI table type is view.  The value is either
     * be in plugin.getMemberTypeTarget or is checked for in the options which depends on 
     * the type of transform.
     * @param xform
     * @return
     * @throws MdException
     */
    public boolean isView(TransformationStep xform) throws MdException
    {
        return isView(xform, null);
    }
    public boolean isView(TransformationStep xform, CodegenRequest request ) throws MdException
    {
        String mt = getMemberType(xform, request);
  
        // The comparison is exact and case-sensitive.
        return mt.equals("VIEW");
    }
    
    /**
     *  Gets the database schema for a Physical Table.
     *  @throws MdException
     *  @param  request
     * @return the database schema, or null if the table package is not one
     */
    public DatabaseSchema getDatabaseSchema(CodegenRequest request) throws MdException
    {
        m_table = (PhysicalTable)getMetadataClass();
        RelationalSchema dps = m_table.getTablePackage();

        // Only a database schema package is returned. A library package yields null.
        if (dps instanceof DatabaseSchema)
            return (DatabaseSchema)dps;
        else
            return null;
    }
    
    /**
     * Returns the first DeployedComponent of the table's database schema.
     * @param request
     * @return the DeployedComponent, or null if there is none
     */
    public DeployedComponent getSchemaDeployedComponent(CodegenRequest request)
        throws MdException
    {  
    	DeployedComponent host = null;
        
    	// Obtains deploy from the schema. There is a one-to-one relation ship between
        // schema and deploy component.
        DatabaseSchema schema = getDatabaseSchema(request);

        if ( schema != null )
        {
            List deployedComponentList = schema.getDeployedComponents();
            
            // The first entry that is a DeployedComponent is used.
            for (int i=0; i<deployedComponentList.size(); i++)
            {
                Object cmd = deployedComponentList.get(i);
                                    
                if (cmd instanceof DeployedComponent)
                {
                    host = (DeployedComponent)cmd;
                    break;
                }
            }
        }
    	
        return host;
    }

    /**
     * Compares this table's deployed component with that of another table.
     * @param cgtable
     * @return
     * @throws MdException
     */
    public boolean equalsDeployedComponent(final CodegenRequest request,
        final PhysicalTableCG cgtable)
        throws MdException
    {
        boolean result = false;
        m_table = (PhysicalTable)getMetadataClass();
        SASLibrary lib1 = getBestDeployment(request).getLibrary();
        // If either table's library cannot be resolved, the result is false.
        if (lib1 == null) {
            return result;
        }

   	SASLibraryCG lib1cg = (SASLibraryCG)CodeGenUtil.getCodeGenClass(lib1);        

        SASLibrary lib2 = cgtable.getBestDeployment(request).getLibrary();
        if (lib2 == null) {
            return result;
        }

   	SASLibraryCG lib2cg = (SASLibraryCG)CodeGenUtil.getCodeGenClass(lib2);        

        // check if both are produced from the same DL or already local to the current server
        if (!(m_table instanceof WorkTable) || 
            !(cgtable.getMetadataClass() instanceof WorkTable))
        {
           ServerSupport server1 = lib1cg.getServer(request);
           ServerSupport server2 = lib2cg.getServer(request);
    
           // check if this table is remote, if not then no problem
           if (     !server1.checkLocal(request.getCurrentServer())
                 || !server2.checkLocal(request.getCurrentServer())
               ) 
           {  // we are either using another DBMS server or DI_server
    
               return false;
           }
        } 
        
        DeployedComponent engine = cgtable.getSchemaDeployedComponent(request);
        
        DeployedComponent engine2 = getSchemaDeployedComponent(request);
        
        // Both tables need a database schema with a deployed component, and the two FQIDs must
        // match. Two tables without schemas compare false.
        if (engine != null && 
            engine2 != null && 
            engine.getFQID().equals(engine2.getFQID()))
            result = true;
        
        return result;
    }

    /**
     * This method checks if all physical tables in the list are having the same
     * deployed schema.  If that is the case, we can send the SQL to the Engine
     * without worrying about the location of the tables.
     * 
     * @param tableList
     * @return boolean
     * @throws MdException
     */
    public static boolean hasEqualDeployedComponents(final List tableList, final CodegenRequest request)
    throws MdException 
    {
        boolean equal = true;
        
        // one table, always true
        if (tableList.size() == 1)
            return true;
         
        PhysicalTableCG cgtable = (PhysicalTableCG)CodeGenUtil.getCodeGenClass(
                                                          (PhysicalTable)tableList.get(0));

        // Each table is compared only against the first one, and the loop stops at the first
        // mismatch.
        for (int i=1; i<tableList.size(); i++) 
        {
            PhysicalTable table2 = (PhysicalTable)tableList.get(i);
            PhysicalTableCG cgtable2 = (PhysicalTableCG)CodeGenUtil.getCodeGenClass(table2);

            if (!cgtable.equalsDeployedComponent(request, cgtable2))
            {
                equal = false;
                break;
            }
        }
        
        return equal;
    }
    
    /**
     * This method moves the table to the SASLibrary being specified by 
     * transforms.  The current method does this by appending all rows 
     * of the source table to the table represented by the library given.  
     * If the table does not exist in the library, the table will be
     * created with input column orderedMap and with the parameter <i>caseFlag<i>
     * and <i>specialcharFlag</i> as the DBMS Props.
     * @param request
     * @param store
     * @param library
     * @param caseFlag
     * @param specialcharFlag
     * @throws MdException
     */
    public void moveTableToLibrary(CodegenRequest request,
        MdObjectStore store,
        SASLibrary library, boolean caseFlag, boolean specialcharFlag)
        throws MdException
    {
        moveTableToLibrary(request, store, library, true, 
            null, caseFlag, specialcharFlag);
    }
    
    /**
     * This method moves the table to the SASLibrary being specified by 
     * transforms.  The current method does this by appending all rows 
     * of the source table to the table represented by the library given.  
     * If the table does not exist in the library, the table will be
     * created with input column orderedMap and with the parameter <i>caseFlag<i>
     * and <i>specialcharFlag</i> as the DBMS Props.
     * @param request
     * @param store
     * @param library
     * @param dropExisting
     * @param additionalExpressions
     * @param caseFlag
     * @param specialcharFlag
     * @throws MdException
     */
    public void moveTableToLibrary(final CodegenRequest request,
                                          final MdObjectStore store,
                                          final SASLibrary library,
                                          final boolean dropExisting,
                                          final List additionalExpressions,
                                          final boolean caseFlag, 
                                          final boolean specialcharFlag)
                   throws MdException
               {
                   final String requestedSourceTable = getDataLocation(request, false ,true);
                    
                   final PhysicalTable reqUploadTable = getUploadTable(request, store, library, 
                                                                 caseFlag, specialcharFlag);
         
                   Loader loader = new Loader(request, reqUploadTable);
                 
                   DBMSSTORE loadTransform = loader.getDBMSSTORE();
                   List objectList = new ArrayList();
                   objectList.add(reqUploadTable);
                   
                   // VALIDVARNAME=ANY is emitted when the upload table keeps case, or when it
                   // allows special characters and the global ValidVarName is not already ANY. The
                   // Case and SpecChar global data are then set from the table, defaulting to "N".
                   if (DBMSNamesPropertyHandler.getCasePropertyValue(reqUploadTable).equals("Y") || 
                      (DBMSNamesPropertyHandler.getSpecCharPropertyValue(reqUploadTable).equals("Y") && 
                       !request.getGlobalData("ValidVarName").equals("ANY"))) {
              
                     request.addSourceCode("options VALIDVARNAME = ANY; \n\n");
                      
                     request.setGlobalData("Case", DBMSNamesPropertyHandler.getCasePropertyValue(reqUploadTable, "N"));
                       
                     request.setGlobalData("SpecChar", DBMSNamesPropertyHandler.getSpecCharPropertyValue(reqUploadTable, "N"));
                   }   
                          
                   // The generated code runs in this order: the loader's access path, then a macro
                   // that prepares the target table, appends the rows, builds indexes and
                   // constraints, and records &syserr.
                   loadTransform.accessPath(request, false);
                   request.addSourceCode("%macro etls_pushToDBMS();\n").indent();
                   
                   // With dropExisting, the target is always dropped and recreated, and
                   // etls_tableExist is set to 0 in the generated code.
                   if (dropExisting) {
                     
                     loadTransform.drop(request, false);
                     loadTransform.create(request, false, false, false, false);
                     request.addSourceCode("%let etls_tableExist = 0; \n\n"); 
                   }  else {
                       
                     loadTransform.exist(request);
                     loadTransform.create(request, true, false, false, false);        
          
                     // The %else continues the %if block that the exist and create calls just
                     // above leave open, so those two calls must stay directly before it. When the
                     // table already exists, this branch deletes all of its rows so that the
                     // append below starts from an empty table.
                     request.addSourceCode("%else; \n").addSourceCode("%do;\n").indent();
                     loadTransform.deleteAllRows(request, true);
                     request.unIndent().addSourceCode("%end;\n\n");
                   } 
          
                   // The base is the loader's table, and the data is this table's
                   // libref-qualified, request-quoted location captured at the start. FORCE lets
                   // the append go ahead when the two tables' variables differ.
                   request.addSourceCode("proc append base = ").addSourceCode(loadTransform.getDataLocation(request)).
                           addSourceCode("\n").indent();
          
                   if (additionalExpressions != null && !additionalExpressions.isEmpty()) 
                   {
                     int size = additionalExpressions.size();
                      
                     // Each additional expression goes on its own line inside one pair of
                     // parentheses after the base name.
                     request.addSourceCode("(\n").indent();
          
                     for(int i = 0; i < size; i++)
                        request.addSourceCode((String) additionalExpressions.get(i)).addSourceCode("\n");
          
                     request.unIndent().addSourceCode(")\n");
                   }
              
                   request.addSourceCode("data = ").addSourceCode(requestedSourceTable).
                           addSourceCode(" force; \n").unIndent().addSourceCode("run;\n\n");
          
                   // Indexes and constraints are created only after the rows are loaded.
                   loadTransform.createIndexAndConstraintsConditionally(request);
                   
                   request.genRCSetCall("&syserr");     
    
                   // The macro is closed and called straight away, so the push runs where this
                   // code is placed.
                   request.unIndent().addSourceCode("%mend etls_pushToDBMS;\n").addSourceCode("%etls_pushToDBMS;\n\n");
               }
     
     /**
      * This method takes the data table, and creates a duplicate of the table within
      * the destination library as a PhysicalTable.
      * @param request
      * @param store
      * @param library
      * @param caseFlag
      * @param specialcharFlag
      * @return the copy of the table
      * @throws MdException
      */
    public PhysicalTable getUploadTable(CodegenRequest request, MdObjectStore store, SASLibrary library,
        boolean  caseFlag, boolean  specialcharFlag) throws MdException
    {
        m_table = (PhysicalTable)getMetadataClass();
        
        // Get table's DBMS Names Property Set and make sure it exists since 
        // all DBMSSTORE's need this property set
        if (DBMSNamesPropertyHandler.getDBMSNamesPropertySet(m_table) == null)
        {
            // No DBMS names property set
    
            String caseFlg = DBMSNamesPropertyHandler.getCasePropertyValue(m_table);
            String splcharFlg = DBMSNamesPropertyHandler.getSpecCharPropertyValue(m_table);
    
            // Case something not set, use global settings
            if (caseFlg.length() == 0)
                caseFlg = DBMSNamesPropertyHandler.getGlobalCaseValue();
            if (splcharFlg.length() == 0)
                splcharFlg = DBMSNamesPropertyHandler.getGlobalSpecCharValue();
    
            // add DBMS names property set and save
            DBMSNamesPropertyHandler.createDBMSNamesPropertySet(m_table, 
                caseFlg, splcharFlg);
        }
      
        PhysicalTable newTable = null;
        RelationalSchema dbSchema = null;
               
        // Without a store, a new one is created on top of the table's own store to hold the copy.
        if (store == null)
            store = MdObjectFactory.createObjectStore(m_table.getObjectStore(),
                                                      "PhysicalTableCG: MoveToDBMS Store");
                                                      
        // Create copy of current table
        newTable = (PhysicalTable)MdObjectFactory.createComplexMetadataObject(store,
                                                                              m_table.getObjectStore(),
                                                                              m_table);
        
        // use a database schema of the library if there is one, otherwise the library
        List childPackages = library.getUsingPackages();

        // The library itself becomes the copy's package unless one of its using packages is a
        // database schema, in which case the first such schema is used.
        dbSchema = (RelationalSchema)library;
        // is there a Schema in the childList?
        for (int itemIdx=0; itemIdx<childPackages.size(); itemIdx++) {

          if (childPackages.get(itemIdx) instanceof DatabaseSchema) {
             dbSchema = (RelationalSchema)childPackages.get(itemIdx);
             break;
          }
        }

       // remove the copy from the request's cache
       request.removeObjectFromCache(newTable);

       // add DBMS names property set and save
       DBMSNamesPropertyHandler.createDBMSNamesPropertySet(newTable, 
                                                           caseFlag ? "Y" : "N",
                                                           specialcharFlag ? "Y" : "N");

       newTable.setTablePackage(dbSchema);

       request.removeObjectFromCache(newTable);
       
       return (newTable); 
    }    
    
    
    /**
     * Set the action to perform on unquoted table names.
     * @param unquotedTableNameAction a String containing one of the flags
     * UNQUOTED_ACTION_UPCASE, UNQUOTED_ACTION_LOWERCASE, or UNQUOTED_ACTION_NOTHING.
     */
    public void setUnquotedTableNameAction(String unquotedTableNameAction)
    {
        // There is no check on the value. Anything other than "U" or "L" leaves names unchanged,
        // the same as UNQUOTED_ACTION_NOTHING.
        m_unquotedTableNameAction = unquotedTableNameAction;
    }
    
    /**
     * Sets a true or false value to determine whether indices associate with unique keys
     * and the primary key should be excluded from creation when defining table indices.
     * @param argExclude If true indicate that unique key creation indices should not be created.
     */
    public void setExcludeCOwnFromIndexCreate(boolean argExclude)
    {
        this.m_excludeCOwnFromIndexCreate = argExclude;
    }
    
    /**
     * <code>toString</code> simply calls toString() on the class's MetadataClass
     * @return  a textual representation of class metadata.
     */
    public String toString()
    {
        if (getMetadataClass() != null)
            return getMetadataClass().toString();
        else
            return super.toString();
    }
}
