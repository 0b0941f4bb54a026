package com.ralnoro.codegen;

import com.ralnoro.metadata.AssociationList;
import com.ralnoro.metadata.CMetadata;
import com.ralnoro.metadata.Classifier;
import com.ralnoro.metadata.ClassifierMap;
import com.ralnoro.metadata.DataTable;
import com.ralnoro.metadata.DatabaseSchema;
import com.ralnoro.metadata.Event;
import com.ralnoro.metadata.ExternalTable;
import com.ralnoro.metadata.MdException;
import com.ralnoro.metadata.PhysicalTable;
import com.ralnoro.metadata.Property;
import com.ralnoro.metadata.RelationalSchema;
import com.ralnoro.metadata.SASLibrary;
import com.ralnoro.metadata.ServerContext;
import com.ralnoro.metadata.StepPrecedence;
import com.ralnoro.metadata.SyncStep;
import com.ralnoro.metadata.TransformationStep;
import com.ralnoro.metadata.WorkTable;
import com.ralnoro.wadmin.plugins.TransformInterface;
import com.ralnoro.wadmin.plugins.TransformLoaderInterface;
import com.ralnoro.wadmin.visuals.WAdminTreeObject;
import com.ralnoro.workspace.OptionsPropertyHandler;
import com.ralnoro.workspace.SASCodeGeneration;
import com.ralnoro.workspace.TransformUtil;
import com.ralnoro.workspace.WAdminResource;
import com.ralnoro.workspace.Workspace;

import java.util.HashMap;

/**
*  Provides static utility methods for obtaining DBMS-specific CodeGenInterface objects.
* <br>
* <br>
*
*/
public class CodeGenUtil
{
    private static WAdminResource bundle = WAdminResource.getBundle(CodeGenUtil.class);
    private static final int CACHE_SIZE = 50;
    static HashMap m_cache = new HashMap(CACHE_SIZE);
    private static final String CLASS_NAME = "CLASS";
    private static final String DEFAULT_DBMS = "SAS";
    public static final String FILE_WRITER_CLASS = "com.ralnoro.wadmin.visuals.FileWriter";
    public static final String FILE_READER_CLASS = "com.ralnoro.wadmin.visuals.FileReader";
    
    /**
    *  Returns a CodegenInterface object for the specified metadata object.<br>
    *
    *  @param  curObject  Metadata object for which to return CodegenInterface implementation<br>
    */
    public static CodeGenInterface getCodeGenClass(CMetadata curObject) throws MdException
    {
        return (getCodeGenClass(curObject, false));
    }
    
    /**
     *  Returns a CodegenInterface object for the specified metadata object.<br>
     * <br>
     *  @param  curObject  Metadata object for which to return CodegenInterface implementation<br>
     *  @param  noCaching If true, the CodegenInterface will not be added to the cache<br>
     */
     public static CodeGenInterface getCodeGenClass(CMetadata curObject, boolean noCaching) throws MdException
     {
        // Lookup order is the cache by FQID first, then a DBMS-specific class for tables, then a
        // class named after the metadata type in com.ralnoro.codegen. For example, a Column loads
        // ColumnCG, and a table whose DBMS name is "Xyz" tries com.ralnoro.codegen.XYZ.
        String dbms = DEFAULT_DBMS;
        String className = null;
        CodeGenInterface  codeGenClass = null;
        
        codeGenClass = (CodeGenInterface) m_cache.get(curObject.getFQID());

        // With noCaching the cache is still read, but its entry is ignored. A cached generator is
        // reused only while it is still bound to metadata that has an FQID.
        if (noCaching || codeGenClass == null || codeGenClass.getMetadataClass() == null || codeGenClass.getMetadataClass().getFQID() == null)
        {
            // getInterfaces() lists only the interfaces the implementing class declares directly.
            // The class of curObject must declare one from com.ralnoro.metadata, and the first such
            // interface supplies the type name.
            Class[] interfaces = curObject.getClass().getInterfaces();
            int index = 0;
            
            while(interfaces.length > 0)
            {
                Class obj = interfaces[index];
                Package pack = obj.getPackage();
                
                if(pack.getName().equals("com.ralnoro.metadata"))
                {
                    className = obj.getName();
                    break;
                }
                
                index++;
            }
    
            // Strips the package, e.g. "com.ralnoro.metadata.PhysicalTable" becomes "PhysicalTable".
            className = className.substring(className.lastIndexOf(".") + 1);
    
            boolean isDBMSCodeGenClass = false;
    
            if (className.equals("PhysicalTable") || className.equals("WorkTable"))
            {
                String metadataType = className;
                // The cast requires WorkTable objects to also be PhysicalTable objects.
                dbms = getDBMSProductName((PhysicalTable) curObject);
                // The upper-cased product name is used as the simple class name, e.g. "SAS"
                // becomes com.ralnoro.codegen.SAS.
                className = dbms.toUpperCase();
                isDBMSCodeGenClass = true;
    
                try
                {
                    codeGenClass = (CodeGenInterface)Class.forName("com.ralnoro.codegen." + className).newInstance();
                }
                catch(Exception loadException)
                {
                	// no DBMS-specific class, fall back to the generic one for the metadata type
                	className = metadataType + "CG";
                }
            }
            else
			if (className.equals("ClassifierMap") || className.equals("Select") || className.equals("Join"))
			{
				// Select and Join share the ClassifierMap generator.
				className = "ClassifierMapCG";
			}
			else
			if (className.equals("ServerContext"))
			{
				className = "DeployedComponentCG";
			}
			else
			{
				className = className + "CG";
			}

    
            boolean loaded = false;
    
            while(loaded != true)
            {
                try
                {
                    codeGenClass = (CodeGenInterface)Class.forName("com.ralnoro.codegen." + className).newInstance();
                    loaded = true;
                }
                catch (ClassNotFoundException e)
                {
                    if (isDBMSCodeGenClass)
                    {
                        // A missing class becomes a CodegenException naming the class that was
                        // tried.
                        throw new com.ralnoro.codegen.CodegenException(bundle.messageString("CodeGenUtil.UnknownDBMS.msg.txt",className));
                    }
                    throw new com.ralnoro.codegen.CodegenException(bundle.messageString("CodeGenUtil.UnknownObject.msg.txt",className));
                }
                catch(Exception e)
                {
                    System.out.println(e);
                    e.printStackTrace();
                    // a class that cannot be made a generator fails the same way on each try
                    throw new com.ralnoro.codegen.CodegenException(bundle.messageString("CodeGenUtil.BadClass.msg.txt",className));
                }
            }
        }
        // Rebinding happens on cache hits too, so a cached generator always points at the
        // CMetadata instance passed most recently for that FQID.
        codeGenClass.setMetadataClass(curObject);

       	// Without caching, the new instance is not stored, and any existing entry for the FQID is
       	// left in place.
       	if (! noCaching)
			m_cache.put(curObject.getFQID(), codeGenClass);

        return (codeGenClass);
    }
        
    public static String getPluginClass(CMetadata curObject) throws MdException
	{
		// Returns the default value of the first step property named "CLASS", compared ignoring
		// case. It returns null when there is no step or no such property.
		String className = null;
		
		TransformationStep triggeringTransformStep = getTransformationStep(curObject);
		
		if (triggeringTransformStep == null)
			return className;
		
		AssociationList properties = triggeringTransformStep.getProperties();
		
		for (int i=0; i<properties.size(); i++)
		{
		    Property property = (Property)properties.get(i);
			if (property.getPropertyName().equalsIgnoreCase(CLASS_NAME))
			{
				className = property.getDefaultValue();					
				break;
			}
		}
		
		return className;
	}
	
	/** Utility method to return the transformation step associated with this
	 * event or ClassifierMap.
	 * 
	 * @return TransformationStep
	 * 
	 * @exception MdException
	 */
	public static TransformationStep getTransformationStep(CMetadata curObject) throws MdException
	{
		// Events use their first triggering transform and ClassifierMaps use their first step;
		// each is expected to have at least one. Any other type that is not a TransformationStep
		// yields null.
		TransformationStep triggeringTransformStep = null;
		if (curObject instanceof Event)
		{
			triggeringTransformStep = (TransformationStep)((Event)curObject).getTriggeringTransforms(false).get(0);
		}
		else
		if (curObject instanceof TransformationStep)
		{		
			triggeringTransformStep = (TransformationStep)curObject;
		}
		else
		if (curObject instanceof ClassifierMap)
		{
			triggeringTransformStep = (TransformationStep)((ClassifierMap)curObject).getSteps(false).get(0);
		}
		
		return triggeringTransformStep;
	}

	/** For Plug-Ins, this utility method will return the TransformInterface object.  It returns null
	* if the metadata object is not a Plug-In.
	*
	* @return TransformInterface
	* @exception MdException
	*/
	public static TransformInterface getPluginInterface(CMetadata curObject) throws MdException
	{
		TransformInterface transform = null;

		String className = getPluginClass(curObject);
		
		// Returns null for a null or empty class name. Otherwise the lookup goes through the
		// workspace tree object, which must be a WAdminTreeObject.
		if(className != null && className.length() > 0)
			transform = ((WAdminTreeObject)Workspace.getWorkspace().getTreeObject()).getTransformManager().getTransform(className);
		
		return transform;
	}

	/** For Plug-Ins, this utility method will return the TransformInterface object.  It returns null
	 * if no class name is given.
	 * 
	 * @return TransformInterface
	 * 
	 * @exception MdException
	 */
	public static TransformInterface getPluginInterface(String className) throws MdException
	{
		TransformInterface transform = null;
		
		if(className != null && className.length() > 0)
			transform = ((WAdminTreeObject)Workspace.getWorkspace().getTreeObject()).getTransformManager().getTransform(className);
		
		return transform;
	}

	/** This utility method will return the property role for the Implementing Class.
	 *
	 * @return String
	 * @exception MdException
	 */
	public static String getPluginClassPropertyRole(CMetadata curObject) throws MdException
	{
	    // Unlike getTransformationStep, every non-Event object is cast to ClassifierMap, so
	    // curObject must be an Event or a ClassifierMap.
	    TransformationStep transformationStep = null;

	    if (curObject instanceof Event)
	    {
	        transformationStep = (TransformationStep)((Event)curObject).getTriggeringTransforms(false).get(0);
	    }
	    else
	    {
	        transformationStep = (TransformationStep)((ClassifierMap)curObject).getSteps(false).get(0);
	    }

	    AssociationList properties = transformationStep.getProperties();

	    // Returns the role of the first "CLASS" property, or null if there is none.
	    String rc = null;
	    for(int i=0; i<properties.size(); i++)
	    {
	      Property property = (Property)properties.get(i);
	      if (property.getPropertyName().equalsIgnoreCase(CLASS_NAME))
	      {
	        rc = property.getPropertyRole();
	        break;
	      }
	    }

	    return rc;
	}

    /**
    *  Clears the cache. This method should be invoked to clear the cache
    *  when ever new CodeGenRoot objects have been added to cache and are no longer used.
    * <br>
    * <br>
    */
    public void clearCodeGenCache()
    {
        // The cache is static, so this clears entries for every caller, not just this instance.
        m_cache.clear();
    }

    /**
    *  Returns the cache. This method may be called to determine the contents
    *  of the CodeGenRoot object cache.
    * <br>
    * <br>
    */
    public HashMap getCodeGenCache()
    {
        // Returns the live shared map, so changes made through it affect later lookups.
        return m_cache;
    }
       
    /**
    *  Removes the CodeGenRoot object for the given CMetadata object from the cache.
    *  Subsequent calls to {@link com.ralnoro.codegen.CodeGenUtil#getCodeGenClass(CMetadata)}
    *  for this metadata object will create a new CodeGenRoot instance.
    * <br>
    * <br>
    * @param cMetadata The CMetadata object for which the CodeGenRoot should be removed from cache.
    */
    public void removeObjectFromCache(CMetadata cMetadata)
    {
        // Removal is by FQID, so any object with the same FQID drops the entry.
        m_cache.remove(cMetadata.getFQID());
    }
    
	/** Returns the client DBMS product name of the table, or SAS if none is defined.
	 */
	public static String getDBMSProductName(PhysicalTable table) throws MdException
	{
		String dbmsName = TransformUtil.getClientDBMSProductName(table);
		// A null or empty client DBMS name falls back to "SAS".
		if(dbmsName != null && dbmsName.length() > 0)
		{
			return dbmsName;
		}
		return DEFAULT_DBMS;
	}

	/**
	 * Analyze if metadata object is a loader transformation, a described by classifier 
	 */
	public static boolean isLoaderTransformation(CMetadata curObject) throws MdException 
	{
		return  isLoaderTransformation(curObject, true);
	}

	
	
	/**
	 * Analyze if metadata object is a loader transformation, optionally analyze the classifiers
	 */
	public static boolean isLoaderTransformation(CMetadata curObject, boolean isLookingAtClassifiers) throws MdException 
	{
		// A loader needs a non-empty plug-in class other than FILE_WRITER_CLASS (compared ignoring
		// case). It must also either implement TransformLoaderInterface or, when classifiers are
		// examined, write to a PhysicalTable target.
		String   oldPlugin = getPluginClass(curObject);
		TransformInterface transform = getPluginInterface(oldPlugin);
		boolean isLoaderTransform = false;
		ClassifierMap map = null;

		if(curObject instanceof ClassifierMap)
		{
			map = (ClassifierMap)curObject;
		}
		else
		if(curObject instanceof TransformationStep && !((TransformationStep)curObject).getTransformations().isEmpty())
		{
			// A step is judged by its first transformation; a step with none has no map to
			// examine.
			map = (ClassifierMap)((TransformationStep)curObject).getTransformations().get(0);
		}
		
		if(oldPlugin != null && 
		   oldPlugin.length() > 0 && 
		   !CodeGenUtil.FILE_WRITER_CLASS.equalsIgnoreCase(oldPlugin)) 
		{
			if (transform instanceof TransformLoaderInterface)
			{
				isLoaderTransform = true;
			}
			else
			if(map != null && isLookingAtClassifiers)
			{
				  // A target that is a physical table makes this a loader transformation
				int targetSize = map.getClassifierTargets().size();
				for(int targetsIndex = 0; targetsIndex < targetSize; targetsIndex++)
				{
					Classifier curTarget = (Classifier)map.getClassifierTargets().get(targetsIndex);
					// The type-name check counts only objects whose metadata type is exactly
					// "PhysicalTable", which excludes subtypes such as WorkTable that also pass
					// instanceof.
					if(curTarget instanceof PhysicalTable && curTarget.getCMetadataType().equals("PhysicalTable"))
					{
						isLoaderTransform = true;
						break;
					}
				}
			}
		}
		
		return isLoaderTransform;
	}   
	
	public static SASLibrary getLibrary(DataTable dataTable) 
	{
		// Returns the schema itself when it is a SASLibrary, or a DatabaseSchema's first using
		// package when that is a SASLibrary. Otherwise, or on MdException, it returns null.
		SASLibrary lib = null;
		try
		{
			RelationalSchema schema = dataTable.getTablePackage();
			if(schema != null)
			{
				if(schema instanceof SASLibrary)
					lib = (SASLibrary)schema;
				else
				if(schema instanceof DatabaseSchema)
				{
					DatabaseSchema dbSchema = (DatabaseSchema)schema;
					if(!dbSchema.getUsedByPackages().isEmpty() && dbSchema.getUsedByPackages().get(0) instanceof SASLibrary)
						lib = (SASLibrary)dbSchema.getUsedByPackages().get(0);
				}
			}
		}
		catch(MdException mde)
		{
		}
		return lib;
	}
	
	/**
	 * Generates the necessary macros and options for a passed TransformationTable based on the
	 * connection in the passed connect.  
	 * @param cMetadata The metadata object (table or transforms)
	 * @param connect The connect string. This connect string may be obtained from the CodegenRequest object.
	 * @param withOptions Boolean determining if options statements should also be generated.
	 * @return StringBuffer containing code.
	 * @throws MdException
	 */
	public static StringBuffer genMetadataMacrosAndOptions(CMetadata cMetadata, ServerContext connect, boolean withOptions)
	   throws MdException
	{
		return (new SASCodeGeneration()).getMetadataMacrosAndOptions(cMetadata, connect, withOptions, null, null);
	}

	/**
	 * Generates the necessary macros and options for a passed TransformationTable based on the
	 * connection in the passed connect.  This method may be invoked with non-null values for the
	 * macro and option prefixes as well.
	 * @param cMetadata The metadata object (table or transforms)
	 * @param connect The connect string. This connect string may be obtained from the CodegenRequest object.
	 * @param withOptions Boolean determining if options statements should also be generated.
	 * @param macroPrefix Prefix for the generated macros, may be null.
	 * @param optionPrefix Prefix for the generated options, may be null.
	 * @return StringBuffer containing code.
	 * @throws MdException
	 */
	public static StringBuffer genMetadataMacrosAndOptions(CMetadata cMetadata, ServerContext connect, boolean withOptions, String macroPrefix, String optionPrefix)
	   throws MdException
	{
		return (new SASCodeGeneration()).getMetadataMacrosAndOptions(cMetadata, connect, withOptions, macroPrefix, optionPrefix);
	}

	
	/** This method will generate a download statement for the passed in table.
	 * External tables are rejected.
	 * @return StringBuffer
	 * @throws MdException
	 */
	public static StringBuffer genDownload(CodegenRequest request, DataTable dataTable) throws MdException
	{
		// External tables are rejected before any generator is looked up or cached.
		if(dataTable instanceof ExternalTable)
			throw new CodegenException(bundle.getString("PROCESS.NoExternalTableSource.msg.txt"));
			
		StringBuffer table = new StringBuffer();
		DataTableCG dtcg = (DataTableCG)getCodeGenClass(dataTable);
		// Emits three lines: "Proc Download data=<location>", "out=<location from the two-argument
		// form>;" and "run;".
		table.append("Proc Download data=" + dtcg.getDataLocation(request) + "\n");
		table.append("out=" + dtcg.getDataLocation(request, true) + ";\n");
		table.append("run;\n");	 
		return table;
	}
	
	/** This method will generate a upload statement for the passed in table.
	 * External tables are rejected.
	 * @return StringBuffer
	 * @throws MdException
	 */
	public static StringBuffer genUpload(CodegenRequest request, DataTable dataTable) throws MdException
	{
		// External tables are rejected before any generator is looked up or cached.
		if(dataTable instanceof ExternalTable)
			throw new CodegenException(bundle.getString("PROCESS.NoExternalTableSource.msg.txt"));

		StringBuffer table = new StringBuffer();
		DataTableCG dtcg = (DataTableCG)getCodeGenClass(dataTable);			
		table.append("Proc Upload data=" + dtcg.getDataLocation(request) + "\n");
		table.append("out=" + dtcg.getDataLocation(request, true) + ";\n");
		table.append("run;\n");	 
		return table;
	}	

	/**
	 * Generate the macro %let statement for the SYSLAST macro. 
	 */
	public static void genSyslast(CodegenRequest request, ClassifierMap transform) throws MdException
	{
		// Requires at least one step; only the first step is examined.
		if(transform.getSteps(false).size() <= 0)
			throw new CodegenException(bundle.messageString("PROCESS.NoTransformationSteps.msg.txt"));

        TransformationStep step = (TransformationStep)transform.getSteps(false).get(0);
        boolean useSyslast = true;
		
        // Get the dependencies collection for this TransformationStep
        AssociationList dependencies = step.getSuccessorDependencies();
        
        if(dependencies.size() > 0) 
        {
        	// Only the first dependency and its first predecessor decide whether SYSLAST is used.
        	StepPrecedence predecessor = (StepPrecedence)dependencies.get(0);

        	// Get the predecessor of this TransformationStep, so we can 
        	// check its SYSLAST option. It can be
        	// defined on the transform as an option that says whether
        	// we should or should not use the SYSLAST macro
        	ClassifierMap curTransform = null;
        	TransformationStep curObject = (TransformationStep)predecessor.getPredecessors().get(0); 
	      	
			// A SyncStep with no transformations is passed over, and its own first predecessor's
			// first transformation supplies the SYSLAST option.
			if (curObject instanceof SyncStep && ((SyncStep)curObject).getTransformations().size()== 0)
			{
		      	AssociationList depends = curObject.getSuccessorDependencies();
		      	if(depends.size() > 0) {
			      	 StepPrecedence curPred = (StepPrecedence) depends.get(0);
			         curTransform = (ClassifierMap)((TransformationStep)curPred.getPredecessors().get(0)).getTransformations().get(0);	      		
		      	}
			}
		    else  
		    	curTransform = (ClassifierMap) curObject.getTransformations().get(0);   	

	        OptionsPropertyHandler curPropertyHandler = new OptionsPropertyHandler(curTransform);
        	// Get the option value for this transform
	        String curStepSyslast = curPropertyHandler.getSpecificOptionValue("SYSLAST"); 
	        // Check the syslast property that was set on this predecessor 
	        useSyslast = curPropertyHandler.stringToBoolean(curStepSyslast, true);   
        }
        
        if(useSyslast)
        {
			AssociationList sources = transform.getClassifierSources();
			// only a single source table is handled
			if(sources.size() == 1)
			{
				DataTable sourceTable = (DataTable)sources.get(0);
				DataTableCG dtcg = (DataTableCG)getCodeGenClass(sourceTable);			
				String sourceTableName = dtcg.getDataLocation(request);
				// A null location is always an error; an empty one is an error unless the source
				// is an external table.
				if(sourceTableName==null || (sourceTableName.length()==0 && !(sourceTable instanceof ExternalTable)))
					throw new CodegenException(bundle.getString("PROCESS.NoExternalTableSource.msg.txt"));
			    // Produces e.g. "%let SYSLAST=%nrquote(<location>);", where %nrquote masks special
			    // characters in the table reference.
			    request.addSourceCode("\n" + "%let SYSLAST=%nrquote(" + dtcg.getDataLocation(request) + "); \n\n");
			}
        }
	}

	public static void genTableDelete(CodegenRequest codegenRequest, DataTable table) throws MdException
	{
		// Only work tables are deleted.
		if(table instanceof WorkTable)
			genTableDelete(codegenRequest, ((WorkTableCG)getCodeGenClass(table)).getDataLocation(codegenRequest));
	}
	
	/**
	 * Deletes a specified table
	 */
	public static void genTableDelete(CodegenRequest codegenRequest, String tableName)  
	{
		String tableLibref = null;
		String tableMember = null;
		// default to using the WORK library
		if(tableName.indexOf('.') == -1)
		{
			tableLibref = "WORK";
			tableMember = tableName;
		}
		else
		{
			tableLibref = tableName.substring(0, tableName.indexOf('.'));
			
			tableMember = tableName.substring(tableName.indexOf('.') + 1);
		}
		
		codegenRequest.addSourceCode("%put NOTE: " + bundle.messageString("CodeGenUtil.Deleting.msg.sasmacro.notrans",tableLibref,tableMember) + ";\n");
		// nowarn keeps a missing member from raising a warning, and memtype=(data view) lets the
		// same statement delete tables or views.
		codegenRequest.addSourceCode("proc datasets lib=" + tableLibref + " nolist nowarn memtype=(data view);\n" + "  delete " + tableMember + ";\n" + "quit;\n\n");
	}

}
