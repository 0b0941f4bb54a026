/*
 * Accumulates the generated SAS program for one metadata object and holds the state that
 * per-object code generators share while they write into it. A constructor binds the metadata and
 * either an AppServer or a WsAppServer. doCodegen then runs doTheCodegen on the caller's thread or
 * on a CodegenWaitThread; doTheCodegen copies the object into a new object store, asks CodeGenUtil
 * for its generator and calls codeGen or codeGenSelfOnly with this request. Generators append text
 * through addSourceCode and the gen*, make* and comment helpers, all of which apply the
 * indentation kept by indent, unIndent and setIndent. Along the way the request tracks global
 * naming settings, stacks of parallel tasks, jobs and loops, registries of names already handed
 * out, and remote macro variables; postCompletion records the return code and wakes
 * waitForCompletion. It also fills CMetadata objects by reflection from the XML reply to a
 * GetMetadata call.
 */
package com.ralnoro.codegen;

import com.ralnoro.entities.AttributeDescriptorInterface;
import com.ralnoro.metadata.AbstractTransformation;
import com.ralnoro.metadata.AssociationList;
import com.ralnoro.metadata.CMetadata;
import com.ralnoro.metadata.ClassifierMap;
import com.ralnoro.metadata.Column;
import com.ralnoro.metadata.DataTable;
import com.ralnoro.metadata.DeployedComponent;
import com.ralnoro.metadata.ExternalTable;
import com.ralnoro.metadata.File;
import com.ralnoro.metadata.Job;
import com.ralnoro.metadata.MdException;
import com.ralnoro.metadata.MdObjectFactory;
import com.ralnoro.metadata.MdObjectStore;
import com.ralnoro.metadata.MetadataUtil;
import com.ralnoro.metadata.MetadataWorkspace;
import com.ralnoro.metadata.OrderByClause;
import com.ralnoro.metadata.PhysicalTable;
import com.ralnoro.metadata.RelationalSchema;
import com.ralnoro.metadata.Root;
import com.ralnoro.metadata.SASLibrary;
import com.ralnoro.metadata.Select;
import com.ralnoro.metadata.ServerContext;
import com.ralnoro.metadata.StepPrecedence;
import com.ralnoro.metadata.Text;
import com.ralnoro.metadata.TextStore;
import com.ralnoro.metadata.Transformation;
import com.ralnoro.metadata.TransformationActivity;
import com.ralnoro.metadata.TransformationStep;
import com.ralnoro.metadata.Util;
import com.ralnoro.wadmin.plugins.TransformInterface;
import com.ralnoro.wadmin.plugins.TransformVersionInterface;
import com.ralnoro.workspace.AppServer;
import com.ralnoro.workspace.DBMSNamesPropertyHandler;
import com.ralnoro.workspace.DBMSNamesUtil;
import com.ralnoro.workspace.ManifestInformation;
import com.ralnoro.workspace.OptionsPropertyHandler;
import com.ralnoro.workspace.ParametersInterface;
import com.ralnoro.workspace.SASCodeGeneration;
import com.ralnoro.workspace.TransformUtil;
import com.ralnoro.workspace.WAdminResource;
import com.ralnoro.workspace.Workspace;
import com.ralnoro.workspace.WsAppServer;
import com.ralnoro.workspace.metadata.EFIDataModel;

import java.io.IOException;
import java.io.StringReader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Random;
import java.util.Set;
import java.util.Stack;
import java.util.Vector;

import javax.swing.text.MutableAttributeSet;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLEditorKit;
import javax.swing.text.html.parser.ParserDelegator;

import org.omg.CORBA.StringHolder;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Only waitForCompletion and postCompletion are synchronized; every other member reads and writes
 * plain fields of the single request that serves one generation run.
 */
public class CodegenRequest {

    
    //*************************************************
    // local variables
    //*************************************************

    private static WAdminResource bundle = WAdminResource.getBundle(CodegenRequest.class);
    /**
     * The object generation starts from; doTheCodegen reads its store, name, type and ID, and
     * cleanupCodeGen drops both it and its entry in m_ObjectList.
     */
    private CMetadata m_Metadata;
    /**
     * Holds all emitted text. addSourceCode and addSource append to it and unIndent may trim its
     * tail. clearSourceCode replaces it with a new buffer, so a reference taken earlier from
     * getSourceBuffer keeps the old text.
     */
    private StringBuffer m_GeneratedSource;
    /**
     * Created only for asynchronous requests; it calls doTheCodegen on its own thread.
     */
    private CodegenWaitThread m_CodegenWait;
    /**
     * Set by postCompletion and tested in the wait loop of waitForCompletion; both methods
     * synchronize on this request, which makes the change visible across threads.
     */
    private boolean m_CodegenFinished;
    private boolean m_synchRequest;
    /**
     * Servers for which genParallelMacros has already written the parallel helper macros, with
     * each server stored as both key and value.
     */
    private HashMap m_mapGeneratedParallelMacros;
    /**
     * Return code set by postCompletion: CODEGEN_OK or CODEGEN_FAILED, or 1 when waitForCompletion
     * is interrupted.
     */
    private int m_status;
    /**
     * GENAll or GENSelfOnly; doTheCodegen uses it to choose between codeGen and codeGenSelfOnly.
     */
    private int m_scope;
    private String m_errorMsg;
    private SASCodeGeneration m_SASCodeGen;
    /**
     * Metadata objects by ID, filled by createMetadataObject so that one ID maps to one instance
     * within the request.
     */
    private HashMap m_ObjectList;
    /**
     * Names registered through addContextList; doTheCodegen clears it in its finally block after
     * each run.
     */
    private Set m_ContextList;
    /**
     * Lists of library names per parallel task, keyed by the name from getCurrentParallelTask,
     * with "" as the key for code outside any task.
     */
    private HashMap m_libraryContextList;
    private AppServer m_Server;
    private WsAppServer m_WsAppServer;
    /**
     * Servers searched by removeServer; cleanupCodeGen sets it to null.
     */
    private List m_hostList;
    /**
     * Server context the code is currently written for. setCurrentServer changes it, and the
     * signon and parallel macro helpers pass it to SASCodeGeneration.
     */
    private ServerContext m_host;
    /**
     * String settings shared between generators, such as Case, SpecChar and ValidVarName.
     * getGlobalData supplies defaults for missing keys, and both postCompletion and
     * clearSourceCode(true) empty the map.
     */
    private HashMap m_globalData;
    /**
     * m_numIndents is the current nesting level and m_indentString its text (INDENT repeated, plus
     * JCL_INDENT in JCL mode); setIndent keeps the two in step.
     */
    private int m_numIndents = 0;
    private String m_indentString = "";
    /**
     * Read from the Workspace.GenerateJCL application default in setup; when true, every line gets
     * one extra leading space.
     */
    private boolean m_JCLCode = false;
    /**
     * Label texts for the comment headers, keyed by the *_KEY constants and padded to a common
     * width by createCommentLabelMap.
     */
    private HashMap m_commentLabelMap;
    /**
     * Object being generated, as set by generators; addErrorComment uses it to name the job or
     * step in the error box and to prefix m_errorMsg.
     */
    private AbstractTransformation m_currentTransformation;
    /**
     * Cache of generator objects. It is cleared before a run in doCodegen, after a run in
     * doTheCodegen and by clearSourceCode(true), and cleanUpWorkLibraries scans it.
     */
    private CodeGenUtil m_codegenCache;
    private boolean m_parallelOn = false;
    /**
     * Holds -1 until setParallelNestLevels is called; this class only stores and returns it.
     */
    private int m_parallelNestLevels = -1;
    private boolean m_pipingOn = false;
    /**
     * Names of the parallel tasks being generated, innermost on top; setCurrentParallelTask pushes
     * a name and pops on an empty string.
     */
    private Stack m_currentParallelTaskStack;
    /**
     * Holds -1 until it is set. incrementProcessNumber raises it before returning it, so the first
     * call from the default yields 0. genCreateProcessStatTable uses it for the table suffix and
     * for recordNumber.
     */
    private int m_processNumber = -1;
    /**
     * Work table names handed out by getUniqueWorkTableName. Nothing in this class removes
     * entries, so a name stays reserved for the life of the request, even across clearSourceCode.
     */
    private HashMap m_workTablesMap;
    /**
     * Loop handle names handed out by getUniqueLoopHandleName, kept reserved in the same way.
     */
    private HashMap m_loopMap;
    /**
     * When true, the job, process and error comments first reset indentation to the outermost
     * level.
     */
    private boolean m_unIndentJobCode = true;
    /**
     * Optional source of parameter macro code; while it is null, genParameterDefaultValueCode
     * writes nothing.
     */
    private ParametersInterface m_parametersInterface = null;
    private boolean m_generateParameterDefaults = true;
    /**
     * FQIDs of tables treated as XML table streams; null means that no table is a stream.
     */
    private List m_lstXMLTableStreamFQIDs = null;
    /**
     * Macro variable names for remote submits, keyed by the upper-cased name with the short name
     * as the value, so names that differ only by case collapse to one entry.
     */
    private HashMap m_remoteMacroVariables;
    /**
     * While true, getParallelMacroStatus reports the helper macros as not yet written.
     */
    private boolean m_inRemoteSubmit = false;
    /**
     * Jobs for which job status code is generated. setJobStatus adds a job, and getJobStatus
     * checks the job on top of m_currentJob.
     */
    private HashMap m_jobStatus;
    /**
     * Jobs and loops being generated, innermost on top; setCurrentJob and setCurrentLoop push, and
     * the matching end methods pop.
     */
    private Stack m_currentJob;
    private Stack m_currentLoop;
    /**
     * When true, throwException throws; when false, it writes the message as a comment and
     * returns.
     */
    private boolean m_throwExceptions = true;

    /**
     * FQID of the server context. setup and setHost set it from the host, and doCodegen sets it
     * again from getAppServerContext.
     */
    public String m_serverID;
    

    //*************************************************
    // constants
    //*************************************************
    
    private static final int BUFFER_SIZE = 6144;
    
    // generation scope
    public static final int GENSelfOnly = 0;
    /**
     * Scope values stored in m_scope; GENAll runs codeGen, and any other value runs
     * codeGenSelfOnly.
     */
    public static final int GENAll = 1;
    
    // codegen request modes
    public static final boolean SYNCHRONOUS = true;
    /**
     * Values for the synchRequest argument of the constructors.
     */
    public static final boolean ASYNCHRONOUS = false;

	// IDs for global data attributes
	public static final String	CASE							= "Case";
	/**
	 * Keys into m_globalData, whose values are GLOBAL_YES, GLOBAL_NO, GLOBAL_ANY or GLOBAL_V7. The
	 * prevCase and prevSpecChar keys keep the values that genValidVarName replaced.
	 */
	public static final String	SPECIAL_CHAR					= "SpecChar";
	public static final String	VALID_VARNAME					= "ValidVarName";
	public static final String	PREVIOUS_CASE					= "prevCase";
	public static final String	PREVIOUS_SPECIAL_CHAR			= "prevSpecChar";
	public static final String	TRANSFER_STEP					= "TransferStep";
	public static final String	CONTENTS_STEP					= "ContentsStep";
	
    public static final String MACRO_VARS = "Macro Variables";
    public static final String PROCESS_STATS = "Process Stats";
    
    public static final String JOB_STATUS = "JobStatus";
    
    // global data defines
    public static final String GLOBAL_YES = "Y";
    /**
     * GLOBAL_ALL also serves as the reclimit value that means count every row in genGetNumRows.
     */
    public static final String GLOBAL_NO = "N";
    public static final String GLOBAL_ANY = "ANY";
    public static final String GLOBAL_V7 = "V7";
    public static final String GLOBAL_ALL = "ALL";
    
    // for comments
    private static final String  JOB_DIVIDER = "*";
    private static final String  STEP_DIVIDER = "=";
    private static final String  ERROR_DIVIDER = "!";
    private static final String  SECTION_MARKER = "-";          // for internal comments
    /**
     * unIndent clamps any negative result to 0, so passing this value returns to the outermost
     * level whenever the current level is at most 100.
     */
    private static final int     UNINDENT_ALL = 100;
    private static final String  JCL_INDENT = " ";
    public static final String INDENT = "   ";
    /**
     * Width the comment boxes are built to; the dividers, wrap widths and padding in the comment
     * helpers are all derived from it.
     */
    public static final int LINE_LENGTH = 80;
    public static final String  NOTE_LABEL = "NOTE:";
    public static final String  WARNING_LABEL = "WARNING:";
    public static final String  ERROR_LABEL = "ERROR:";
    private static final String JOB_KEY = "JOB";
    private static final String REPOS_KEY = "REPOS";
    private static final String VERSION_KEY = "VERSION";
    private static final String SERVER_KEY = "SERVER";
    private static final String GEN_ON_KEY = "GENON";
    private static final String GEN_BY_KEY = "GENBY";
    private static final String STEP_KEY = "STEP";
    private static final String TRANSFORM_KEY = "TRANSFORM";
    private static final String ERROR_TYPE_KEY = "ERRORTYPE";
    private static final String DESC_KEY = "DESC";
    private static final String USER_KEY = "USER";
    private static final String SOURCE_KEY = "SOURCE";
    private static final String SOURCES_KEY = "SOURCES";
    private static final String TARGET_KEY = "TARGET";
    private static final String TARGETS_KEY = "TARGETS";
    private static final String HIDE_KEYWORD = ":HIDE";
    
    // constants for return status
    public static final int CODEGEN_OK = 0;
    /**
     * Return codes posted through postCompletion; waitForCompletion returns 1 instead when it is
     * interrupted.
     */
    public static final int CODEGEN_FAILED = -1;

    /**
     * Librefs written into generated code. WORK_LIBREF is the fallback when a location has no
     * libref, and PARALLEL_WORK_LIBREF holds the process statistics tables.
     */
    public static final String WORK_LIBREF = "work";
    public static final String PARALLEL_WORK_LIBREF = "etlswork";
    public static final String PREPROCESS = "PreProcess";
    public static final String POSTPROCESS = "PostProcess";
    public static final String SYSTEM_ROLE = "System";
    public static final String SYSTEM_OPTIONS = "SystemOptions";
    public static final String DATA_TYPE = "DATA";
    public static final String VIEW_TYPE = "VIEW";
    public static final String DATA_AND_VIEW_TYPE = "BOTH";
    public static final String DEFAULT_LOADTIME = "_LOADTM";
    public static final String LOADER_CLASS = "com.ralnoro.wadmin.visuals.SASLoader";
    public static final String LOADER_CLASS_2 = "com.ralnoro.wadmin.transforms.loader.TableLoader";
    public static final String SPDS_LOADER_CLASS = "com.ralnoro.wadmin.visuals.SPDSLoader";
    public static final String SCD_LOADER_CLASS = "com.ralnoro.wadmin.transforms.sasscd.visuals.SCDType2";
    public static final String KED_LOADER_CLASS = "com.ralnoro.wadmin.transforms.sasscd.visuals.KeyEffectiveDate";
    public static final String TRANSFER_CLASS = "com.ralnoro.wadmin.visuals.SASDataTransfer";
    public static final String TRANSFER_ROLE = "TransferStep";
    public static final String CONTENTS_ROLE = "Contents";
    public static final String CONTENTS_PACKAGE = "com.ralnoro.wadmin.transforms.contentreaders";
    public static final String CLASS_PROPERTY = "CLASS";
    public static final int MAXIMUM_INT = -1;
    
    /**
     * Set by cancelCodeGen and read by wasCancelRequested; nothing in this class clears it or acts
     * on it.
     */
    public boolean m_cancelCodegen;
    
    /**
     * commentType values for addComment: 1 gives a one-line section comment and 0 gives a starred
     * box. CODEGENCOMMENT_JOB shares the value 1, so it also gives a section comment.
     */
    public static final int CODEGENCOMMENT_LOGICALSTEP = 1;
    public static final int CODEGENCOMMENT_SUBSTEP = 0;
    public static final int CODEGENCOMMENT_JOB = 1;
    
    // *********************************************************************************
    // internal class to do codegen on a separate thread
    // *********************************************************************************
    
    static class CodegenWaitThread extends Thread {
        /**
         * Request whose doTheCodegen runs on this thread; completion reaches waiting callers
         * through postCompletion on that request.
         */
        protected CodegenRequest m_CodegenRequest;
        protected CodegenWaitThread(CodegenRequest request) {
            m_CodegenRequest = request;
        }
        /**
         * doTheCodegen catches its own exceptions and posts completion; anything that still
         * escapes it is only printed here.
         */
        public void run() {
            try {
                m_CodegenRequest.doTheCodegen();
            } catch (Exception e) {
                System.err.println("Error returned from doCodegen: " + e.getMessage());
            }
        }
    }
        
    // *********************************************************************************
    // external methods - all other methods and/or subclasses are for internal consumption only
    // *********************************************************************************
        
    public CodegenRequest(CMetadata Metadata, AppServer Server, int scope, boolean synchRequest) {
        // Delegates with no parameters interface, so genParameterDefaultValueCode writes nothing
        // for this request.
        this(Metadata, Server, scope, synchRequest, null);
    }

    public CodegenRequest(CMetadata Metadata, AppServer Server, int scope, boolean synchRequest, 
    		ParametersInterface parameters) {
        
        // Only one of the two server fields is set. doCodegen fails when both are null, and
        // getAppServerContext prefers the WsAppServer when both exist.
        m_Server = Server;
        m_WsAppServer = null;
        m_parametersInterface = parameters;
        
        // setup must run after the server fields are assigned, because it derives the current
        // server and m_serverID from them.
        setup(Metadata, scope, synchRequest);
        
    }

    public CodegenRequest(CMetadata Metadata, WsAppServer AppServer, int scope, boolean synchRequest) {
        // WsAppServer variant of the first constructor; otherwise the two behave the same.
        this(Metadata, AppServer, scope, synchRequest, null);
    }

    public CodegenRequest(CMetadata Metadata, WsAppServer AppServer, int scope, boolean synchRequest, 
    		ParametersInterface parameters) {
        
        m_Server = null;
        m_WsAppServer = AppServer;
        m_parametersInterface = parameters;
        
        setup(Metadata, scope, synchRequest);
        
    }
    
    private void setup(CMetadata Metadata, int scope, boolean synchRequest)
    {
        // Every collection is created here, so the request can write error output through
        // addErrorComment even when no server is bound.
        m_scope = scope;
        m_synchRequest = synchRequest;
        m_GeneratedSource = new StringBuffer(BUFFER_SIZE);
        m_ContextList = new HashSet();
        m_libraryContextList = new HashMap();
        m_ObjectList = new HashMap();
        m_codegenCache = new CodeGenUtil();
        m_hostList = new ArrayList();
        m_globalData = new HashMap();
        m_workTablesMap = new HashMap();
        m_loopMap = new HashMap();
        m_remoteMacroVariables = new HashMap();
        m_mapGeneratedParallelMacros = new HashMap();
        m_jobStatus = new HashMap();
    	m_currentJob = new Stack();
    	m_currentLoop = new Stack();
        m_Metadata = Metadata;                
        m_SASCodeGen = new SASCodeGeneration();
        m_currentParallelTaskStack = new Stack();
        
        // check registry setting for .code file jcl format
        m_JCLCode = Workspace.getWorkspace().getAppDefaultsFile().getPropertyBoolean("Workspace.GenerateJCL", false);
        
        // Passing true also stores the context's FQID in m_serverID; with no server, m_host and
        // m_serverID both stay null.
        if(m_WsAppServer != null)
        	setCurrentServer(m_WsAppServer.getServerContext(), true);
        else if (m_Server != null)
        	setCurrentServer(m_Server.getServerContext(), true);
        
        // Comment labels are read from the resource bundle once per request and padded to a common
        // width.
        createCommentLabelMap();
    }

    /**
	 * Creates a unique name for a work table
	 * @param prefix - the starting value passed to the work table name creation
	 * @return - the unique name
	 */
    public String getUniqueWorkTableName(int prefix)
    {
    	// Asks TransformUtil for a name and, while that name is already in m_workTablesMap, asks
    	// again, passing prefix and raising it after each try. The accepted name is recorded, so
    	// no later call in this request returns it.
    	String name;
    	
    	name = TransformUtil.createWorkTableName(prefix);
    	
    	while (m_workTablesMap.containsKey(name))
    	{
    		name = TransformUtil.createWorkTableName(prefix++);
    	}
    	
    	// track the work table so that we don't use it again
    	m_workTablesMap.put(name, name);
    	
		return name;
    }
    
    public void genParameterDefaultValueCode(Root parentRoot)
    {
    	// Does nothing unless a parameters interface was given to the constructor and
    	// setGenerateParameterDefaultSetting has not turned generation off.
    	if(m_parametersInterface != null && m_generateParameterDefaults)
    	{
    		// Binds the interface to the object whose parameters are being written; the calls
    		// below read from that binding.
    		m_parametersInterface.setMetadata(parentRoot);
    		
    		try
    		{
    			// Only entity objects that are not generated transforms get default value code.
    			if(m_parametersInterface.isEntityObject() && 
        				!m_parametersInterface.isGeneratedTransform())
    			{
    	    		// The parameter names are registered in m_remoteMacroVariables first, and
    	    		// genRemoteMacroVariablesSetup later writes them out for a remote session.
    	    		addRemoteMacroVariables(m_parametersInterface.getAttributeDescriptorsList());
    	    		
    				addSourceCode(m_parametersInterface.getParameterMacroCode());
        			addSourceCode("\n");
    			}
    		}
    		catch(MdException e)
    		{
    			// A metadata failure becomes an error comment in the output and does not stop the
    			// run.
    			addErrorComment(e.getMessage() + "\n", bundle.getString("CodegenRequest.MetadataError.msg.txt"));
    		}
    	}
    }
    
    public boolean getGenerateParameterDefaultSetting()
    {
    	return m_generateParameterDefaults;
    }
    
    public void setGenerateParameterDefaultSetting(boolean set)
    {
    	m_generateParameterDefaults = set;
    }
    
    /**
	 * @return the List of XMLTableStreamFQIDs
	 */
    public List getXMLTableStreams()
    {
    	// Returns the list that setXMLTableStreams stored, or null if none was set.
    	return m_lstXMLTableStreamFQIDs;
    }
    
    /**
	 * Controls whether codegen throws exceptions for error conditions.
     * This overrides the default exception throwing behavior.
	 * @param value - the exception throwing setting
	 */
	public void setThrowExceptions(boolean value)
	{
		m_throwExceptions = value;
	}
    
    /**
	 * @return if codegen is throwing exceptions.
	 */
	public boolean isThrowingExceptions()
	{
		return m_throwExceptions;
	}
    
    /**
	 * Throws an exception if isThrowingExceptions() is true. Otherwise add a comment and source code 
	 * @param message - the message for the exceptions or the comment
	 * @throws CodegenException
	 */
	public void throwException(String message) 
		throws CodegenException
	{
    	// With exceptions turned off, the message is written as a comment line followed by a
    	// newline, and the caller goes on generating.
    	if(m_throwExceptions)
		    throw new CodegenException(message);
    	else
    	{
    		addCommentLine(message);
		    addSourceCode("\n");
    	}
	}
    
    /**
	 * Sets the List of table stream FQIDs
	 * @param lstFQIDs - the new list
	 */
    public void setXMLTableStreams(List lstFQIDs)
    {
    	m_lstXMLTableStreamFQIDs = lstFQIDs;
    }
    
    /**
	 * If the specified table is an XML table stream
	 * @param physicalTable - the table to test
	 * @return true/false - if the table is a stream
	 */
    public boolean isTableAStream(DataTable physicalTable)
    {
    	// Compares by FQID, so any object with the same ID counts as a stream; a null list gives
    	// false.
    	boolean result = false;
    	
    	if(m_lstXMLTableStreamFQIDs != null)
    	{
    		if(m_lstXMLTableStreamFQIDs.contains(physicalTable.getFQID()))
    			result = true;
    	}
    	
        return result;
    }
    /**
     * Creates a unique name for a macro loop handle
     * @return - the unique name
     */
    public String getUniqueLoopHandleName()
    {
          // Handles look like L42_: the letter L, a random number from 0 to 99 and an underscore.
          // A new Random is made for each call, and the draw repeats while the name is already in
          // m_loopMap. The chosen name is stored so it is not handed out again in this request.
          String name = "L";
          String previousName;
          Random random = new Random();
          previousName = name + Integer.toString(random.nextInt(100)) + "_" ;
          while (m_loopMap.containsKey(previousName))
          {
                name = "L";
                previousName = name + Integer.toString(random.nextInt(100)) + "_" ;
          }
          m_loopMap.put(previousName, previousName);
          return previousName;
    }

    /**
	 * Creates a unique name for a work table
	 * @return - the unique name
	 */
	public String getUniqueWorkTableName()
	{
		// Starts the search with prefix 0.
		return getUniqueWorkTableName(0);
	}
	
	public String getErrorMessage()
	{
		// Last message from addErrorComment, prefixed with the current transformation's name when
		// one was set; null until an error comment has been written.
		return m_errorMsg;
	}
	
    public int getRC()
    {
        // Reads the field without synchronization. Before postCompletion runs it holds 0, which
        // equals CODEGEN_OK, so an asynchronous caller gets the real status only after
        // waitForCompletion.
        return m_status;
    }

    public AppServer getAppServer()
    {
        return m_Server;
    }
    
    public WsAppServer getWsAppServer()
    {
        return m_WsAppServer;
    }
    
    public String getAppServerID()
    {
        return m_serverID;
    }
    
    public ServerContext getAppServerContext()
    {
    	// The WsAppServer, when set, takes precedence over the AppServer; the result is null when
    	// neither is bound.
    	if(m_WsAppServer != null)
    	{
    		try
    		{
    			// the name itself is not used here
    			m_WsAppServer.getServerName();
    		}
    		catch(MdException md)
    		{
    			
    		}
    		return m_WsAppServer.getServerContext();
    	}

		if (m_Server != null ) return m_Server.getServerContext();
		return null;
    }

    /**
     * True once genParallelMacros has written the helper macros for this server, but always false
     * inside a remote submit.
     */
    public boolean getParallelMacroStatus(ServerContext server)
    {
    	// Do not emit these helper macros when in a remote submit that
    	// may or may not exclude them from execution.
    	return m_mapGeneratedParallelMacros.get(server) != null && !m_inRemoteSubmit;
    }
    
    public void addContextList(String apsName)
    {
        // Records a name once; onContextList reports it until the cleanup in doTheCodegen clears
        // the set.
        if (!m_ContextList.contains(apsName))
        {
            m_ContextList.add(apsName);
        }
    }

    public boolean onContextList(String apsName)
    {
        return m_ContextList.contains(apsName);
    }

    public List getLibraryContextList(String lsrName)
    {
    	// Creates and registers an empty list on the first request for a task, so callers can add
    	// to the returned list directly.
    	if(m_libraryContextList.containsKey(lsrName))
    	{
            return (List)m_libraryContextList.get(lsrName);
    	}

        List libraries = new ArrayList();
    	m_libraryContextList.put(lsrName, libraries);
        return libraries;
    }

    public void setLibraryContextList(List libraryContexts, String lsrName)
    {
        // Replaces the whole map, and with it the lists held for every other task, but only when a
        // list is given.
        if (libraryContexts != null)
        {
        	m_libraryContextList.clear();
        	m_libraryContextList.put(lsrName, libraryContexts);
        }
    }

    public void addLibraryContext(String apsName)
    {
        // Adds to the list of the innermost parallel task, or to the list under "" outside any
        // task, skipping duplicates.
        List libraryContexts = getLibraryContextList(getCurrentParallelTask());
        if (!libraryContexts.contains(apsName))
        {
            libraryContexts.add(apsName);
        }
    }

    public boolean onLibraryContextList(String apsName)
    {
    	// Looks only at the innermost task's list and, unlike getLibraryContextList, does not
    	// create a list.
    	List libraryContexts = (List)m_libraryContextList.get(getCurrentParallelTask());
    	if(libraryContexts == null)
    		return false;
    	return libraryContexts.contains(apsName);
    }
    
    public void doCodegen()
    {
		// Without a server the request fails at once: an error box and an aborted note are
		// written, and completion is posted with CODEGEN_FAILED so that waitForCompletion returns
		// instead of blocking.
		if (m_Server == null && m_WsAppServer == null)
		{
            setIndent(0);
			addErrorComment(bundle.getString("CodegenRequest.NoAppServer.msg.txt"),
                            bundle.getString("CodegenRequest.NoAppServer.title.txt"));
            addSourceCode("\n");
            addCommentLine(bundle.getString("CodegenRequest.CodegenAborted.msg.txt"));
			postCompletion(CODEGEN_FAILED);
		}
		else
		{
			// Before each run the server ID is refreshed from the bound server and the generator
			// cache is emptied.
			m_serverID = getAppServerContext().getFQID();
			m_codegenCache.clearCodeGenCache();
			
			// A synchronous request has finished, and has posted its status, by the time doCodegen
			// returns.
			if (m_synchRequest)
			{
				doTheCodegen();
			}
			else
			{
				// Control returns to the caller at once, so the caller should use waitForCompletion
				// before reading the source or getRC.
				m_CodegenWait = new CodegenWaitThread(this);
				m_CodegenWait.start();
			}
		}
    }

    private void doTheCodegen()
    {
    	CodeGenInterface codegenObject = null;

        int status = CodegenRequest.CODEGEN_OK;

        // Each run starts on the bound server's context; generators may move it with
        // setCurrentServer while they write.
        setCurrentServer(getAppServerContext());

        // Generation works on a new object store derived from the request metadata's store, and
        // the object is re-created in that store from its name, type and ID; the finally block
        // disposes the store.
        MdObjectStore store = MdObjectFactory.createObjectStore(m_Metadata.getObjectStore());
        
        CMetadata theMetadata = null;

        try
        {
        	theMetadata = MdObjectFactory.createComplexMetadataObject(store, null, 
        								m_Metadata.getName(), m_Metadata.getCMetadataType(), m_Metadata.getFQID());

        	// The generator class chosen for the object's metadata type decides what code is
        	// written, calling back into this request.
        	codegenObject = CodeGenUtil.getCodeGenClass(theMetadata);

			if (m_scope == GENAll)
			{
				codegenObject.codeGen(this);
			}
			else
			{
				codegenObject.codeGenSelfOnly(this);
			}

        }
        catch (Exception e)
        {
            // Any exception stops generation. The stack trace is printed and the output gets an
            // error box: CodegenException messages go under the codegen error title, and others
            // are reported as metadata errors. An aborted note follows, and the status becomes
            // CODEGEN_FAILED.
            Util.printStackTrace(e);

            if (e instanceof CodegenException)
            {
                addErrorComment(e.getMessage(), bundle.getString("CodegenRequest.CodegenError.title.txt"));
            }
            else
            {
                addErrorComment(e.getMessage() + "\n", bundle.getString("CodegenRequest.MetadataError.msg.txt"));
            }

            addCommentLine(bundle.getString("CodegenRequest.CodegenAborted.msg.txt"));
            status = CodegenRequest.CODEGEN_FAILED;
        }
        finally
        {
                // Completion is posted first, so a waiting caller can wake before the store is
                // disposed and the per-run lists are cleared; a failure during clearing is only
                // printed.
                postCompletion(status);
				store.dispose();
				try
				{
					m_ContextList.clear();
					m_libraryContextList.clear();
					m_ObjectList.clear();
					m_codegenCache.clearCodeGenCache();
				}
				catch (Exception e2)
				{
					System.err.println(e2.getMessage());
				}
        }
    }

    public synchronized int waitForCompletion()
    {
        try
        {
            // The loop guards against spurious wakeups, and it returns at once if completion was
            // already posted.
            while (!m_CodegenFinished)
            {
                wait();
            }
        }
        catch (InterruptedException e)
        {
            // An interrupt ends the wait early with status 1, which is neither CODEGEN_OK nor
            // CODEGEN_FAILED.
            m_status = 1;
        }
        return m_status;
    }

    public synchronized void postCompletion(int rc)
    {
        m_status = rc;
        m_CodegenFinished = true;
        // Global data is dropped here, so settings such as ValidVarName fall back to their
        // defaults for any later use of this request.
        m_globalData.clear();
        notifyAll();
    }

    public void removeObjectFromCache(CMetadata metaData) {
        m_codegenCache.removeObjectFromCache(metaData);
    }
    
    public void cleanUpWorkLibraries()
    {
        // Walks the generator cache and drops each preassigned library whose libref is work,
        // compared case-insensitively. Each such library is removed both from the cache and from
        // the object store that holds its metadata.
        HashMap cache = m_codegenCache.getCodeGenCache();
        Iterator iterator = cache.keySet().iterator();
        
        while(iterator.hasNext())
        {
            Object newobj = cache.get(iterator.next());
            if(newobj instanceof SASLibraryCG)
            {
                SASLibraryCG lib = (SASLibraryCG) newobj;
                RelationalSchema metaLib = (RelationalSchema)lib.getMetadataClass();
                if(metaLib instanceof SASLibrary)
                {
                    SASLibrary sasLib = (SASLibrary)metaLib;
                    MdObjectStore store = sasLib.getObjectStore();
                    if(sasLib != null && store != null && store.getDetailObjectMap() != null)
                    {
                        if(sasLib.getLibref().equalsIgnoreCase("work") &&
                            sasLib.getIsPreassigned() == 1)
                        {
                            // Removing through the iterator keeps the keySet walk valid; removing
                            // from the map directly would make the next iterator call fail with
                            // ConcurrentModificationException.
                            iterator.remove();
                            store.removeElementFromStore(sasLib, false);
                        }
                    }
                }
            }
        }
    }
    
    public CodegenRequest clearSourceCode()
    {
    	return clearSourceCode(true);
    }
    public CodegenRequest clearSourceCode(boolean clearGlobals)
    {
    	// start with a new empty buffer
    	m_GeneratedSource = new StringBuffer();
    	// Indentation returns to level 0 along with the text. The work table and loop name
    	// registries, the context set and the stacks are kept in either case.
    	m_numIndents = 0;
    	m_indentString = "";
        // optionally reset the library context list, the codegen cache and the global data
    	if (clearGlobals)
    	{
    		m_libraryContextList = new HashMap();
    		m_codegenCache.clearCodeGenCache();
    		m_globalData.clear();
    	}
    	return this;
    }

    public void cleanupCodeGen()
    {
        // Releases the metadata, server and host references and empties the source, caches and
        // global data. The request has no server afterwards, so a later doCodegen writes the
        // no-server error.
        if (m_Metadata != null)
        {
            deleteMetadataObject(m_Metadata.getFQID());
        }
        m_Metadata = null;
        m_hostList = null;
        m_Server = null;
        m_WsAppServer = null;
        clearSourceCode();
    }

    public void deleteMetadataObject(String ID)
    {
        m_ObjectList.remove(ID);
    }

    public ServerContext getCurrentServer()
    {
    	return m_host;
    }
    
    public void setCurrentServer(DeployedComponent DC)
    {
    	setCurrentServer(DC, false);
    }
    public void setCurrentServer(DeployedComponent DC, boolean setServerID)
    {
		// The cast requires a ServerContext or null. m_serverID changes only when setServerID is
		// true, so the one-argument overload moves the current host without touching it.
		m_host = (ServerContext)DC;
		if(setServerID)
		{
			if(m_host != null)
				m_serverID = m_host.getFQID();
			else
				m_serverID = null;
		}
    }
    
    public void setHost(WsAppServer wsas)
    {
        // Makes the given server current and binds it. An AppServer set earlier stays set, but
        // getAppServerContext prefers the WsAppServer.
        setCurrentServer(wsas.getServerContext(), true);
        m_WsAppServer = wsas;
    }
        
    public String getGlobalData(String id)
    {
    	// Never returns null: a missing Case or SpecChar gives N, a missing ValidVarName gives V7,
    	// and any other missing key gives "". Stored values are found by exact key, while the
    	// defaults match the ID case-insensitively.
    	String value = (String)m_globalData.get(id);
    	if(value == null)
    	{
			if(id.equalsIgnoreCase(CASE))
			{
				value = GLOBAL_NO;
			}
			else if(id.equalsIgnoreCase(SPECIAL_CHAR))
			{
				value = GLOBAL_NO;
			}
			else if(id.equalsIgnoreCase(VALID_VARNAME))
			{
				value = GLOBAL_V7;
			}
    		else
    		{
    			value = "";
    		}
    	}
        return value;
    }
    
    public void setGlobalData(String id, String value)
    {
        m_globalData.put(id, value);
    }
    public void removeGlobalData(String id)
    {
        m_globalData.remove(id);
    }
    
    public boolean getQuoting()
    {
    	// Name quoting is on when either case-sensitive names or special characters are on; with
    	// the defaults both are N, so the result is false.
    	String gCase = getGlobalData(CASE);
    	String gSpec = getGlobalData(SPECIAL_CHAR);
    	if(gCase.equalsIgnoreCase(GLOBAL_YES) ||
    	   gSpec.equalsIgnoreCase(GLOBAL_YES))
    	{
    		return true;
    	}
    	return false;
    }
    
    public boolean getCase()
    {
    	return getGlobalData(CASE).equalsIgnoreCase(GLOBAL_YES);
    }
    
    public void setCurrentTransformation(AbstractTransformation currentTransformation)
    {
        m_currentTransformation = currentTransformation;
    }

    public AbstractTransformation getCurrentTransformation()
    {
        return m_currentTransformation;
    }

    public SASCodeGeneration getSASCodeGeneration()
    {
        return m_SASCodeGen;
    }

    public void setParallel(boolean isParallelOn)
    {
        m_parallelOn = isParallelOn;
    }

    public boolean isParallelOn()
    {
        return m_parallelOn;
    }

    public void setPiping(boolean isPipingOn)
    {
        m_pipingOn = isPipingOn;
    }

    public boolean isPipingOn()
    {
        return m_pipingOn;
    }

    public void setParallelNestLevels(int nestLevels)
    {
        m_parallelNestLevels = nestLevels;
    }
    
    public int getParallelNestLevels()
    {
    	return m_parallelNestLevels;
    }
    public void setCurrentParallelTask(String taskName)
    {
		// An empty name ends the innermost task; calling it that way with no task open throws
		// EmptyStackException from Stack.pop.
		if (taskName.length() == 0)
			m_currentParallelTaskStack.pop();
		else
			m_currentParallelTaskStack.push(taskName);
    }

    public String getCurrentParallelTask()
    {
    	// Returns "" outside any task, which is also the key of the library context list used
    	// there.
    	if (m_currentParallelTaskStack.isEmpty())
    		return "";
    	return (String)m_currentParallelTaskStack.peek();
    }
    
    public int getProcessNumber()
    {
        return m_processNumber;
    }
    
    public void setProcessNumber(int processNumber)
    {
        m_processNumber = processNumber;
    }
    
    public int incrementProcessNumber()
    {
        // Pre-increment: from the default of -1, the first call returns 0.
        m_processNumber++;
        return m_processNumber;
    }
    
    public CodegenRequest addSourceCode(String source)
    {
    	if (source != null)
    	{
    		// In JCL mode the very first text gets a leading space unless it begins with a
    		// newline, matching the JCL_INDENT that setIndent places after each newline.
    		if (m_JCLCode && (m_GeneratedSource.length() == 0 && !source.startsWith("\n")))
    		{
    			m_GeneratedSource.append(JCL_INDENT);
    		}
    		    		    		
    		// Every newline in the text is followed by the current indent, so the next line starts
    		// indented even when a later call writes it. For example, at level 1 "a;\nb;\n" is
    		// appended as "a;\n   b;\n   ", which leaves three spaces for whatever comes next;
    		// unIndent can trim them.
    		if (m_indentString.length() > 0)
    		{
                // NOTE: if change is made here must make same change
                // in addSource method below
    			source = source.replaceAll("\n", "\n" + m_indentString);
    		}
    		m_GeneratedSource.append(source);
    	}
        return this;
    }

    public CodegenRequest addSourceCode(StringBuffer source)
    {
    	if (source != null)
    	{
    		addSourceCode( source.toString() );
    	}
        return this;
    }

    public String getSource()
    {
    	return m_GeneratedSource.toString();
    }

    public StringBuffer getSourceBuffer()
    {
    	return m_GeneratedSource;
    }
    
    public CodegenRequest addCommentLine(String comment)
    {
        // SASCodeGeneration makes the text into a SAS comment, which is then indented like any
        // other source.
        addSourceCode( m_SASCodeGen.makeComment(comment) );
        return this;
    }

    public String makeCommentLine(String comment)
    {
        return m_SASCodeGen.makeComment(comment);
    }
        
    public CodegenRequest addJobComment(Job job)
    {
    	// Job headers start at the outermost level unless setUnIndentJobCode(false) was called.
    	if (m_unIndentJobCode)
    		unIndent(UNINDENT_ALL);
    		
        // get divider line
        String divider = repeat(JOB_DIVIDER, LINE_LENGTH - 3);

        addSourceCode("/*").addSourceCode(divider).addSourceCode(" \n");
        
        // get Job name and desc
        genCommentLine((String) m_commentLabelMap.get(JOB_KEY), job);
        String desc = job.getDesc();
        genCommentLine((String) m_commentLabelMap.get(DESC_KEY), desc, "");
        
        genCommentLine();
        
        // get repository
        CMetadata repos = Workspace.getWorkspace().getDefaultRepository();
        // The repository and server lines are written only when those objects exist, because
        // genCommentLine(String, CMetadata) writes nothing for null.
        genCommentLine((String) m_commentLabelMap.get(REPOS_KEY), repos);
        
        // get current server
        ServerContext host = getCurrentServer();
        genCommentLine((String) m_commentLabelMap.get(SERVER_KEY), host);
        
        // get if user-written transform(s) were used
        genCommentUserWrittenLine(job, (String) m_commentLabelMap.get(USER_KEY));
                
        genCommentLine();
        
        // get sources and targets information
        genCommentTableLine(job, (String) m_commentLabelMap.get(SOURCE_KEY), 
                                 (String) m_commentLabelMap.get(SOURCES_KEY),
                                 (String) m_commentLabelMap.get(TARGET_KEY), 
                                 (String) m_commentLabelMap.get(TARGETS_KEY));

        // The timestamp is taken at generation time, in the default locale's full date and time
        // format.
        String dateTime = DateFormat.getDateTimeInstance(DateFormat.FULL, DateFormat.FULL).format(Calendar.getInstance().getTime());
        genCommentLine((String) m_commentLabelMap.get(GEN_ON_KEY), dateTime, "");

        String userId = Workspace.getWorkspace().getWorkspaceFile().getPropertyString("userid", "");
        genCommentLine((String) m_commentLabelMap.get(GEN_BY_KEY), userId, "");

        // The version line is left out when the manifest yields no version.
        String version = new ManifestInformation().getLongVersion();
        if ( version != null && version.length() > 0 )
        {
            genCommentLine((String) m_commentLabelMap.get(VERSION_KEY), version, "");
        }
        
        // Notes, if any, are separated from the lines above by a divider line.
        genCommentNotesLine(job, divider);

        // An inactive job (isActive 0 or less) still gets its header, followed by a
        // do-not-generate note.
        if (job.getIsActive() <= 0)
        {
            genCommentNotActive(divider);
        }
        
		// The closing line is " *", the 77-character divider and "/", which ends the box at 80
		// columns before the blank line.
		addSourceCode(" *").addSourceCode(divider).addSourceCode("/ \n\n");
        
        return this;
    }
    
    public CodegenRequest addProcessComment(Transformation transform, String processName)
    {
    	if (m_unIndentJobCode)
    		unIndent(UNINDENT_ALL);

        // get heavy divider line
        String divider = repeat(STEP_DIVIDER, LINE_LENGTH - 4);

        addSourceCode("/*").addSourceCode(divider).addSourceCode("* \n");
        
        // The process name is written with an empty label, and the transformation's FQID is passed
        // as the id part. The user-written line after it lists the source code even when the
        // transformation is not flagged user-defined, because useSrcCode is true.
        genCommentLine("", processName, transform.getFQID());
        
        // get if user-written code was used in the step
        genCommentUserWrittenLine(transform, (String) m_commentLabelMap.get(USER_KEY), true);

        addSourceCode(" *").addSourceCode(divider).addSourceCode("*/ \n\n");
        
        return this;
    }

    public CodegenRequest addStepComment(TransformationStep step)
    {
        // Same box as addProcessComment. Inside it go the step's name and transform, its
        // description, its tables, any user-written source, its notes and an inactive flag.
        String divider = repeat(STEP_DIVIDER, LINE_LENGTH - 4);
        addSourceCode("/*").addSourceCode(divider).addSourceCode("* \n");

        genCommentStepLines(step);
        
        // get description if any
        String desc = step.getDesc();
        genCommentLine((String) m_commentLabelMap.get(DESC_KEY), desc, "");

        // get sources and targets information
        List mdLists = getCommentTableLists(step);
        // getCommentTableLists returns sources at index 0 and targets at index 1; a blank line and
        // the table lines are written only when at least one list has entries.
        List sources = (List) mdLists.get(0);
        List targets = (List) mdLists.get(1);
        if (!sources.isEmpty() || !targets.isEmpty())
        {
            genCommentLine();
            genCommentTableLine(sources, (String) m_commentLabelMap.get(SOURCE_KEY), (String) m_commentLabelMap.get(SOURCES_KEY));
            genCommentTableLine(targets, (String) m_commentLabelMap.get(TARGET_KEY), (String) m_commentLabelMap.get(TARGETS_KEY));
        }

        // get if user-written code was used in the step
        ClassifierMap cMap = null;
        try
        {
            // Only the step's first transformation is checked for user-written code and activity,
            // and a step that is itself user-defined takes precedence over its map. A metadata
            // error skips the user-written line silently.
            AssociationList tList = step.getTransformations();
            if (!tList.isEmpty())
            {
                cMap = (ClassifierMap) tList.get(0);
            }

            if (step.getIsUserDefined() == 1)
            {
                genCommentUserWrittenLine(step, (String) m_commentLabelMap.get(USER_KEY));
            }
            else if (cMap != null && cMap.getIsUserDefined() == 1)
            {
                genCommentUserWrittenLine(cMap, (String) m_commentLabelMap.get(USER_KEY));
            }
        }
        catch (MdException e)
        {
        }
        
        // get Notes text for step
        genCommentNotesLine(step, divider + "*");

        // The not-active note is written when either the step or its first map is inactive.
        if (step.getIsActive() <= 0 || (cMap != null && cMap.getIsActive() <= 0))
        {
            genCommentNotActive(divider + "*");
        }
        
		addSourceCode(" *").addSourceCode(divider).addSourceCode("*/ \n\n");
        
        return this;
    }

    public CodegenRequest addErrorComment(String message, String passControlType)
    {
    	// A null message or type is written as empty text instead of failing.
    	if (message == null)
    	{
    		message = "";
    	}
    	if (passControlType == null)
    	{
    		passControlType = "";                    
    	}
        // Dividers of 76 exclamation marks set the error box apart from the other comment boxes.
        String divider = repeat(ERROR_DIVIDER, LINE_LENGTH - 4);

		if (m_unIndentJobCode)
    		unIndent(UNINDENT_ALL);

        addSourceCode("\n").addSourceCode("/*").addSourceCode(divider).addSourceCode("* \n");

        genCommentLine(bundle.getString("CodegenRequest.CodegenError.msg.txt"), "", "");

        genCommentLine();

        // When the current transformation is a Job or a TransformationStep, the box names it;
        // other current types add nothing here.
        if (m_currentTransformation != null)
        {
            if (m_currentTransformation.getCMetadataType().equals("Job"))
            {
                genCommentLine( (String) m_commentLabelMap.get(JOB_KEY), m_currentTransformation);
                genCommentLine();
            }
            else if (m_currentTransformation.getCMetadataType().equals("TransformationStep"))
            {
                genCommentStepLines((TransformationStep) m_currentTransformation);
                genCommentLine();
            }
        }

        genCommentLine( (String) m_commentLabelMap.get(ERROR_TYPE_KEY), passControlType, "");

        addSourceCode(" *").addSourceCode(divider).addSourceCode("* \n");

        genCommentLine();

        genCommentLine("", message, "");
        
        genCommentLine();
        
		addSourceCode(" *").addSourceCode(divider).addSourceCode("*/ \n\n");

    	// m_errorMsg keeps only the last error, and it is prefixed with the transformation's name
    	// when one is current.
    	if (m_currentTransformation == null)
    	{
    		m_errorMsg = message;
    	}
    	else
    	{
    		m_errorMsg = m_currentTransformation.getName() + ": " + message;
    	}
    	return this;
    }
    
    public CodegenRequest addSectionComment(String comment)
    {
    	// internal comment used for SAS specific sections - doesn't show in print options and shouldn't be documented
    	String marker = repeat(SECTION_MARKER, 4);
    	List cList = splitString(comment, LINE_LENGTH-(6 + (2 * marker.length()) + m_indentString.length()), true);
    	
    	// add multiple lines if requested
    	for (int i=0; i < cList.size(); i++)
    	{
    		String c = (String)cList.get(i);
        	addSourceCode("/*").addSourceCode(marker).addSourceCode(" ").addSourceCode(c).addSourceCode(" ").addSourceCode(marker)
                              .addSourceCode("*/ \n");
    	}
    	
    	return this;
    }
    
    public CodegenRequest addUWCStartComment()
    {
    	// The start marker is followed by a blank line, and the end marker in addUWCEndComment is
    	// preceded by one.
    	addSectionComment(bundle.getString("CodegenRequest.StartUWC.msg.txt")).addSourceCode("\n");
    	return this;
    }

    public CodegenRequest addUWCEndComment()
    {
    	addSourceCode("\n").addSectionComment(bundle.getString("CodegenRequest.EndUWC.msg.txt"));
    	return this;
    }

    private void genCommentTableLine(Job job, String singleSourceLabel, String pluralSourceLabel, 
                                              String singleTargetLabel, String pluralTargetLabel)
    {
        AssociationList actList;
        List steps;
        List mdLists;
        List sources;
        List targets;
        List sourceTables = new ArrayList();
        List targetTables = new ArrayList();
        
        try
        {
            // Collects tables over every activity and step of the job: sources that are DataTables
            // and targets that are PhysicalTables, leaving out the WorkTable type. A table used by
            // several steps is listed once per use. A metadata error ends the method before any
            // table line is written.
            actList = job.getJobActivities();
            for (int i=0; i < actList.size(); i++)
            {
                TransformationActivity act = (TransformationActivity) actList.get(i);
                steps = act.getSteps();
                for (int j=0; j < steps.size(); j++)
                {
                    mdLists = getCommentTableLists((TransformationStep) steps.get(j));
                    sources = (List) mdLists.get(0);
                    targets = (List) mdLists.get(1);
                    for (int k=0; k < sources.size(); k++)
                    {
                        Object table = sources.get(k);
                        if (table instanceof com.ralnoro.metadata.DataTable)
                        {
                        	com.ralnoro.metadata.DataTable pTable = (com.ralnoro.metadata.DataTable) table;
                            if (!pTable.getCMetadataType().equals("WorkTable"))
                            {
                                sourceTables.add(pTable);
                            }
                        }
                    }
                    for (int k=0; k < targets.size(); k++)
                    {
                        Object table = targets.get(k);
                        if (table instanceof com.ralnoro.metadata.PhysicalTable)
                        {
                        	com.ralnoro.metadata.PhysicalTable pTable = (com.ralnoro.metadata.PhysicalTable) table;
                            if (!pTable.getCMetadataType().equals("WorkTable"))
                            {
                                targetTables.add(table);
                            }
                        }
                    }
                }
            }
        }
        catch (MdException e)
        {
            return;
        }
        // Sources are written before targets, and a blank line follows only when something was
        // written.
        genCommentTableLine(sourceTables, singleSourceLabel, pluralSourceLabel);
        genCommentTableLine(targetTables, singleTargetLabel, pluralTargetLabel);
        if (!sourceTables.isEmpty() || !targetTables.isEmpty())
        {
            genCommentLine();
        }
    }

    private List getCommentTableLists(TransformationStep step)
    {    
        List mdLists = new ArrayList();
        List sources = new ArrayList();
        List targets = new ArrayList();
        mdLists.add(0, sources);
        mdLists.add(1, targets);
        
        try
        {
            AssociationList actList = step.getTransformations();
            for (int i=0; i < actList.size(); i++)
            {
                // Only ClassifierMap transformations contribute tables. A map's sources are added
                // as a whole, once, when its first source is not already present; a map whose
                // first source is already listed adds none of its sources. Targets are appended
                // every time, so they can repeat.
                if (actList.get(i) instanceof com.ralnoro.metadata.ClassifierMap)
                {
                	com.ralnoro.metadata.ClassifierMap cMap = (com.ralnoro.metadata.ClassifierMap) actList.get(i);
                	AssociationList srcs = cMap.getClassifierSources();
                    for (int j=0; j < srcs.size(); j++)
                    {
                    	if (!sources.contains(srcs.get(0)))
                    	{
                    		sources.addAll(srcs);
                    	}
                    }
        			targets.addAll( cMap.getClassifierTargets() );
                }
            }
        }
        catch (MdException e)
        {
            // On a metadata error the lists gathered so far are returned.
            return mdLists;
        }
        return mdLists;
    }
        
    private void genCommentTableLine(List tables, String singleLabel, String pluralLabel)
    {
        try
        {
            String tableStr = "";
            
            if (tables.size() <= 0)
            {
                return;
            }
            
            // The singular or plural label is chosen by count. Later lines get blanks of the
            // label's width, so the names line up under the first one.
            String label = singleLabel;
            
            if (tables.size() > 1)
            {
                label = pluralLabel;
            }
            
            String blanks = repeat(" ", label.length());
            
            for (int i=0; i < tables.size(); i++)
            {
                Object table = tables.get(i);
                // Entries that are not DataTables are skipped and get no line.
                if (table instanceof com.ralnoro.metadata.DataTable)
                {
                	com.ralnoro.metadata.DataTable dataTable = (com.ralnoro.metadata.DataTable) table;
	                String loc;
	                // An external table shows its data location. When that is empty it shows the
	                // owning file's name, or nothing if there is no owning file.
	                if (dataTable.getCMetadataType().equals("ExternalTable"))
	                {
	                    DataTableCG tcg = (DataTableCG) CodeGenUtil.getCodeGenClass(dataTable);
	                    loc = tcg.getDataLocation(this, false, false);
	                    if (loc.length() == 0)
	                    {
	                    	File file = ((ExternalTable)dataTable).getOwningFile();
	                    	if (file != null)
	                    	{
	                    		loc = file.getFileName();
	                    	}
	                    	else
	                    	{
	                    		loc = "";
	                    	}
	                    }
	                }
	                else if (dataTable.getTablePackages().isEmpty())
	                {
		    			// A table with no table packages is shown in the work library, by its SAS
		    			// name for physical tables and by its table name otherwise. For example,
		    			// SAS name SALES is shown as work.SALES unless the global ContentsStep
		    			// setting is Y.
		    			if (dataTable instanceof com.ralnoro.metadata.PhysicalTable)
		    			{
		    				com.ralnoro.metadata.PhysicalTable pTable = (com.ralnoro.metadata.PhysicalTable) dataTable;
		    				loc = pTable.getSASTableName();
		    			}
		    			else
		    			{
		    				loc = dataTable.getTableName();
		    			}
		    			// if we're in a contents step, don't prefix data with work
		    			if (!getGlobalData(CONTENTS_STEP).equals(GLOBAL_YES ))
		    				loc = "work."+loc;
	                }
	                else
	                {
	                	// A table in a package takes its location from its generator, and the cast
	                	// requires that generator to be a PhysicalTableCG.
	                	PhysicalTableCG tcg = (PhysicalTableCG) CodeGenUtil.getCodeGenClass( dataTable );
	                	loc = tcg.getDataLocation( this, false, false );
                    }
	                // The location is appended only when it is non-empty and differs from the
	                // name; e.g. name Customers with location mylib.CUST gives "Customers -
	                // mylib.CUST".
	                String nameLabel = dataTable.getName();
	                tableStr = nameLabel;
	                if (loc.length() > 0 && !loc.equals(nameLabel))
	                {
	                    tableStr += " - " + loc;
	                }               
	                String tableId = "";
	                
	                // Unsaved objects are written without an ID.
	                if (!dataTable.isNewObject())
	                {
	                    tableId = dataTable.getFQID();
	                }
	                
	                if (i == 0)
	                {
	                    genCommentLine(label, tableStr, tableId);
	                }
	                else
	                {
	                    genCommentLine(blanks, tableStr, tableId);
	                }
                }
            }
        }
        catch (MdException e)
        {
            return;
        }
    }

    private void genCommentUserWrittenLine(AbstractTransformation process, String label)
    {
    	genCommentUserWrittenLine(process, label, false);
    }
    
    private void genCommentUserWrittenLine(AbstractTransformation process, String label, boolean useSrcCode)
    {
        // A line is written only for user-defined objects, or for any object when useSrcCode is
        // true, and only if a source code object exists. A File shows its file name, a TextStore
        // its name and ID, and anything else the bare label. A non-empty description follows on a
        // line indented to the label's width, and metadata errors drop the remaining lines
        // silently.
        if (process.getIsUserDefined() == 1 || useSrcCode)
        {
            try
            {
                Text srcCode = process.getSourceCode();
                if (srcCode == null)
                {
                    return;
                }
                
                genCommentLine();
                
                if (srcCode.getCMetadataType().equals("File"))
                {
                    genCommentLine(label, ((File)srcCode).getFileName(), "");
                }
                else if (srcCode.getCMetadataType().equals("TextStore"))
                {
                    genCommentLine(label, srcCode);
                }
                else
                {
                    genCommentLine(label, "", "");
                }
                
                if (srcCode.getDesc().length() > 0)
                {
                    genCommentLine(repeat(" ", label.length()), srcCode.getDesc(), "");
                }
            }
            catch (MdException e)
            {
            }
        }
    }

    private void genCommentNotesLine(AbstractTransformation process, String endDivider)
    {        
        try
        {
            AssociationList notesStores = process.getNotes();
            List gList;
            List outList = new ArrayList();
            
            for (int i=0; i < notesStores.size(); i++)
            {
                // get text and remove any HTML formatting
                TextStore nStore = (TextStore) notesStores.get(i);
                StringBuffer newStr = new StringBuffer();
                // The callback strips HTML from the stored note text and keeps only character
                // data. It adds a blank where BR, P or HR open or close, and for the simple tags
                // BR, HR, I, B, U and FONT, so that words on either side do not run together.
                HTMLEditorKit.ParserCallback parsercallback = new HTMLEditorKit.ParserCallback() {
                    
					// save string and add blank for certain tags
					public void handleText(char[] data, int pos)
                    {
                       newStr.append(data);
                    }
                    public void handleStartTag(HTML.Tag t, MutableAttributeSet a, int pos)
                    { 
                    	if (t.equals(HTML.Tag.BR) || t.equals(HTML.Tag.P) || t.equals(HTML.Tag.HR))
                    	{
                        	newStr.append(" ");
                    	}
                    }
                    public void handleEndTag(HTML.Tag t, int pos)
                    {
                    	if (t.equals(HTML.Tag.BR) || t.equals(HTML.Tag.P) || t.equals(HTML.Tag.HR))
                    	{
                        	newStr.append(" ");
                    	}
                    }
                    public void handleSimpleTag(HTML.Tag t, MutableAttributeSet a, int pos)
                    {
                    	// add a blank for certain tags
                    	if (t.equals(HTML.Tag.BR) ||
                    		t.equals(HTML.Tag.HR) ||
                    		t.equals(HTML.Tag.I) ||
                    		t.equals(HTML.Tag.B) ||
                    		t.equals(HTML.Tag.U) ||
                    		t.equals(HTML.Tag.FONT))
                    	{
                        	newStr.append(" ");
                    	}
                    }
                };
                
                try
                {
                    // An IOException while parsing keeps whatever text was collected before it.
                    StringReader oldReader = new StringReader(nStore.getStoredText());
                    ParserDelegator parser = new ParserDelegator();
                    parser.parse(oldReader, parsercallback, false);
                }
                catch (IOException e)
                {
                }
                
                String notes = newStr.toString();
                // Note text is wrapped at 73 characters, within the 74 that genCommentLine(List)
                // fits inside the box. From the second note on, a note that has text is preceded
                // by a blank line, and each note's name comes before its lines.
                gList = splitString(notes, LINE_LENGTH - 7, true);
                if (i > 0 && notes.length() > 0)
                {
                    outList.add(" ");
                }
                outList.add(nStore.getName());
                outList.addAll(gList);
            }
            // Nothing is written when there are no notes; otherwise a divider line comes before
            // the Notes label.
            if (outList.size() > 0)
            {
                addSourceCode(" *").addSourceCode(endDivider).addSourceCode("\n");
                genCommentLine(bundle.getString("CodegenRequest.CommentLabel.Notes.txt"));
                genCommentLine(outList);
            }
        }
        catch (MdException e)
        {
            return;
        }
    }

    private void genCommentNotActive(String endDivider)
    {
        // Closes the section above with the given divider, then writes the do-not-generate message
        // between blank lines.
        addSourceCode(" *").addSourceCode(endDivider).addSourceCode("\n");
        genCommentLine();
        genCommentLine(bundle.getString("CodegenRequest.DoNotGenerate.msg.txt"));
        genCommentLine();
    }
    
    private void genCommentStepLines(TransformationStep step)
    {
        // get step name
        genCommentLine((String) m_commentLabelMap.get(STEP_KEY), step);
        
        // get transform used
        AssociationList trans;
        try
        {
            StringBuffer sb = new StringBuffer();
            trans = step.getTransformations();
            // The transform name comes from the step's plugin when there is one, from its only
            // transformation when it has exactly one, and otherwise from its transform role with
            // :HIDE removed. Nothing more is written when that yields an empty name or when
            // metadata fails.
            TransformInterface iface = CodeGenUtil.getPluginInterface(step);
            if (iface != null)
            {
                sb.append(iface.getName());
            }
            else if (trans.size() <= 1 && trans.size() != 0)
            {
                sb.append(((Transformation) trans.get(0)).getName());
            }
            else
            {
                sb.append(step.getTransformRole().replaceAll(HIDE_KEYWORD, ""));
            }
            if (sb.length() <= 0)
            {
                return;
            }
            // Versioned plugins append " (", the bundle's version word, a space, the version
            // number and ")" after the name.
            if (iface != null && iface instanceof TransformVersionInterface)
            {
            	sb.append(" (").append(bundle.getString("CodegenRequest.Version.txt")).append(" ")
            	  .append(((TransformVersionInterface)iface).getVersionNumber()).append(")");
            }
            genCommentLine((String) m_commentLabelMap.get(TRANSFORM_KEY), sb.toString(), "");
        }
        catch (MdException e)
        {
            return;
        }
    }
     
    private void genCommentLine()
    {
        genCommentLine("", "", "");
    }
    
    private void genCommentLine(String label, CMetadata md)
    {    
       // Null objects write nothing, and unsaved objects are written without an ID.
       if (md == null)
       {
           return;
       }
       
       if (md.isNewObject())
       {
           genCommentLine(label, md.getName(), "");
       }
       else
       {
           genCommentLine(label, md.getName(), md.getFQID());
       }
    }

    private void genCommentLine(String label, String value, String id)
    {
        addSourceCode(m_SASCodeGen.getCommentLine(label, value, id));
    }
        
    private void genCommentLine(String comment)
    {
        // Wraps at 74 characters, the widest text that genCommentLine(List) can fit, with
        // isSentence false.
        List list = splitString(comment, LINE_LENGTH - 6, false);
        genCommentLine(list);
    }

    private void genCommentLine(List list)
    {
        for (int i=0; i < list.size(); i++)
        {
            String c = (String) list.get(i);
            // Each line is padded to 80 columns: " * " (3 characters), the text, 74 minus its
            // length in blanks, and " * " (3). A 10-character line gets 64 blanks.
            String trail = repeat(" ", LINE_LENGTH - (6 + c.length()));
            addSourceCode(" * ").addSourceCode(c).addSourceCode(trail).addSourceCode(" * \n");
        }
    }

    private void createCommentLabelMap()
    {
    	m_commentLabelMap = new HashMap();
    	// Padding the bundle's labels to a common width lines up the values written after them in
    	// the headers.
    	m_commentLabelMap.put(JOB_KEY, bundle.getString("CodegenRequest.CommentLabel.Job.txt"));
    	m_commentLabelMap.put(REPOS_KEY, bundle.getString("CodegenRequest.CommentLabel.Repository.txt"));
    	m_commentLabelMap.put(VERSION_KEY, bundle.getString("CodegenRequest.CommentLabel.Version.txt"));
    	m_commentLabelMap.put(SERVER_KEY, bundle.getString("CodegenRequest.CommentLabel.Server.txt"));
    	m_commentLabelMap.put(GEN_ON_KEY, bundle.getString("CodegenRequest.CommentLabel.GeneratedOn.txt"));
    	m_commentLabelMap.put(GEN_BY_KEY, bundle.getString("CodegenRequest.CommentLabel.GeneratedBy.txt"));
    	m_commentLabelMap.put(ERROR_TYPE_KEY, bundle.getString("CodegenRequest.CommentLabel.ErrorType.txt"));
    	m_commentLabelMap.put(STEP_KEY, bundle.getString("CodegenRequest.CommentLabel.Step.txt"));
    	m_commentLabelMap.put(TRANSFORM_KEY, bundle.getString("CodegenRequest.CommentLabel.Transform.txt"));
    	m_commentLabelMap.put(DESC_KEY, bundle.getString("CodegenRequest.CommentLabel.Description.txt"));
    	m_commentLabelMap.put(USER_KEY, bundle.getString("CodegenRequest.CommentLabel.UserWritten.txt"));
    	m_commentLabelMap.put(SOURCE_KEY, bundle.getString("CodegenRequest.CommentLabel.SourceTable.txt"));
    	m_commentLabelMap.put(SOURCES_KEY, bundle.getString("CodegenRequest.CommentLabel.SourceTables.txt"));
    	m_commentLabelMap.put(TARGET_KEY, bundle.getString("CodegenRequest.CommentLabel.TargetTable.txt"));
    	m_commentLabelMap.put(TARGETS_KEY, bundle.getString("CodegenRequest.CommentLabel.TargetTables.txt"));

    	// now pad the strings
    	Collection col = m_commentLabelMap.values();
    	// values() and keySet() of a HashMap with no structural change in between iterate in the
    	// same order. The padded list is therefore matched back to the keys by position, as long
    	// as padStrings keeps the order.
    	List list = new ArrayList();
    	list.addAll(col);
    	list = padStrings(list);
    	int count = 0;
		Set mySet = m_commentLabelMap.keySet();
		Iterator it = mySet.iterator();
		while (it.hasNext())
		{
			Object key = it.next();
			Object value = list.get(count);
			// Replacing the value of an existing key is not a structural change, so the key
			// iteration stays valid.
			m_commentLabelMap.put(key, value);
			count++;
		}
	}

    public CodegenRequest indent()
    {
    	return indent(1);
    }
    
    public CodegenRequest indent(int numIndent)
    {
    	// INDENT is appended at once because the line now being written already got the old indent
    	// after its newline; the new level applies from the next newline. One INDENT is appended
    	// whatever numIndent is.
    	addSourceCode(INDENT);
    	setIndent(m_numIndents + numIndent);
    	return this;
    }
    
    public CodegenRequest setIndent(int numIndent)
    {
        // Rebuilds the indent string from scratch: level 2 gives six spaces, or seven in JCL mode.
        // Text already written is not changed.
        m_numIndents = numIndent;

    	StringBuffer s = new StringBuffer();
    	
        for (int i = 0; i < m_numIndents; i++)
        {
    		s.append(INDENT);
        }
        
        if (m_JCLCode)
        {
        	s.append(JCL_INDENT);
        }
        
        m_indentString = s.toString();
        
        return this;
    }

    public CodegenRequest unIndent()
    {
    	return unIndent(1);
    }

    public CodegenRequest unIndent(int numUnIndent)
    {
    	// The level never goes below 0.
    	int numIndent = m_numIndents - numUnIndent;
    	
    	if (numIndent < 0)
    		numIndent = 0;
    		
        setIndent(numIndent);
        
        // unindent any leftover characters
        int indentLen = INDENT.length();
        // If the text ends with INDENT, that INDENT is trimmed, undoing the indent the last
        // newline added so the next line starts at the new level. At most three spaces are
        // removed, whatever numUnIndent is, and only when the text is longer than INDENT.
        int codeLen = m_GeneratedSource.length();
        if (codeLen > indentLen)
        {
        	String sub = m_GeneratedSource.substring(codeLen - indentLen);
        	if (sub.equals(INDENT))
        	{
        		m_GeneratedSource.delete(codeLen - indentLen, codeLen);
        	}
        }

    	return this;
    }

    private String repeat(String str, int len)
    {
        return m_SASCodeGen.repeat(str, len);
    }
    
	public List splitString(String str, int maxLen, boolean isSentence)
	{
		return m_SASCodeGen.splitString(str, maxLen, isSentence);
	}
    
	public String splitString(String str, int maxLen, boolean isSentence, String separator, boolean separatorParen)
	{
		return m_SASCodeGen.splitString(str, maxLen, isSentence, separator, separatorParen);
	}
	
    private List padStrings(List strList)
    {
    	return m_SASCodeGen.padStrings(strList);
    }
    
	public CodegenRequest genGetNumRows(String tableName)
	{
		// Shorthand overloads: the count goes into etls_numRows unless named, every row is
		// counted, and PROC CONTENTS is used unless getNumObs is false.
		return genGetNumRows(tableName, "etls_numRows", true);
	}

	public CodegenRequest genGetNumRows(String tableName, String countVar)
	{
		return genGetNumRows(tableName, countVar, true);
	}

	public CodegenRequest genGetNumRows(String tableName, boolean getNumObs)
	{
		return genGetNumRows(tableName, "etls_numRows", getNumObs);
	}

	public CodegenRequest genGetNumRows(String tableName, String countVar, boolean getNumObs)
	{
		return genGetNumRows(tableName, countVar, getNumObs, GLOBAL_ALL);
	}

	public CodegenRequest genGetNumRows(String tableName, String countVar, boolean getNumObs, String reclimit)
	{
		return genGetNumRows(tableName, countVar, getNumObs, reclimit, "");
	}

	public CodegenRequest genGetNumRows(String tableName, String countVar, boolean useContentProcedure, String reclimit, String obsLimit)
	{
		// The count variable is set to 0 first, so it reads 0 when the table does not exist and
		// the macro body is skipped.
		addSourceCode("%let ").addSourceCode(countVar).addSourceCode(" = 0; \n");

		// %if ... %then is a macro statement, so the check is wrapped in %macro etls_recordCheck
		// and invoked right after its %mend.
		addSourceCode("%macro etls_recordCheck; \n").indent();

		// check for existing table
		genTableExist(tableName, DATA_AND_VIEW_TYPE, "etls_recCheckExist");
		addSourceCode("%if (&etls_recCheckExist) %then\n");
		addSourceCode("%do;\n");
		indent();
        
        // add obsLimit
        if (!obsLimit.equals(""))
        {
            // An obsLimit becomes a where= data set option; e.g. "amount > 0" gives "
            // where=(amount > 0)".
            obsLimit = " where=(" + obsLimit + ")";
        }
		
		// A reclimit other than ALL reads at most that many rows. With "1" the count becomes 1
		// only if the set statement delivers a row; otherwise the step stops at set and the count
		// stays 0. Any other value counts rows in a loop.
		if (!reclimit.equals(GLOBAL_ALL))
        {
            // DQE return one record only or record limit
            addSourceCode("data _null_; \n").indent();
            if (reclimit.equals("1"))
            {
                addSourceCode("set ").addSourceCode(tableName).addSourceCode("(").addSourceCode(obsLimit).addSourceCode(" obs=1 ); \n")
                              .addSourceCode("call symput(\"").addSourceCode(countVar).addSourceCode("\",\'1\'); \n");
            }
            else 
            {
                // For reclimit 100 the loop stops at the 100th row or at the last row, whichever
                // comes first, stores etls_ptr as the count and stops the step.
                addSourceCode("do until(etls_ptr=").addSourceCode(reclimit).addSourceCode(" or _eof); \n").indent()
                               .addSourceCode("set ").addSourceCode(tableName).addSourceCode("(").addSourceCode(obsLimit).addSourceCode(")")
                               .addSourceCode(" end = _eof; \n").addSourceCode("etls_ptr+1; \n")
                               .unIndent().addSourceCode("end; \n")
                               .addSourceCode("call symput(\"").addSourceCode(countVar).addSourceCode("\",trim(left(put(etls_ptr,16.))) ); \n")
                               .addSourceCode("stop; \n");
            }
            unIndent().addSourceCode("run; \n");
        }
        else
        {
            if (useContentProcedure)
            {
                // With ALL and useContentProcedure, PROC CONTENTS writes the row count (nobs) to
                // work.etls_contents, a data step copies it into the count variable, and the
                // helper table is then deleted.
                addSourceCode("proc contents data = ").addSourceCode(tableName).addSourceCode(" out = ")
                              .addSourceCode(WORK_LIBREF).addSourceCode(".etls_contents(keep = nobs) noprint; \n")
                              .addSourceCode("run; \n\n");

                addSourceCode("data _null_; \n").indent()
                              .addSourceCode("set ").addSourceCode(WORK_LIBREF).addSourceCode(".etls_contents (obs = 1); \n")
                              .addSourceCode("call symput(\"").addSourceCode(countVar).addSourceCode("\", left(put(nobs,32.))); \n")
                              .unIndent().addSourceCode("run;\n\n")
                              .genTableDelete(WORK_LIBREF + ".etls_contents");
            }            
            else 
            {
                // Otherwise the nobs= option of the set statement supplies the count. SAS fills it
                // when the step is compiled, so the stop before set ends the step without reading
                // any row.
                addSourceCode("data _null_; \n\n").indent()
                              .addSourceCode("call symput(\"").addSourceCode(countVar).addSourceCode("\", left(put(nobs,32.))); \n")
                              .addSourceCode("stop; \n")
                              .addSourceCode("set ").addSourceCode(tableName).addSourceCode(" nobs = nobs;\n\n").unIndent()
                              .addSourceCode("run; \n");
            }
        }
		// Two levels are closed, matching the indents made after %macro and after %do.
		unIndent();
		addSourceCode("%end;\n");
		unIndent();
		addSourceCode("%mend etls_recordCheck;\n");
		addSourceCode("%etls_recordCheck;\n\n");
		return this;
	}

	public CodegenRequest genGetParameterNamesMacro() 
	{
		// Defines etls_getParameterNames, which opens parameterTable and collects its variable
		// names from startingColumnNumber onward, separated by blanks, into the macro variable
		// named by parameterVariableMacro; &&& resolves to that variable's current value. If the
		// table cannot be opened, the system message goes to the log. Either way the macro ends
		// with an RC set call on &syserr.
		addSourceCode("%macro etls_getParameterNames(parameterTable=, parameterVariableMacro=, startingColumnNumber=1);\n").indent()
			.addSourceCode("%let &parameterVariableMacro = ;\n")
			.addSourceCode("%let dsid = %sysfunc(open(&parameterTable));\n")
			.addSourceCode("%if (&dsid gt 0) %then \n")
			.addSourceCode("%do; \n").indent()
			.addSourceCode("%do i=&startingColumnNumber %to %sysfunc(attrn(&dsid,nvars)); \n").indent()
			.addSourceCode("%let &parameterVariableMacro = &&&parameterVariableMacro %sysfunc(varname(&dsid,&i)); \n").unIndent()
			.addSourceCode("%end; \n") 
			.addSourceCode("%let dsid = %sysfunc(close(&dsid)); \n").unIndent()
			.addSourceCode("%end; \n") // end %do of if %let dsid ...
			.addSourceCode("%else \n").indent()
			.addSourceCode("%put %sysfunc(sysmsg()); \n").unIndent()
			.genRCSetCall("&syserr",false).unIndent()
			.addSourceCode("%mend etls_getParameterNames; \n\n");

		return this;
	}

	public CodegenRequest genGetParametersMacro() 
	{
		// Defines etls_getParameters, which reads row number row of parameterTable and turns each
		// variable from startingColumnNumber onward into a macro variable of the same name.
		// Without a handleName each becomes a %let; with one, each becomes a %syslput to that
		// remote session.
		addSourceCode("%macro etls_getParameters(parameterTable=, row=, startingColumnNumber=1 ")
			.addSourceCode(", handleName=");
		addSourceCode("); \n").indent();
		// The fetch loop calls fetch row times so that the row-th observation is current, and
		// fetchrc records whether the last fetch worked. Character values get %, parentheses and
		// double quotes prefixed with %, and numbers are written with best32.
		addSourceCode("data _null_; \n").indent()
			.addSourceCode("length vname $256 vtype $1 value $3200; \n")
			.addSourceCode("dsid = open(\"&parameterTable\"); \n")
			.addSourceCode("if (dsid > 0) then \n")
			.addSourceCode("do; \n").indent()
			.addSourceCode("do _i = 1 to &row; \n").indent()
			.addSourceCode("fetchrc = fetch(dsid); \n").unIndent()
			.addSourceCode("end; \n") // end do _i = 1 to &row
			.addSourceCode("do _i=&startingColumnNumber to attrn(dsid,'nvars'); \n").indent()
			.addSourceCode("vname = varname(dsid,_i); \n") 
			.addSourceCode("vtype = vartype(dsid,_i); \n")
			.addSourceCode("if (fetchrc = 0) then \n")
			.addSourceCode("do; \n").indent().addSourceCode("if (vtype = 'C') then \n")
			.addSourceCode("do; \n").indent()
			.addSourceCode("value = getvarc(dsid,_i); \n")
			.addSourceCode("value = tranwrd(value,\"%\",\"%%\"); \n")
			.addSourceCode("value = tranwrd(value,\"(\",\"%(\"); \n")
			.addSourceCode("value = tranwrd(value,\")\",\"%)\"); \n")
			.addSourceCode("value = tranwrd(value,'\"','%\"'); \n").unIndent()
			.addSourceCode("end; \n") // end do if (vtype = 'C')
			.addSourceCode("else \n").indent()
			.addSourceCode("value = left(put(getvarn(dsid,_i),best32.)); \n").unIndent()
			.unIndent()
			.addSourceCode("end; /* fetchrc = 0 */ \n"); // end do if (fetchrc = 0)
		// useful DEBUG statement
		addSourceCode("\nput ;\n")
			.addSourceCode("if indexc(trimn(value),\"+-*/<>=^~;, '()&%\",'\"')>0 then \n")
			.addSourceCode("do; \n").indent()
			.addSourceCode("value='%str('||trim(value)||')'; \n")
			.addSourceCode("put \"").addSourceCode(NOTE_LABEL).addSourceCode(" ")
			.addSourceCode(bundle.getString("CodegenRequest.GetParametersMacro.SpecialCharacters.txt"))
			.addSourceCode(" %nrbquote(%)UNQUOTE(&\" vname+(-1)').';\n")
			.unIndent().addSourceCode("end; \n");
		// A value containing operators, blanks, quotes, commas, semicolons, ampersands or percent
		// signs has already been wrapped in %str(...), with a note to the log. The statement text
		// is assembled here: vname REGION and value EAST give "%let REGION= EAST;", and call
		// execute then submits it.
		addSourceCode("%if %str(&handlename) ne %str() %then \n")
			.addSourceCode("%do; \n").indent()
			.addSourceCode("value = '%syslput '||trim(vname)||'= '||trim(value)||\" / remote = &handleName;\"; \n").unIndent()
			.addSourceCode("%end; \n") // end do if %str(&handlename) ne %str()
			.addSourceCode("%else \n")
			.addSourceCode("%do; \n").indent()
			.addSourceCode("value = '%let '||trim(vname)||'= '||trim(value)||';'; \n").unIndent()
			.addSourceCode("%end; \n"); // end do else if %str(&handlename) ne %str()
		// useful DEBUG statement
		addSourceCode("\nput \"").addSourceCode(NOTE_LABEL).addSourceCode(" ")
			.addSourceCode(bundle.messageString("CodegenRequest.GetParametersMacro.DebugMacro.txt", "vname", "\""))
			.addSourceCode("\" value ;\n")
			.addSourceCode("call execute(value); \n").unIndent()
			.addSourceCode("end; /* do i= */ \n")
			.addSourceCode("dsid = close(dsid); \n").unIndent()
			.addSourceCode("end; /* dsid > 0 */ \n")
			.addSourceCode("else \n")
			.addSourceCode("do; \n").indent()
			.genPutStatement(bundle.messageString("CodegenRequest.GetParametersMacro.ParameterTableDoesNotExist.txt", "&parameterTable"), "ERROR:", true)
			.addSourceCode("abort; \n").unIndent()
			.addSourceCode("end; \n") // end do else if dsid > 0
			.addSourceCode("stop; \n").unIndent()
			.addSourceCode("run; \n\n")
			.genRCSetCall("&syserr",false).unIndent()
			.addSourceCode("%mend etls_getParameters; \n\n");

		// When parameterTable cannot be opened, the generated step writes an ERROR line and
		// aborts; otherwise the macro ends with an RC set call on &syserr.
		return this;
	}
	
	public CodegenRequest genGetNumRows(PhysicalTable pTable, String countVar)
		throws MdException
	{
		// Counts every row, with no where filter.
		return genGetNumRows(pTable, countVar, GLOBAL_ALL, "");
	}

	public CodegenRequest genGetNumRows(PhysicalTable pTable, String countVar, String reclimit)
		throws MdException
	{
		return genGetNumRows(pTable, countVar, reclimit, "");
	}

	public CodegenRequest genGetNumRows(PhysicalTable pTable, String countVar, String reclimit, String obsLimit)
		throws MdException
	{

		// Works from the table's full location, which PhysicalTableCG splits into libref and
		// member name.
		PhysicalTableCG tcg = (PhysicalTableCG) CodeGenUtil.getCodeGenClass(pTable);

		// get the data location
		String dataLoc = tcg.getDataLocation(this, false, true);
		String libref = PhysicalTableCG.getLibref(dataLoc);
		String tableName = PhysicalTableCG.getTableName(dataLoc);
		String validVarNameSetting = "";
		// When the table's DBMS names need quoting, the member name is quoted here only if global
		// quoting is off. The generated code also switches VALIDVARNAME around the count and
		// restores it at the end.
		boolean quotingRequired = DBMSNamesPropertyHandler.needQuotes(pTable);
		if (quotingRequired)
		{
			if (!getQuoting())				
			{
				tableName = DBMSNamesUtil.getQuotedString(tableName, false);
			}
			
			// don't mess w/ valid varname setting if set to ANY already
			validVarNameSetting = getGlobalData(VALID_VARNAME);
			if (!validVarNameSetting.equals(GLOBAL_ANY))
			{
				// save previous validVarName setting
				addSourceCode("%let etls_vvnOption = %sysfunc(getOption(VALIDVARNAME)); \n")
				.addSourceCode("options validVarname = ANY; \n\n");
			}
		}
		String qualifiedTableName = libref + "." + tableName;

		// get real physical record count using count-optimized version if provided by dbms or rdbms specific access engines
		if (!reclimit.equals(GLOBAL_ALL))
		{
			// A limited count always uses the generic data step version, which reads rows.
			genGetNumRows(qualifiedTableName, countVar, false, reclimit, obsLimit);
		}
		else if (pTable.getCMetadataType().equals("PhysicalTable"))
		{
			// An unlimited count on a PhysicalTable uses the DBMS-specific code from the table's
			// loader; metadata types other than PhysicalTable and WorkTable get no count code.
			Loader loader = new Loader(this, pTable);
			DBMSSTORE dbms = loader.getDBMSSTORE();
			dbms.genGetNumRows(this, qualifiedTableName, countVar);
		}
		else if (pTable.getCMetadataType().equals("WorkTable"))
		{
			// A WorkTable with no limit gets the data step nobs= version, because
			// useContentProcedure is false.
			genGetNumRows(qualifiedTableName, countVar, false, reclimit, obsLimit);
		}

		// reset validVarName
		if (quotingRequired && !validVarNameSetting.equals(GLOBAL_ANY))
		{
			// Restores the VALIDVARNAME saved in etls_vvnOption, under the same condition that
			// saved it.
			addSourceCode("options validVarname = &etls_vvnOption;\n");
		}
		return this;
	}

	/**
	 * Generates code that checks whether a column exists in a table
	 * @param pTable - metadata table
	 * @param column - the column to check
	 * @param macroVar - macro variable to put the dataset id into
	 * @param varnumVar - macro variable to put varnum value into
	 * @return
	 * @throws MdException
	 */
	
	public CodegenRequest genGetColumnExists(com.ralnoro.metadata.DataTable pTable, 
										     com.ralnoro.metadata.Column column,
										     String macroVar,
											 String varnumVar)
	throws MdException
	{
		// tableName here holds the column's SAS name. Doubling its quotes keeps it a valid SAS
		// string literal: my"col becomes my""col.
		String tableName = column.getSASColumnName();
		tableName = tableName.replaceAll("\"", "\"\"");
		DataTableCG tcg = (DataTableCG) CodeGenUtil.getCodeGenClass(pTable);
		String dataLoc = tcg.getDataLocation(this, false, false);

		// replace quotes
		dataLoc = dataLoc.replaceAll("\"", "\"\"");
	    
        // The generated step stores the open() result in macroVar, which is 0 when the table
        // cannot be opened. Only when the table opens does it store the column's varnum in
        // varnumVar, and SAS gives 0 there for a missing column.
        addSourceCode("data _null_; \n\n").indent()
                      .addSourceCode("dsid = " + "open" + "(\"").addSourceCode(dataLoc).addSourceCode("\"); \n")
                      .addSourceCode("call symput(\"").addSourceCode(macroVar).addSourceCode("\", compress(put(dsid, 10.))); \n\n")
                      .addSourceCode("if (dsid gt 0) then \n").addSourceCode("do; \n").indent()
                      .addSourceCode("varnum = varnum(dsid, \"").addSourceCode(tableName).addSourceCode("\"); \n")
                      .addSourceCode("call symput(\"").addSourceCode(varnumVar).addSourceCode("\", compress(put(varnum, 10.))); \n")
                      .addSourceCode("dsid = " + "close" + "(dsid); \n").unIndent()
                	  .addSourceCode("end; \n\n").unIndent()
                      .addSourceCode("run; \n\n");
	    
		return this;
	}

	/**
	 * Generates table exist macro var
	 * @param tableName     table name to check
	 * @param type          "DATA" or "VIEW", or "BOTH" if keyword is used
	 * @param macroVar      macro variable name
	 * @return
	 */
	public CodegenRequest genTableExist(String tableName, String type, String macroVar)
	{
		// Leading and trailing blanks are removed from the macro variable name.
		macroVar = macroVar.trim();

		// BOTH tests for a data set or a view, and %eval turns the or into 1 or 0.
		if (type.equals(DATA_AND_VIEW_TYPE))
		{
			addSourceCode("%let ").addSourceCode(macroVar).addSourceCode(" = %eval(%sysfunc(exist(").addSourceCode(tableName)
				.addSourceCode(", ").addSourceCode(DATA_TYPE).addSourceCode(")) or \n ")
				.addSourceCode("     ").addSourceCode("%sysfunc(exist(").addSourceCode(tableName).addSourceCode(", ")
				.addSourceCode(VIEW_TYPE).addSourceCode("))); \n\n");
		}
		else
		{
			// Any other type is passed through as the member type; e.g. genTableExist("work.t",
			// "VIEW", "v") writes %let v = %sysfunc(exist(work.t, VIEW));.
			addSourceCode("%let ").addSourceCode(macroVar).addSourceCode(" = %sysfunc(exist(").addSourceCode(tableName)
				.addSourceCode(", ").addSourceCode(type).addSourceCode("));\n\n");
		}
		return this;
	}

	public CodegenRequest genGetDate(String macroVar, String format)
	{
		// An empty format gives the raw SAS date value; the format date9. gives %let d =
		// %sysfunc(date(), date9.);.
		addSourceCode("%let ").addSourceCode(macroVar).addSourceCode(" = %sysfunc(date()");
		if (format.length() > 0)
        {
            addSourceCode(", ").addSourceCode(format);
        }
		addSourceCode("); \n\n");
		return this;
	}

	public CodegenRequest genGetDateTime(String macroVar, String format)
	{
		// Same shape as genGetDate but with datetime(); an empty format keeps the numeric value.
		addSourceCode("%let ").addSourceCode(macroVar).addSourceCode(" = %sysfunc(datetime()");
		if (format.length() > 0)
        {
            addSourceCode(", ").addSourceCode(format);
        }
		addSourceCode("); \n\n");
		return this;
	}
	
	public String makeColumnList(List list, boolean addLabels, String separator, 
									boolean addTable, String table, String tableAlias)
		throws MdException
	{
		// Quoting follows the global Case and SpecChar settings, and continuation lines use the
		// current indent.
		return m_SASCodeGen.makeColumnList(list, addLabels, separator, addTable, table, tableAlias, getQuoting(), m_indentString);
	}
	
	public String makeColumnList(List list, boolean addLabels, String separator, 
									boolean addTable, String table, String tableAlias, boolean addType, boolean addIn)
		throws MdException
	{
		return m_SASCodeGen.makeColumnList(list, addLabels, separator, addTable, table, tableAlias, getQuoting(), m_indentString, addType, addIn);
	}
	public String makeColumnList(DataTable pTable, String separator)
		throws MdException
	{
		return m_SASCodeGen.makeColumnList(pTable, separator, getQuoting(), m_indentString);
	}
	
	public String makeColumnList(DataTable pTable, boolean addLabels, String separator, 
									boolean addTable, String table, String tableAlias)
		throws MdException
	{
		return m_SASCodeGen.makeColumnList(pTable, addLabels, separator, addTable, table, tableAlias, getQuoting(), m_indentString);
	}
	
	public String makeColumnList(List list, String seperator)
	throws MdException
	{
		return makeColumnList(list, false, seperator, false, " ", "");
	}
	
	public String makeByStatement(Select select)
		throws MdException
	{
		// Builds a SAS by statement from the first ORDER BY clause of the select, or returns null
		// when there is no clause or it has no columns. Each column gets its name from its
		// generator, with descending in front when its sort order is DESCENDING.
		int len;
		
		// check if orderBy clause rows; if so get first clause
		OrderByClause orderBy = select.getOrderByForSelect();
		
		if (orderBy == null)
		{
			return null;
		}
		
		AssociationList orderByList = orderBy.getColumns();
		
		if (orderByList.size() <= 0)
		{
			return null;
		}
		
		// generate the by statement
		String indent = INDENT;
		
		StringBuffer oth = new StringBuffer("by");
		
		// len tracks the width of the current line, counting the current indent and the
		// continuation INDENT.
		len = indent.length() + m_indentString.length();

		for (int i=0; i < orderByList.size(); i++)
		{
			Column c = (Column) orderByList.get(i);

			String byVar = ((ColumnCG) CodeGenUtil.getCodeGenClass(c)).getColumnName(this);

			String order = c.getSortOrder();
			if (!order.equalsIgnoreCase("DESCENDING"))
				order = "";
			else 
				order = order.toLowerCase() + " ";

			// A line break comes before any column that would pass 80 columns. With no indent, len
			// starts at 3, and each column adds its length, its descending prefix and one blank.
			if ((len + byVar.length() + order.length()) > LINE_LENGTH)
			{
				oth.append("\n").append(indent);
				len = indent.length() + m_indentString.length();
			}

			len += byVar.length() + order.length() + 1;
			oth.append(" ").append(order).append(byVar);
		}
		return oth.toString();
	}
	
	public DataTable getSourceTable(ClassifierMap classMap)
		throws MdException
	{
		// Only get first source table
        AssociationList srcList = classMap.getClassifierSources();        
        // Throws when the map has no sources, and returns null when the first source is not a
        // DataTable; later sources are ignored.
        if (srcList.size() <= 0)
        {
    		throw new CodegenException(bundle.getString("PROCESS.NoInputs.msg.txt"));
        }
        
        // make sure it is a data table
        Object o = srcList.get(0);
        if (o instanceof com.ralnoro.metadata.DataTable)
        {
        	return (DataTable) o;
        }
        return null;
    }
        		
	public DataTable getTargetTable(ClassifierMap classMap)
		throws MdException
	{
		// Only get first target table
		AssociationList targets = classMap.getClassifierTargets();        
        // Same rules as getSourceTable, applied to the first target.
        if (targets.size() <= 0)
        {
    		throw new CodegenException(bundle.getString("PROCESS.NoOutputs.msg.txt"));
        }

        // make sure it is a data table
        Object o = targets.get(0);
        if (o instanceof com.ralnoro.metadata.DataTable)
        {
        	return (DataTable) o;
		}
		return null;
    }

    public ExternalTable getTargetExternalTable(ClassifierMap classMap)
		throws MdException
	{
		// Only get first target table
		AssociationList targets = classMap.getClassifierTargets();        
        // Stricter than getTargetTable: a first target that is not an ExternalTable throws instead
        // of returning null.
        if (targets.size() <= 0)
        {
    		throw new CodegenException(bundle.getString("PROCESS.NoOutputs.msg.txt"));
        }

        // make sure it is a data table
        Object o = targets.get(0);
        if (!(o instanceof com.ralnoro.metadata.DataTable))
        {
    		throw new CodegenException(bundle.getString("PROCESS.NoPhysicalTableTarget.msg.txt"));
        }
        
        DataTable pTable = (DataTable) o;
        
        if (!(pTable instanceof ExternalTable))
        {
    		throw new CodegenException(bundle.getString("PROCESS.NoPhysicalTableTarget.msg.txt"));
        }
        
        return (ExternalTable) pTable;
	}

	public DataTableCG getTableCG(DataTable pTab)
		throws MdException
	{
		// A null table, as getSourceTable and getTargetTable return for non-table entries, gives a
		// null generator.
		if (pTab == null)
		{
			return null;
		}
		return (DataTableCG) CodeGenUtil.getCodeGenClass(pTab);
	}

	public DataTableCG getTargetTableCG(ClassifierMap classMap)
		throws MdException
	{
		DataTable pTab = getTargetTable(classMap);
		return getTableCG(pTab);
	}

	public DataTableCG getSourceTableCG(ClassifierMap classMap)
		throws MdException
	{
		DataTable pTab = getSourceTable(classMap);
		return getTableCG(pTab);
	}
	
	public void checkSourceAndTarget(ClassifierMap clMap)
		throws MdException
	{
		// Throws CodegenException when the map is missing, has no sources or has no targets,
		// checked in that order.
		if (clMap == null)
	   {
		   throw new CodegenException(bundle.getString("PROCESS.NoClassifierMap.msg.txt"));
	   }
	
	   // check inputs
	   AssociationList inputs = clMap.getClassifierSources();
	
		if (inputs.size() <= 0)
		{
	    	throw new CodegenException(bundle.getString("PROCESS.NoInputs.msg.txt"));
		}
	
	   // check outputs
	   AssociationList outputs = clMap.getClassifierTargets();
	
		if (outputs.size() <= 0)
		{
	    	throw new CodegenException(bundle.getString("PROCESS.NoOutputs.msg.txt"));
		}
	}
	
	public void checkTargetsForSPDSTable(ClassifierMap clMap) 
		throws MdException
	{
		if (clMap == null)
	   {
		   throw new CodegenException(bundle.getString("PROCESS.NoClassifierMap.msg.txt"));
	   }
		AssociationList targets = clMap.getClassifierTargets();
		
		// Only the first target is checked, and only when it is a DataTable; the cast then
		// requires it to be a PhysicalTable whose DBMS product is SASSPDS.
		if(targets.get(0) instanceof com.ralnoro.metadata.DataTable)
		{
			if(!"SASSPDS".equals(TransformUtil.getDBMSProductName((PhysicalTable)targets.get(0))))
			{
				throw new CodegenException(bundle.getString("PROCESS.NoSPDSTableTarget.msg.txt"));
			}
		}
	}
	

	
	/**
	 * Throws when a target is an ExternalTable.
	 */
	public void checkTargetsForExternalTable(ClassifierMap clMap)
		throws MdException
	{
		if (clMap == null)
	   	{
		   throw new CodegenException(bundle.getString("PROCESS.NoClassifierMap.msg.txt"));
	   	}
		AssociationList targets = clMap.getClassifierTargets();
		
		// Any ExternalTable among the targets throws.
		for (int i = 0; i < targets.size(); i++)
		{
			if(targets.get(i) instanceof com.ralnoro.metadata.DataTable)
			{
				if( ((com.ralnoro.metadata.DataTable)targets.get(i)) instanceof ExternalTable)
				{			
					throw new CodegenException(bundle.getString("PROCESS.NoExternalTableTarget.msg.txt"));
				}
			}
		}
	}
	
	public void checkSourcesForExternalTable(ClassifierMap clMap)
		throws MdException
	{
		if (clMap == null)
	   	{
		   throw new CodegenException(bundle.getString("PROCESS.NoClassifierMap.msg.txt"));
	   	}
		AssociationList sources = clMap.getClassifierSources();
		
		for (int i = 0; i < sources.size(); i++)
		{
			Object o = sources.get(i);
			
			if (o instanceof DataTable)
			{		
				DataTable pTable = (DataTable) o;
				
				if (pTable instanceof ExternalTable)
				{
					DataTableCG exTab = 
						(DataTableCG) CodeGenUtil.getCodeGenClass(pTable);
					
					// An external source with no data location throws unless it is a legacy EFI
					// object.
					if (exTab.getDataLocation(this).length() == 0 && !EFIDataModel.isLegacyEFIObject((ExternalTable)pTable))
					{			
						throw new CodegenException(bundle.getString("PROCESS.NoExternalTableSource.msg.txt"));
					}
				}
			}
		}
	}
	
	public String getDefaultIndent()
	{
		return INDENT;
	}
    
    public String getCurrentIndent()
    {
    	return this.m_indentString;
    }
    
    public CodegenRequest genRCSetCall(String rc)
    {
    	return genRCSetCall(rc,true);
    }
    
    public boolean getGenerateRCSetCalls() {
    	return m_SASCodeGen.getGenerateRCSetCalls();
    }
    
    public void setGenerateRCSetCalls(boolean value) {
    	m_SASCodeGen.setGenerateRCSetCalls(value);
    }
    
    public CodegenRequest genRCSetCall(String rc, boolean indent)
    {
    	addSourceCode(m_SASCodeGen.getRCSetCall(rc,indent));
    	return this;
    }
    
    public CodegenRequest genRCSetDSCall(String taskName,boolean indent)
    {
    	addSourceCode(m_SASCodeGen.getRCSetDSCall(taskName, indent));
    	return this;
    }
    
    public CodegenRequest genReturnCodeSetup()
    {
    	addSourceCode(m_SASCodeGen.getReturnCodeSetup());
    	return this;
    }
    
    public CodegenRequest genReturnCodeMacro()
    {
    	addSourceCode(m_SASCodeGen.getRCSetMacro());
    	return this;
    }
    
    public CodegenRequest genReturnCodeRemoteSetup(String remoteName)
    {
    	return addSourceCode(m_SASCodeGen.getReturnCodeRemoteSetup(remoteName));
    }

    public CodegenRequest genReturnCodeRemoteEnding()
    {
    	return addSourceCode(m_SASCodeGen.getReturnCodeRemoteEnding());
    }

	public void addRemoteMacroVariables(List descriptorsList)
	{
		// Registers each descriptor's real option name, with the same name as its short name.
		for(int i = 0; i < descriptorsList.size(); i++)
		{
			addRemoteMacroVariable(SASCodeGeneration.getRealOptionName((AttributeDescriptorInterface)descriptorsList.get(i)));
		}
	}

    public void addRemoteMacroVariable(String varName)
    {
    	addRemoteMacroVariable(varName, varName);
    }
    public void addRemoteMacroVariable(String varName, String varShortName)
    {
    	// Upper-casing the key makes registration case-insensitive, and a later call for the same
    	// name replaces the short name.
    	m_remoteMacroVariables.put(varName.toUpperCase(), varShortName);
    }
    
    public void clearRemoteMacroVariables()
    {
    	m_remoteMacroVariables.clear();
    }
    
    public CodegenRequest genRemoteMacroVariablesSetup(String remoteName)
    {
    	genRemoteMacroVariablesSetup(remoteName,false);
    	return this;
    }
    
    public CodegenRequest genRemoteMacroVariablesSetup(String remoteName, boolean includePostProcess)
    {
    	// Passes the short names to SASCodeGeneration in the HashMap's unspecified iteration
    	// order.
    	addSourceCode(m_SASCodeGen.getRemoteMacroVariablesSetup(new ArrayList(m_remoteMacroVariables.values()), remoteName,includePostProcess));
    	return this;
    }
    
    public List getRemoteMacroVariables()
    {
    	// Returns a copy, so callers can change it without touching the registry.
    	return new ArrayList(m_remoteMacroVariables.values());
    }
    
    public HashMap getRemoteMacroVariablesMap()
    {
    	return m_remoteMacroVariables;
    }
    
    public CodegenRequest genSascmdOption()
    {
    	addSourceCode(m_SASCodeGen.getSascmdOption());
    	return this;
    }
    
    public CodegenRequest genParallelMacros(ServerContext taskServer, boolean genComments)
    {
    	// Writes the helper macros at most once per server key in this request, except inside a
    	// remote submit, where getParallelMacroStatus returns false and they are written again.
    	if(getParallelMacroStatus(taskServer) == false)
    	{
    		// The header flag is set on the shared SASCodeGeneration before the macros are built,
    		// and it stays set afterward.
    		this.setGenerateCommentHeaderOnParallelMacros(genComments);
    		// The macros are built for the current host, while the map is keyed by taskServer.
    		addSourceCode(m_SASCodeGen.getParallelMacros(m_host));
    		m_mapGeneratedParallelMacros.put(taskServer, taskServer);
    	}
        return this;
    }
    
    public CodegenRequest genSignonMacro()
    {
    	addSourceCode(m_SASCodeGen.getSignonMacro(m_host));
    	return this;
    }
    
    public CodegenRequest genSignoffMacro()
    {
    	addSourceCode(m_SASCodeGen.getSignoffMacro());
    	return this;
    }
    
    public CodegenRequest genParallelGetHandleMacro()
    {
    	addSourceCode(m_SASCodeGen.getParallelGetHandleMacro());
    	return this;
    }
    
    public CodegenRequest genParallelFreeHandleMacro()
    {
    	addSourceCode(m_SASCodeGen.getParallelFreeHandleMacro());
    	return this;
    }

    public CodegenRequest genParallelCreateHandleMacro()
    {
    	addSourceCode(m_SASCodeGen.getParallelCreateHandleMacro());
    	return this;
    }

    public CodegenRequest genParallelServerConnectedMacro()
    {
    	addSourceCode(m_SASCodeGen.getParallelServerConnectedMacro());
    	return this;
    }
    
    public CodegenRequest genParallelWaitForMacro()
    {
    	addSourceCode(m_SASCodeGen.getParallelWaitForMacro());
    	return this;
    }
    
    /**
   	 * Generate proc datasets code to delete a physical table
   	 * 
   	 * @param datatable - the table to delete
   	 * @return - this request
   	 * @throws MdException
   	 */
    
    public CodegenRequest genTableDelete(DataTable datatable)
		throws MdException
	{
    	// A null table writes nothing. An ExternalTable without a location throws, while other
    	// tables with an empty location fall through to genTableDelete(String).
    	if (datatable == null)
    	{
    		return this;
    	}
    	
		String dataLoc;
		DataTableCG tcg;
		
		tcg = (DataTableCG) CodeGenUtil.getCodeGenClass( datatable );
		dataLoc = tcg.getDataLocation(this);
		
		if ((dataLoc == null || dataLoc.length() == 0) && datatable instanceof ExternalTable)
		{
			throw new CodegenException(bundle.getString("PROCESS.ExternalTableNotValid.msg.txt"));
		}
		
		genTableDelete(dataLoc);
		
        return this;
    }

    /**
   	 * Generate proc datasets code to delete a physical table
   	 * 
   	 * @param dataLoc - the libname.data location 
   	 * @return - this request
   	 */
   	public CodegenRequest genTableDelete(String dataLoc)
    {
		// A location without a libref is deleted from work: "sales" gives lib = work ... delete
		// sales;, while "mylib.sales" uses mylib.
		String libref = PhysicalTableCG.getLibref(dataLoc);
		
		if (libref.length() <= 0)
		{
			// set to work lib
			libref = WORK_LIBREF;
		}
		
		String tableName = PhysicalTableCG.getTableName(dataLoc);
		addSourceCode("proc datasets lib = ").addSourceCode(libref).addSourceCode(" nolist nowarn memtype = (data view);\n");
		indent();
		addSourceCode("delete ").addSourceCode(tableName).addSourceCode(";\n"); 
		unIndent();
		addSourceCode("quit;\n\n");
    	return this;
    }

    /**
   	 * Generate proc datasets code to delete a physical table specifying memtype
   	 * 
   	 * @param dataLoc - the libname.data location
   	 * @param memType - the memtype value written into the proc datasets statement
   	 * @return - this request
   	 */
    public CodegenRequest genTableDelete(String dataLoc, String memType)
    {
		// Same as the two-argument form above except that the caller's memType text replaces (data
		// view).
		String libref = PhysicalTableCG.getLibref(dataLoc);
		
		if (libref.length() <= 0)
		{
			// set to work lib
			libref = WORK_LIBREF;
		}
		
		String tableName = PhysicalTableCG.getTableName(dataLoc);
		addSourceCode("proc datasets lib=").addSourceCode(libref).addSourceCode(" nolist nowarn memtype = ")
			.addSourceCode(memType).addSourceCode(";\n");
		indent();
		addSourceCode("delete ").addSourceCode(tableName).addSourceCode(";\n"); 
		unIndent();
		addSourceCode("quit;\n\n");
    	return this;
    }

    /**
   	 * Generate proc datasets code to delete a list of tables
   	 * 
   	 * @param tableList - a list of tables to delete, as DataTable objects
   	 * or as dataLoc strings; other entries are skipped.
   	 * If tableList is null or empty, no code will be generated
   	 * 
   	 * @return - this request
   	 * @throws MdException
   	 */
    public CodegenRequest genTableDelete(List tableList)
		throws MdException
	{
    	// A null or empty list writes nothing.
    	if (tableList == null || tableList.size() <= 0)
    	{
    		return this;
    	}
    	
    	// Works on a copy, so the caller's list stays unchanged while entries are removed as they
    	// are handled.
    	List work = new ArrayList(tableList);
    	
    	// Each pass takes the libref of its first usable entry and moves every entry with the same
    	// libref, compared case-insensitively, into one PROC DATASETS block. Passes repeat until
    	// nothing is left; e.g. [a.x, b.y, A.z] gives a block for a deleting x and z, then one for
    	// b deleting y.
    	while (work.size() > 0)
    	{
			List libList = new ArrayList();
			String lib = "";
			
	    	for (int i=0; i < work.size(); i++)
	    	{
				String dataLoc;
				DataTableCG tcg;
				
				Object o = work.get(i);
				// String entries are used as locations directly, and DataTables get theirs from
				// their generator.
				if (o instanceof String)
				{
					dataLoc = (String)o;
				}
				else if (o instanceof DataTable)
				{
					DataTable datatable = (DataTable)o;
		            tcg = (DataTableCG) CodeGenUtil.getCodeGenClass( datatable );
		    		dataLoc = tcg.getDataLocation(this);
		    		
		    		if (dataLoc.length() == 0 && datatable instanceof ExternalTable)
		    		{
		    			throw new CodegenException(bundle.getString("PROCESS.ExternalTableNotValid.msg.txt"));
		    		}
				}
				else 
				{
					// Entries of any other type are dropped, and i is stepped back so that the
					// element shifted into this slot is not skipped.
					work.remove(i);
					i--;
					continue;
				}
		    		
				// sort to generate codesets by library for table deletes
				String libref = PhysicalTableCG.getLibref(dataLoc);
				if (libref.length() <= 0)
				{
					// set to work lib
					libref = WORK_LIBREF;
				}
				
				// The first usable entry of a pass fixes the library; entries from other libraries
				// stay in the work list for a later pass.
				if (libList.size() == 0)
				{
					lib = libref;
					libList.add(dataLoc);
					work.remove(i);
					i--;
				}
				else
				{
					if (lib.equalsIgnoreCase(libref))
					{
						libList.add(dataLoc);
						work.remove(i);
						i--;
					}
				}
			}

			// a pass that met only skipped entries has emptied the list and writes nothing
			if (libList.size() == 0)
				break;
				
			addSourceCode("proc datasets lib=").addSourceCode(lib).addSourceCode(" nolist nowarn memtype = (data view);\n");
			indent();
				
			for (int i=0; i < libList.size(); i++)
			{
				// Only member names are written, since the lib= option of the block names the
				// library.
				String tableName = PhysicalTableCG.getTableName((String)libList.get(i));
				addSourceCode("delete ").addSourceCode(tableName).addSourceCode(";\n"); 
			}
			
			unIndent();
			addSourceCode("quit;\n\n");
    	}

		return this;
    }

    public CodegenRequest genPutStatement(String value)
    {
    	genPutStatement(value, NOTE_LABEL);
    	return this;
    }
    
    public CodegenRequest genPutStatement(String value, String prefix)
    {
    	genPutStatement(value, prefix, false);
    	return this;
    }
    
    public CodegenRequest genPutStatement(String value, String prefix, boolean putLog)
    {
    	genPutStatement(value, prefix, "", putLog);
    	return this;
    }

    public CodegenRequest genPutStatement(String value, String prefix, String suffix, boolean putLog)
    {
    	// Every overload ends here. The shorter ones default the prefix to NOTE:, the suffix to
    	// empty and putLog to false.
    	addSourceCode(m_SASCodeGen.getPutStatement(value, prefix, suffix, putLog));
    	return this;
    }
   
    public CodegenRequest genPercentPutStatement(String value)
    {
    	// Unlike genPutStatement, the short forms default putLog to true.
    	return genPercentPutStatement(value, NOTE_LABEL);
    }
    
    public CodegenRequest genPercentPutStatement(String value, String prefix)
    {
    	return genPercentPutStatement(value, prefix, true);
    }

    public CodegenRequest genPercentPutStatement(String value, String prefix, boolean putLog)
    {
    	return addSourceCode(m_SASCodeGen.getPercentPutStatement(value, prefix, putLog));
    }
    
    public CodegenRequest genSystemOptions(AbstractTransformation obj)
		throws MdException
	{
    	// The option category defaults to System.
    	return genSystemOptions(obj, SYSTEM_ROLE);
	}
    
    public CodegenRequest genSystemOptions(AbstractTransformation obj, String optionCategory)
		throws MdException
	{
        OptionsPropertyHandler op = new OptionsPropertyHandler(obj);
		String options = op.getOptionsString(optionCategory);
		genSystemOptions(options);
		return this;
	}
    
    public CodegenRequest genSystemOptions(String options)
		throws MdException
	{
		// An empty options string writes nothing; otherwise one comment and one options statement
		// are written.
		if (options.length() > 0)
		{
			addCommentLine(bundle.getString("CodegenRequest.SystemOptions.msg.txt"));  // resource
			addSourceCode("options ").addSourceCode(options).addSourceCode("; \n\n");	
		}
		return this;
	}
	
    public CodegenRequest genAdditionalSystemOptions(AbstractTransformation obj)
		throws MdException
	{
    	return genAdditionalSystemOptions(obj, SYSTEM_OPTIONS);
	}

    public CodegenRequest genAdditionalSystemOptions(AbstractTransformation obj, String optionCategory)
		throws MdException
	{
		// Reads a single named option value, SystemOptions by default, instead of building a whole
		// options string; an empty value writes nothing.
		OptionsPropertyHandler op = new OptionsPropertyHandler(obj);
		String options = op.getSpecificOptionValue(optionCategory);
		if (options.length() > 0)
		{
			addCommentLine(bundle.getString("CodegenRequest.SystemOptions.msg.txt"));  // resource
			addSourceCode("options ").addSourceCode(options).addSourceCode("; \n\n");	
		}
		return this;
	}
        
    /**
     * Writes one row to etlswork.etls_ProcessStats_<process number>, with double quotes in job and
     * step names doubled for the SAS literals. The record type is Step when a step is given, Task
     * inside a parallel task, and Job otherwise. The comment's resource key is built from that
     * translated text. startTime comes from procTime.
     * The row's recordNumber is the current process number.
     */
    public CodegenRequest genCreateProcessStatTable(Job job, TransformationStep step, String procTime, String endTime, String rc)
    { 
        String jobName = job.getName().replaceAll("\"", "\"\"");
        
        // determine record type
        String recordType;
        String parallelTaskName = getCurrentParallelTask();
        if (step != null)
        {
            recordType = bundle.getString("CodegenRequest.ProcessStats.Step.txt");
        }
        else if (parallelTaskName != null && parallelTaskName.length() > 0)
        {
            recordType = bundle.getString("CodegenRequest.ProcessStats.Task.txt");
        }
        else
        {
            recordType = bundle.getString("CodegenRequest.ProcessStats.Job.txt");
        }
        // now get comment info
        String comment = bundle.getString("CodegenRequest.ProcessStats." + recordType + ".comment.txt");
        
        // initialize step info
        String stepName = "";
        String stepID = "";
        String stepTransform = "";

        // if step, get information
        if(step != null)
        {
        	stepName = step.getName().replaceAll("\"", "\"\"");
            stepID = step.getFQID();
            stepTransform = step.getTransformRole();
        }
        
        // if no parallel task or step, set parallel task to primary
        if (parallelTaskName.length() == 0 && stepName.length() == 0 && !recordType.equals(bundle.getString("CodegenRequest.ProcessStats.Job.txt")))
        {
            // Given the branches above, this applies when a step with an empty name is passed
            // outside any parallel task; Job records keep an empty task.
            parallelTaskName = bundle.getString("CodegenRequest.ProcessStats.Primary.txt");
        }
        
        //add comment for generated step
        addCommentLine(comment);
        
        // open table
        addSourceCode("data ").addSourceCode(PARALLEL_WORK_LIBREF).addSourceCode(".etls_ProcessStats_").addSourceCode(String.valueOf(m_processNumber)).addSourceCode("; \n").indent(); 
        
        // jobTime is a datetime literal built from &etls_startTime, so that macro variable has to
        // be set in the generated code before this step runs.
        addSourceCode("jobTime = \"&etls_startTime\"dt; \n");
        addSourceCode("job = \"").addSourceCode(jobName).addSourceCode("\"; \n");

        addSourceCode("jobID = \"").addSourceCode(job.getFQID()).addSourceCode("\"; \n");

        addSourceCode("task = \"").addSourceCode(parallelTaskName).addSourceCode("\"; \n");
        addSourceCode("step = \"").addSourceCode(stepName).addSourceCode("\"; \n");
        addSourceCode("stepID = \"").addSourceCode(stepID).addSourceCode("\"; \n");
        addSourceCode("stepType = \"").addSourceCode(stepTransform).addSourceCode("\"; \n");
        addSourceCode("recordType = \"").addSourceCode(recordType).addSourceCode("\"; \n");
        // The same process number appears in the table name and in recordNumber, so each process
        // number writes its own one-row table.
        addSourceCode("recordNumber = ").addSourceCode(String.valueOf(m_processNumber)).addSourceCode("; \n");
        addSourceCode("startTime = ").addSourceCode(procTime).addSourceCode("; \n");
        addSourceCode("endTime = ").addSourceCode(endTime).addSourceCode("; \n");
        // processTime is computed by the generated step from the two expressions passed in, so
        // both have to be SAS numeric expressions.
        addSourceCode("processTime = endTime - startTime; \n");
        addSourceCode("returnCode = ").addSourceCode(rc).addSourceCode("; \n");
        // close table
        unIndent();
        addSourceCode("run; \n\n");
        
		return this;
    }
    
    /**
	 * Creates a download statement for a table
	 * 
	 * @param pTable
	 *            - the table to download
	 * @return - the download proc
	 * @throws MdException
	 */
    public String makeDownload(com.ralnoro.metadata.DataTable pTable)
		throws MdException
	{
    	// Null gives "". Otherwise the result is a PROC DOWNLOAD from the table's location to the
    	// location returned by getDataLocation(this, true).
    	if (pTable == null)
    		return "";

    	StringBuffer sb = new StringBuffer();
    	
    	DataTableCG pcg = (DataTableCG) CodeGenUtil.getCodeGenClass(pTable);
    	sb.append("proc download data = ").append(pcg.getDataLocation(this)).append("\n");
    	sb.append("              out  = ").append(pcg.getDataLocation(this, true)).append(";\n");
    	sb.append("run;\n");
    	return sb.toString();
    }
    
    /**
	 * Creates a download statement for a data location
	 * 
	 * @param dataLoc
	 *            - libname.data location of dataset to download
	 * @return - the download proc
	 * @throws MdException
	 */
    public String makeDownload(String dataLoc)
		throws MdException
	{
    	// Only null returns "", and an empty string still produces a statement. The same location
    	// is used for both data and out.
    	if (dataLoc == null || dataLoc.length() < 0)
    		return "";

    	StringBuffer sb = new StringBuffer();
    	
    	sb.append("proc download data = ").append(dataLoc).append("\n");
    	sb.append("              out  = ").append(dataLoc).append(";\n");
    	sb.append("run;\n");
    	return sb.toString();
    }
    
    /**
	 * Generates a download statement for a table
	 * 
	 * @param pTable
	 *            - the table to download
	 * @return - this request
	 * @throws MdException
	 */
    public CodegenRequest genDownload(com.ralnoro.metadata.DataTable pTable)
		throws MdException
	{
    	addSourceCode(makeDownload(pTable));
    	return this;
    }
    
    /**
  	 * Generates a download statement for a data location
  	 * 
  	 * @param locStr
  	 *            - the libname.data location  of the table to download
  	 * @return - this request
  	 * @throws MdException
  	 */
    public CodegenRequest genDownload(String locStr)
		throws MdException
	{
    	addSourceCode(makeDownload(locStr));
    	return this;
    }
    
    /**
	 * Creates an upload statement for a table
	 * 
	 * @param pTable
	 *            - the table to upload
	 * @return - the upload proc
	 * @throws MdException
	 */
    public String makeUpload(com.ralnoro.metadata.DataTable pTable)
		throws MdException
	{
    	// Mirror of makeDownload(DataTable), using PROC UPLOAD.
    	if (pTable == null)
    		return "";
    	
    	StringBuffer sb = new StringBuffer();
    	
    	DataTableCG pcg = (DataTableCG) CodeGenUtil.getCodeGenClass(pTable);
    	sb.append("proc upload data = ").append(pcg.getDataLocation(this)).append("\n");
    	sb.append("            out  = ").append(pcg.getDataLocation(this, true)).append(";\n");
    	sb.append("run;\n");
    	return sb.toString();
    }
    
    /**
	 * Creates an upload statement for a data location
	 * 
	 * @param dataLoc
	 *            - libname.data location of dataset to upload
	 * @return - the upload proc
	 * @throws MdException
	 */
    public String makeUpload(String dataLoc)
		throws MdException
	{
    	// Mirror of makeDownload(String), using PROC UPLOAD: only null returns "", and data and
    	// out share the location.
    	if (dataLoc == null || dataLoc.length() < 0)
    		return "";
    	
    	StringBuffer sb = new StringBuffer();
    	
    	sb.append("proc upload data = ").append(dataLoc).append("\n");
    	sb.append("            out  = ").append(dataLoc).append(";\n");
    	sb.append("run;\n");
    	return sb.toString();
    }
    
    /**
	 * Generates an upload statement for a table
	 * 
	 * @param pTable
	 *            - the table to upload
	 * @return - this request
	 * @throws MdException
	 */
    public CodegenRequest genUpload(com.ralnoro.metadata.DataTable pTable)
		throws MdException
	{
    	addSourceCode(makeUpload(pTable));
    	return this;
    }
    
    /**
 	 * Generates an upload statement for a data location
 	 * 
 	 * @param locStr
 	 *            - the libname.data location  of the table to upload
 	 * @return - this request
 	 * @throws MdException
 	 */
    public CodegenRequest genUpload(String locStr)
		throws MdException
	{
    	addSourceCode(makeUpload(locStr));
    	return this;
    }
    
    /**
	 * Gets the previous syslast iff previous step had no real transforms
	 * 
	 * @return - returns previous step that has a real transform or the current, if no previous step
	 *           that has a transform or if previous step has a job
	 * @throws MdException
	 */
    public TransformationStep getPreviousSysLast(TransformationStep step) 
         throws MdException
     {
        // Walks back past steps with no transformations (sync or user-written) and past steps whose first
        // transformation is a Job. It follows the first predecessor of the first dependency and
        // recurses until a step with transformations is found. When the walk yields null, the step
        // itself is kept. The result is null if the chosen step has no transformations.
        if(step.getTransformations().size() == 0)
        {
            // get preceeding jobs
            AssociationList spList = step.getSuccessorDependencies();
            if (!spList.isEmpty())
            {
                // assume there is only one predecessor
                StepPrecedence sp = (com.ralnoro.metadata.StepPrecedence) spList.get(0);
                AssociationList tList = sp.getPredecessors();
                if (!tList.isEmpty())
                {
                    // assume 1:1
                    TransformationStep prevStep = (com.ralnoro.metadata.TransformationStep) tList.get(0);
                    if (spList.size() > 0)
                    {
                        TransformationStep tempStep = getPreviousSysLast(prevStep);
                        if (tempStep != null)
                        {
                            step = tempStep;
                        }
                    }
                }
            } 
        }
        else if(step.getTransformations() != null && step.getTransformations().size() > 0 && step.getTransformations().get(0) instanceof com.ralnoro.metadata.Job)
        {
            // get preceeding jobs
            AssociationList spList = step.getSuccessorDependencies();
            if (!spList.isEmpty())
            {
                // assume there is only one predecessor
                StepPrecedence sp = (com.ralnoro.metadata.StepPrecedence) spList.get(0);
                AssociationList tList = sp.getPredecessors();
                if (!tList.isEmpty())
                {
                    // assume 1:1
                    TransformationStep prevStep = (com.ralnoro.metadata.TransformationStep) tList.get(0);
                    if (spList.size() > 0)
                    {
                        TransformationStep tempStep = getPreviousSysLast(prevStep);
                        if (tempStep != null)
                        {
                            step = tempStep;
                        }
                    }
                }
            } 
        }
                 
        if(step.getTransformations() != null && step.getTransformations().size() > 0)
        {
           return step;
        } 

        return null;
     }
     
    
    /**
	 * @param clMap
	 *            - an instance of the ClassifierMap class.
	 */
    public CodegenRequest genSyslast(ClassifierMap clMap)
		throws MdException
	{
    	// Throws when no step uses the map, and only the map's first step is considered.
    	if (clMap.getSteps(false).size() > 0)
    	{
			TransformationStep step = (com.ralnoro.metadata.TransformationStep) clMap.getSteps(false).get(0);
			boolean doSysLast = true;
			ClassifierMap cmtemp;
			// When the step has a predecessor, the SYSLAST option of the preceding map decides,
			// read through stringToBoolean with true passed as its default. Without a predecessor
			// the statement is written whenever the inputs allow.
			AssociationList spList = step.getSuccessorDependencies();
			if (spList.size() > 0)
			{
				StepPrecedence sp = (com.ralnoro.metadata.StepPrecedence) spList.get(0);
				AssociationList tList = sp.getPredecessors();
				TransformationStep step2 = (com.ralnoro.metadata.TransformationStep) tList.get(0);
				
                // A preceding step without transformations (sync or user-written) or running a job
                // is skipped over to find the map whose SYSLAST option applies.
                if(step2.getTransformations().size() == 0 || step2.getTransformations().get(0) instanceof com.ralnoro.metadata.Job)
                {
                    TransformationStep tempStep = getPreviousSysLast(step2);
                    if (tempStep == null || !(tempStep.getTransformations().get(0) instanceof com.ralnoro.metadata.ClassifierMap))
                    {
                        cmtemp = null;
                    }
                    else
                    {
                        cmtemp = (com.ralnoro.metadata.ClassifierMap) tempStep.getTransformations().get(0);
                    }
                   
                }
                else
                {
                    cmtemp = (com.ralnoro.metadata.ClassifierMap) step2.getTransformations().get(0);
                }
				OptionsPropertyHandler op = new OptionsPropertyHandler(cmtemp);
				String synLast = op.getSpecificOptionValue("SYSLAST");
				doSysLast = op.stringToBoolean(synLast, true);
			}
			if (doSysLast == true)
			{
				// get table info
				com.ralnoro.metadata.AssociationList inputs = clMap.getClassifierSources();
		
				// Only a map with exactly one source, a DataTable with a non-empty location, gets
				// a statement; e.g. location work.sales gives %let SYSLAST =
				// %nrquote(work.sales);.
				if (inputs.size() == 1)
				{
					// assume input is a data table
					Object o = inputs.get(0);
					if (!(o instanceof com.ralnoro.metadata.DataTable))
					{
						return this;
					}
					com.ralnoro.metadata.DataTable pTable = (com.ralnoro.metadata.DataTable) o;
					
					DataTableCG tcg = (DataTableCG) CodeGenUtil.getCodeGenClass( pTable );
					String dataLoc = tcg.getDataLocation(this);
					if (dataLoc == null || dataLoc.length() == 0)
					{
						return this;
					}
					
					addSourceCode("%let SYSLAST = %nrquote(").addSourceCode(tcg.getDataLocation(this)).addSourceCode("); \n\n");
				} 
			} 
    	}
    	else
    	{
    		throw new CodegenException(bundle.messageString("PROCESS.NoTransformationSteps.msg.txt"));
    	}
    	return this;
    }
    
    /**
	 * Calls into code gen classes to generate user-written code
	 * 
	 * @param process
	 *            - an instance of the Transformation->TransformationStep class.
	 * @return
	 * @throws MdException
	 */
    public CodegenRequest genUWC(AbstractTransformation process)
		throws MdException
	{
        return genUWC(process, false);
    }
    
    /**
	 * Calls into code gen classes to generate user-written code
	 * 
	 * @param process
	 *            - an instance of the Transformation->TransformationStep class.
	 * @param isStep
	 *            - whether the pre/post process comment names a step
	 * @return
	 * @throws MdException
	 */
    public CodegenRequest genUWC(AbstractTransformation process, boolean isStep)
        throws MdException
    {
    	Text srcCode = process.getSourceCode();
    	
    	String procesName = "";
    	
    	// PreProcess and PostProcess roles, compared case-insensitively, get a process comment
    	// that names them, with step-specific names when isStep is true. Any other role gets no
    	// process comment but has the source's name and description written inside the code
    	// markers.
    	boolean genHeader = false; 
    	if (isStep)
    	{
    		// get user-written code name
        	if (process.getTransformRole().equalsIgnoreCase(PREPROCESS))
        	{
        		procesName = bundle.getString("CodegenRequest.PreProcessStep.msg.txt");
        	}
        	else if (process.getTransformRole().equalsIgnoreCase(POSTPROCESS))
        	{
        		procesName = bundle.getString("CodegenRequest.PostProcessStep.msg.txt");
        	}
    		else
    		{
    			genHeader = true;
    		}
    	}
    	else
    	{
    		// get user-written code name
        	if (process.getTransformRole().equalsIgnoreCase(PREPROCESS))
        	{
        		procesName = bundle.getString("CodegenRequest.PreProcess.msg.txt");
        	}
        	else if (process.getTransformRole().equalsIgnoreCase(POSTPROCESS))
        	{
        		procesName = bundle.getString("CodegenRequest.PostProcess.msg.txt");
        	}
    		else
    		{
    			genHeader = true;
    		}
    	}
    	
    	// if genHeader not set to true then this is a pre or post process
    	if (!genHeader)
    	{
    		// Add a comment for the process.
    		addProcessComment((Transformation) process, procesName);
    	}
        
		// Return codes are always reset after user-written code that comes through this path.
		return genUWC(srcCode, genHeader, true);
    }

    /**
	 * Calls into code gen classes to generate user-written code
	 * 
	 * @param srcCode
	 *            - an instance of the Text metadata object.
	 * @param insertText
	 *            - whether a comment with the name and description is added
	 * @param resetReturnCodes
	 *            - whether return code reset calls are added after the code
	 * @return
	 * @throws MdException
	 */
    public CodegenRequest genUWC(Text srcCode, boolean insertText, boolean resetReturnCodes)
		throws MdException
	{
    	// A missing source object is an error, not empty output.
    	if (srcCode == null)
    	{
    		// no source code to generate
    		throw new CodegenException(bundle.getString("PROCESS.NoSourceCode.msg.txt"));
    	}
    	
    	// get codegen class for user written code
		CodeGenInterface cgInterface = CodeGenUtil.getCodeGenClass(srcCode);

    	// add UWC start comment before user-written code
    	addUWCStartComment();
    	
    	// insert description if specified
    	if (insertText)
    	{
    		// Only a non-empty description produces the "name: description" line.
    		String desc = srcCode.getDesc();
    		if (desc.length() > 0)
    		{
    			// add comment with the name and the description
    			addCommentLine(srcCode.getName() + ": " + desc);
    		}
    	}

		// do the codeGen
		cgInterface.codeGen(this);
    	
    	// add end comment after code
    	addUWCEndComment();
    	
    	// The end marker is followed by a newline. When requested, resets of &syserr (unindented)
    	// and &sqlrc (indented) follow.
    	addSourceCode("\n");
		
    	// include return code reset statements
    	if (resetReturnCodes)
    	{
    		genRCSetCall("&syserr", false);
    		genRCSetCall("&sqlrc");
    	}

    	return this;
	}

    public static String makeAbortJobCode(String rc)
    { 
        // The generated data step runs abort return with rc, which ends the SAS session with rc as
        // its return code.
        StringBuffer sb = new StringBuffer();
        
        sb.append("/* ").append(bundle.messageString("CodegenRequest.AbortJob.comment.txt", rc)).append(" */ \n");
        sb.append("data _null_; \n");
        sb.append(INDENT).append("abort return ").append(rc).append("; \n");
        sb.append("run; \n\n");
        return sb.toString();
    }

    public CodegenRequest genAbortJob(String rc)
    {
        addSourceCode(makeAbortJobCode(rc));
        return this;
    }        
    
    public StringBuffer getLabelStatement(String label)
    {
    	// Single quotes are doubled inside the SAS literal, so Cust's ID gives label = 'Cust''s
    	// ID'. Null or empty text gives an empty buffer, and genLabelStatement then adds nothing.
    	StringBuffer sb = new StringBuffer();
    	
		// add label statement, if any
    	if (label != null && label.length() > 0)
    	{
    		String desc = label;
    			desc = desc.replaceAll("'", "''");
	    		sb.append("label = '").append(desc).append("'");
    	}
    	
    	return sb;
    }

    public StringBuffer getLabelStatement(Column col)
    {
    	// The column's description serves as its label.
    	return getLabelStatement(col.getDesc());
    }
    
    public CodegenRequest genLabelStatement(String label)
    {
    	// add label statement, if any, in appropriate place in code
    	return addSourceCode(getLabelStatement(label));
    }
    
    public CodegenRequest genLabelStatement(Column col)
    {
    	return addSourceCode(getLabelStatement(col));
    }
    
    /**
   	 * Generate code that stores the number of records in the table before a
   	 * data load, along with the table name and library name, in macro variables.
   	 * @param table 
   	 * 
   	 * @return - this request
   	 * @throws MdException
   	 */
    public CodegenRequest genJobStatusUpdateBefore(PhysicalTable table) throws MdException
    {
    	// Does nothing unless setJobStatus was called for the job now on top of the current-job
    	// stack.
    	if(getJobStatus() == false)
            return this;
    
    	PhysicalTableCG tableCG = (PhysicalTableCG) CodeGenUtil.getCodeGenClass( table );
    	String dataLoc = tableCG.getDataLocation(this);
    	
    	// The library object's name, not a libref, is escaped for macro use and stored in
    	// etls_lib.
    	String libref = tableCG.getLibrary(this).getName();
    	libref = getEscapedMacroValue(libref);
    	
    	addCommentLine(bundle.getString("CodegenRequest.JobStatus.txt")); 
    	
    	// The count before loading comes from the DBMS-specific code of the table's loader and
    	// lands in etls_recordsBefore; genJobStatusUpdateAfter writes etls_recordsAfter the same
    	// way, so the two counts bracket the load.
    	Loader loader = new Loader(this, table);
		DBMSSTORE dbms = loader.getDBMSSTORE();
		dbms.genGetNumRows(this, dataLoc, "etls_recordsBefore");

		// Names pass through escapeMacroValue and %nrquote, so special characters in them do not
		// trigger macro processing.
		addSourceCode("%let etls_table = %nrquote(").addSourceCode(getEscapedMacroValue(table.getName())).addSourceCode(");\n");
		addSourceCode("%let etls_lib   = %nrquote(").addSourceCode(libref).addSourceCode(");\n\n");
    	
    	return this;
    }
    
    public CodegenRequest genJobStatusUpdateAfter(PhysicalTable table) throws MdException
    {
    	// Same guard as genJobStatusUpdateBefore; this one writes only the count after the load.
    	if(getJobStatus() == false)
            return this;
        
        PhysicalTableCG tableCG = (PhysicalTableCG) CodeGenUtil.getCodeGenClass( table );
        String dataLoc = tableCG.getDataLocation(this);
        
        addCommentLine(bundle.getString("CodegenRequest.JobStatus.txt")); 
  
        Loader loader = new Loader(this, table);
        DBMSSTORE dbms = loader.getDBMSSTORE();
        dbms.genGetNumRows(this, dataLoc, "etls_recordsAfter");

        return this;
    }
    
    
    public String getEscapedMacroValue(String value)
    {
    	return m_SASCodeGen.escapeMacroValue(value);
    }
	
	public boolean wasCancelRequested()
	{
		// Cancellation is only a flag; nothing in this class acts on it.
		return m_cancelCodegen;
	}

	public void cancelCodeGen()
	{
		m_cancelCodegen = true;
	}
    
    /**
     * Creates a new Metadata java CMetadata instance by instantiating 
     * the implementation class for the type, or returns the cached one for the ID.
     * 
     * @param name The name 
     * @param type The type 
     * @param ID The ID
     */
    public CMetadata createMetadataObject(String name, String type, String ID)
    {
    	// Objects are cached by ID in m_ObjectList, so the same ID yields the same instance. The
    	// type names the class: "Dimension" loads com.ralnoro.metadata.W<type>, and anything else
    	// loads com.ralnoro.metadata.impl.<type>Impl. A class that cannot be loaded or created is
    	// printed, and null is returned without caching.
    	CMetadata met = null;
    	
        // check to see if object is already built
    	HashMap objMap = m_ObjectList;
		// The cached object is returned only if its own FQID still matches the key, so an object
		// whose ID was changed is replaced by a fresh one.
		CMetadata old = (CMetadata)objMap.get(ID);
		if ((old != null) && (old.getFQID().equals(ID)))
		{
			// object exists so return it
			return old;
		}            
        
    	try {
    		// new wadmin metadata types
    		if (type.equals("Dimension"))
    		{
		    	Class implClass = Class.forName("com.ralnoro.metadata.W" + type);
		    	met = (CMetadata)implClass.newInstance(); 
    		}
    		else
    		{
    			// create an object of the implementation class for the type
		    	Class implClass = Class.forName("com.ralnoro.metadata.impl." + type + "Impl"); 
		    	met = (CMetadata)implClass.newInstance();
   		   }
    	}
    	catch (Exception e)
		{
	        System.out.println(e);
	        e.printStackTrace();
		}
    	
    	
    	if (met != null)
    	{
    		
    		met.setName(name);
    		met.setFQID(ID);
    		// The new object carries only its name, ID and type until getMetadataAll populates it.
    		met.setCMetadataType(type);
 
    		objMap.put(ID, met);
    	}
    	
    	return met;
    }

	/**
	 * Builds a GetMetadata template naming each attribute with an empty value and each association
	 * as an empty element, then fills met from the reply. associationLists must have a slot for
	 * every association, and props must not be null. A failed GetMetadata call is only printed.
	 * Metadata errors are rethrown as CodegenException.
	 */
	public void getMetadataAll(CMetadata met, Vector attrs, Vector assocs, Vector props, Vector[] associationLists, int numLevelsToTest)
	{
		try {
			
			int numAttrs = 0;
			int numAssocs = 0;
			
			// Null attribute or association vectors count as empty.
			if (attrs != null) numAttrs = attrs.size();
			if (assocs != null) numAssocs = assocs.size();
			
			StringBuffer sb = new StringBuffer();
			
			// object type
			String type = met.getCMetadataType();
						
			// start with type
			sb.append("<"+type + " ID=\""+met.getFQID()+"\" ");
						
			// set all attrs
			int i;
			// For type Job, ID A5.B6, attributes Name and Desc and association Steps, the template
			// is <Job ID="A5.B6" Name="" Desc="" ><Steps/></Job>.
			for (i = 0; i < numAttrs; i++)
			{
				sb.append(attrs.elementAt(i) + "=\"\" ");
			}
			
			sb.append(">");
			
			// add respective associationlists
			if (numAssocs > 0)
			{
				for (i = 0; i < numAssocs; i++)
				{
					sb.append("<" + assocs.elementAt(i) + "/>");
					// Each association slot starts as an empty vector, so callers see empty lists
					// for associations the reply leaves out; doComplex replaces the slots it
					// fills.
					associationLists[i] = new Vector(1);
				}
			}
				
			// end type
			sb.append("</"+type+">");
			String oth = sb.toString();
									
			// now add proptemplate info as passed in
			// example:  "<TEMPLATES><TEMPLATE name="\TransformationActivities\Activity\Steps\Name">1</TEMPLATE></TEMPLATES>"
			
			int propSize = props.size();
			String propOth = "";
			// Property templates are concatenated as given inside one TEMPLATES element, and with
			// none the empty string is sent.
			if (propSize > 0)
			{
				sb = new StringBuffer();
				sb.append("<TEMPLATES>");
				
				for (i = 0; i < propSize; i++)
				{
					Object prop = props.elementAt(i);
					
					// add code for properties; but want all properties returned
					sb.append(prop);	
				}
				sb.append("</TEMPLATES>");
				
				propOth = sb.toString();
			}

			// request the metadata
			StringHolder MetaDataThings = new StringHolder();
			MetadataWorkspace wksp = MetadataWorkspace.getWorkspace();
			
			try {
				// The template strings and numLevelsToTest are passed through unchanged; an
				// exception from the call is printed, and parsing continues with whatever value
				// the holder has.
				wksp.getCMRHandle().GetMetadata(oth, MetaDataThings, "SAS", numLevelsToTest, propOth);
			}
			catch (Exception e) {
				 System.out.println(e);
			     e.printStackTrace();
		    }
	   		
			// parse it into nodes
			Node root = MetadataUtil.parseXML(MetaDataThings.value);
	
			// The first child of the parsed root is the requested object: its attributes are the
			// simple values, and its child elements are the associations.
			NodeList nl = root.getFirstChild().getChildNodes();
			NamedNodeMap attrNodes = root.getFirstChild().getAttributes();
				
			// populate the element with simple attributes only or none
			populateObject(met, attrNodes, nl, associationLists);
		}
		catch (MdException e)
		{
			Util.printStackTrace(e);
	    	throw new CodegenException( bundle.getString("CodegenRequest.MetadataError.msg.txt"));
		}
	}

    /**
     * Set an objects simple & compound attributes
     */
    private void populateObject(CMetadata met, NamedNodeMap attrNodes, NodeList nl, Vector[] associationLists)
    {
        // first convert to simple attributes & set them
        doSimple(met, attrNodes);
        // now handle the Complexes returned (assoc lists)
        Vector children = new Vector();
   		// doComplex fills children and associationLists at matching indexes, and setComplex pairs
   		// them by that index. The order is simple attributes first, then child objects, then
   		// association lists.
   		doComplex(nl, children, associationLists);
        // now set the children attributes for simple
        setComplex(met, children, associationLists);
    }

    /**
     * Sets the simple attributes from the nodes on the object through its setters
     */
    private void doSimple(CMetadata met, NamedNodeMap attrNodes)
    {
        // set simple attributes on return object for root & other nodes
        int len = attrNodes.getLength();
        // Each attribute other than ID is passed to a set<Name>(String, int) method found by
        // reflection; the match is case-insensitive, so an Id attribute is skipped as well. For
        // example, Name="Sales" calls setName("Sales", 2).
        for (int counter = 0; counter < len; counter++)
        {
			// set simple property/attribute on returned metadata object
			Class[] argTypes = { String.class, int.class };
			String str = (attrNodes.item(counter)).getNodeName();
			// the ID attribute is not set
			if (!str.equalsIgnoreCase("ID"))
			{
				try {
					str = "set" + str;
					Method setter = met.getClass().getMethod(str, argTypes); 
			
					// now invoke this method   
					Object argList[] = new Object[] {attrNodes.item(counter).getNodeValue(), new Integer(2)};
					// Errors raised by the setter or by access checks are ignored and leave that
					// attribute unset; only a missing setter is logged.
					try {
						setter.invoke(met, argList);
					}
					catch(InvocationTargetException e)
					{
					}
					catch(IllegalAccessException e)
					{
					}
				}
				catch (NoSuchMethodException e)
				{
					// object instance has the attribute but no method to set it - log it
					Util.printOutputln("Cant set attribute " + attrNodes.item(counter).getNodeName() 
							+ " on object instance of " + met.getClass().getName());
				}
			}
		} 
	}      

    /** 
     * Creates the child objects of each association node, records the
     * association names in children and fills the association vectors
     */
    private void doComplex(NodeList nl, Vector children, Vector[] associationLists)
    {
        // add these elements
        String childType = null;
        String childName = null;
        int copy = 0;
        
        // Each child node of the reply object is one association; its index pairs the name in
        // children with the slot in associationLists, which setComplex relies on.
        int nodes = nl.getLength();
        for (int i=0; i < nodes; i++)
        {   
            // this returns the list I want
            NodeList nl2 = nl.item(i).getChildNodes();  
            int in =  nl2.getLength();
            // copy always equals i + 1, so the objects of association node i land in
            // associationLists[i], next to that node's name in children.
            copy++;
            
            // temp holder for children
            associationLists[copy-1] = new Vector(nl2.getLength());
            // done so correct ordering is maintained
            String oName = nl.item(i).getNodeName();
            children.add(oName);
            
            // loop thru children and create an object for each
            for (int i1 = 0; i1 < in; i1++)
            {
                // get the attrs list 
                NamedNodeMap attrNodes2 = nl2.item(i1).getAttributes();
                
                // node name is the type
                childType = nl2.item(i1).getNodeName();
                // get the object's name, if any
				try
				{
					// A child without a Name attribute makes getNamedItem return null, and the
					// catch turns the resulting exception into a null name; the ID is then used as
					// the name.
					childName = attrNodes2.getNamedItem("Name").getNodeValue();
				}
				catch (Exception e)
				{
					childName = null;
				}
				
				String ID = attrNodes2.getNamedItem("Id").getNodeValue();
				
				// if no name, replace with ID
				if (childName == null)
				{
					childName = ID;
				}

				// createMetadataObject returns the cached instance for an ID it has already seen,
				// so an object that appears under several associations is shared and populated
				// again.
				CMetadata newObj = createMetadataObject(childName, childType, ID);
                associationLists[copy-1].add(newObj);

                // initialize the obj
				// temp holder for associations 
				Vector[] childAssociationLists = new Vector[nl2.item(i1).getChildNodes().getLength()];
				// The recursion fills the child's own attributes and associations from its nested
				// elements, with one slot per child node.
				populateObject(newObj, attrNodes2, nl2.item(i1).getChildNodes(), childAssociationLists);
            } 
        }
    }
    
	private void setComplex(CMetadata met, Vector children, Vector[] associationLists)
	{
		// go thru the children & set each association list
		int numChildren = children.size();

		for (int i = 0; i < numChildren; i++)
		{
			Class[] argTypes1 = { AssociationList.class };
			
			// Each association's objects are wrapped in an AssociationList named after the
			// association.
			String str = children.elementAt(i).toString();			
		
			// create an assocation list
			AssociationList assocList = new AssociationList(str, associationLists[i]);
			
			try {
				// make name of method
				str = "set" + str;

				// add an 's' if its not there to make plural
				if (!str.endsWith("s"))
				{
					// Association names map to plural setters: Steps gives
					// setSteps(AssociationList) and Column gives setColumns. A missing setter is
					// logged and skipped.
					str += "s";
				}
				
				Method setter = met.getClass().getMethod(str, argTypes1); 
				Object argList[] = new Object[] {assocList};
				
				try {
					setter.invoke(met, argList);
					// we have just set the association list so mark it as fetched, so we don't refetch.
					assocList.setState(1);					
				}
				catch(InvocationTargetException e)
				{
				}
				catch(IllegalAccessException e)
				{
				}
											
			}
			catch (NoSuchMethodException e)
			{
				Util.printOutputln("Cant set association " + children.elementAt(i) + " on object instance of " +
				met.getClass().getName());
			}
		}			
	}

    public void removeServer(DeployedComponent depComp)
    {
        // remove server  
        for (int i = 0; i < m_hostList.size(); i++)
        {
            // Removes only the first host with the same FQID.
            String str = ((CMetadata)m_hostList.get(i)).getFQID();
            if (str.equals(depComp.getFQID()))
            {
                m_hostList.remove(i);
                break;
            }
        }
    }

    
    public void addSingleLineComment(String comment)
    {
    	addCommentLine(comment);
    }

    public CodegenRequest addComment(String comment, String commentLabel, int commentType)
    {
    	// Type 1, which covers both logical steps and jobs, is written as the one-line section
    	// comment "label: comment".
    	if (commentType == CODEGENCOMMENT_LOGICALSTEP)
    	{
    		String label = commentLabel + ": " + comment;
    		addSectionComment(label);
    	}
    	else
    	{
		    // Each newline in the comment is followed by " *" and blanks, so the extra lines stay
		    // inside the box.
		    comment = comment.replaceAll("\n", "\n *              ");
		    
			String divider;
			// Past the first branch, 0 gives a line of asterisks and any other value except 1
			// gives a line of exclamation marks.
			if (commentType == CODEGENCOMMENT_SUBSTEP)
			{
				// get heavy divider line
				divider = "******************************************************************";
			}
			else if (commentType == CODEGENCOMMENT_LOGICALSTEP)
			{
				divider = "------------------------------------------------------------------";
			}
			else
			{
				divider = "!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!";
			}
			
			addSourceCode("/*").addSourceCode(divider).addSourceCode(" \n");
			addSourceCode(" * ").addSourceCode(bundle.getString("CodegenRequest.Name.msg.txt")).addSourceCode(" ").addSourceCode(commentLabel).addSourceCode(" \n");
			addSourceCode(" * ").addSourceCode(bundle.getString("CodegenRequest.Description.msg.txt")).addSourceCode(" ").addSourceCode(comment).addSourceCode(" \n");
			// The Generated line uses Date.toString of the current time.
			addSourceCode(" * ").addSourceCode(bundle.getString("CodegenRequest.Generated.msg.txt")).addSourceCode(" ").addSourceCode(Calendar.getInstance().getTime().toString()).addSourceCode(" \n");
			addSourceCode(" *").addSourceCode(divider).addSourceCode("*/ \n");
    	}
        return this;
    }

    public void setUnIndentJobCode(boolean flag)
    {
        m_unIndentJobCode = flag;
    }
    
    public void addSource(String source)
    {
    	// Unlike addSourceCode, it never adds the JCL leading space to the first text, and it
    	// returns nothing.
    	if (source != null)
    	{    		
    		if (m_indentString.length() > 0)
    		{
                // NOTE: if change is made here must make same change
                // in addSourceCode method above
    			source = source.replaceAll("\n", "\n" + m_indentString);
    		}
    		m_GeneratedSource.append(source);
    	}
    }

    public void addSource(StringBuffer source)
    {
    	if (source != null)
    	{
    		addSource( source.toString() );
    	}
    }
    
    public void addComment(String comment)
    {
        // Same as addCommentLine but without the chaining return.
        addSourceCode( m_SASCodeGen.makeComment(comment) );
    }
    
    public void resetValidVarName()
    {
        // After removal, getGlobalData returns the defaults N, N and V7 for these keys.
        removeGlobalData(CASE);
        removeGlobalData(SPECIAL_CHAR);
        removeGlobalData(VALID_VARNAME);
    }
    
	public void genValidVarName(List pTables, List workTables)
		throws MdException
	{
		// Writes the VALIDVARNAME options statement whenever the special-character setting changes
		// in a way that needs it.
		genValidVarName(pTables, workTables, true);
	}
	
    /**
     * @param pTables
     * @param workTables
     * @throws MdException
     */
    public void genValidVarName(List pTables, List workTables, boolean generateOptionSetting) 
    	throws MdException
    {
    	// save previous values
        String prevCase = getGlobalData(CASE);
        // The prior values are read through getGlobalData, so unset keys compare as their defaults
        // N, N and V7.
        String prevSpecialChar = getGlobalData(SPECIAL_CHAR);
        String prevVVN = getGlobalData(VALID_VARNAME);
        
        // set new values
        String newCase = GLOBAL_NO;
        String newSpecialChar = GLOBAL_NO;

        // count records how many work tables pass 2 examined.
        int count = 0;
        int i = 0;
        
        // check if permanent tables have case or special characters and set
        // to ANY if true
        for (int pass = 1; pass < 3; pass++)
        {
        	List list;
        	
        	// check pTables on first pass and workTables on second
        	if (pass == 1)
        	{
        		// Pass 1 scans the permanent tables; pass 2 scans the work tables unless both
        		// settings are already Y.
        		list = pTables;
        	}
        	else if ((newSpecialChar.equals(GLOBAL_YES) && newCase.equals(GLOBAL_YES)) || workTables.equals(null))
        	{
        		break;
        	}
        	else
        	{
        		list = workTables;
        	}
        	
        	// Each scan stops at the first entry that is not a DataTable, so the tables after it
        	// in that list are not examined.
        	for (i = 0; i < list.size() && list.get(i) instanceof com.ralnoro.metadata.DataTable; i++)
        	{
				com.ralnoro.metadata.DataTable pTable = (com.ralnoro.metadata.DataTable) list.get(i);
        		
        		// check for external table to get EFIDataModel settings instead
        		if (pTable instanceof ExternalTable)
        		{
        			// External tables take both settings from their EFI data model: special
        			// characters turn on both settings, and case sensitivity turns on only the
        			// case setting.
        			ExternalTableCG extTable = (ExternalTableCG) CodeGenUtil.getCodeGenClass(pTable);
        			EFIDataModel model = extTable.getModel();
        			
        			if (model.isSpecialCharactersInColumnNamesEnabled())
        			{
            			newSpecialChar = GLOBAL_YES;
            			newCase = GLOBAL_YES;
        			}
        			else if (model.isCaseSensitiveColumnNamesEnabled())
        			{
            			newCase = GLOBAL_YES;
        			}
        		}
        		else
        		{	
            		// check special characters first
            		String specChar = DBMSNamesPropertyHandler.getSpecCharPropertyValue(pTable, this.getGlobalData(SPECIAL_CHAR));           	
           		
            		// Other tables ask DBMSNamesPropertyHandler, passing the current global value
            		// along with the table. Only Y turns a setting on, and nothing here turns one
            		// off once it is Y.
            		if (specChar.equals(GLOBAL_YES))
            		{
    	    			newSpecialChar = GLOBAL_YES;
            		}
    
            		// now check case
            		String ccase = DBMSNamesPropertyHandler.getCasePropertyValue(pTable, this.getGlobalData(CASE));
            		if (ccase.equals(GLOBAL_YES))
            		{
    	    			newCase = GLOBAL_YES;
            		}
        		}
        		
        		// count the work tables scanned
        		if (pass == 2)
        		{
        			count++;
        		}
        	}
        }

        // check the targets of the work tables' source classifier maps
        if (workTables.size() == count)
        {
            // The targets of the maps that load the work tables are checked only when count equals
            // the size of the work table list.
            for (i = 0; i < workTables.size(); i++)
            {
                DataTable wTable = (DataTable) workTables.get(i);
				AssociationList cMaps = wTable.getSourceClassifierMaps(false);
                for (int j = 0; j < cMaps.size(); j++)
                {
                    ClassifierMap clMap = (ClassifierMap) cMaps.get(j);
                    AssociationList targets = clMap.getClassifierTargets();
                    for (int k = 0; k < targets.size(); k++)
                    {
        				// Each target is cast to DataTable and goes through the same checks as in
        				// the passes above.
        				com.ralnoro.metadata.DataTable pTable = (com.ralnoro.metadata.DataTable) targets.get(k);
                		
                		// check for external table to get EFIDataModel settings instead
                		if (pTable instanceof ExternalTable)
                		{
                			ExternalTableCG extTable = (ExternalTableCG) CodeGenUtil.getCodeGenClass(pTable);
                			EFIDataModel model = extTable.getModel();
                			
                			if (model.isSpecialCharactersInColumnNamesEnabled())
                			{
                    			newSpecialChar = GLOBAL_YES;
                    			newCase = GLOBAL_YES;
                			}
                			else if (model.isCaseSensitiveColumnNamesEnabled())
                			{
                    			newCase = GLOBAL_YES;
                			}
                		}
                		else
                		{	
			                // check special characters first
			        		String specChar = DBMSNamesPropertyHandler.getSpecCharPropertyValue(pTable, this.getGlobalData(SPECIAL_CHAR));           	
			            	if (specChar.equals(GLOBAL_YES))
			            	{
				    			newSpecialChar = GLOBAL_YES;
			            	}
			
			            	// now check case
			            	String ccase = DBMSNamesPropertyHandler.getCasePropertyValue(pTable, this.getGlobalData(CASE));
			            	if (ccase.equals(GLOBAL_YES))
			            	{
				    			newCase = GLOBAL_YES;
			            	}
                		}
                    }
                }
            }
        }
                
        // see if either setting has changed from the default; if so set global value and generate
        // a new VALIDVARNAME global option
        if (!newSpecialChar.equals(prevSpecialChar))
        {
            // Only a change in the special-character setting touches VALIDVARNAME. Turning it on
            // sets ANY unless it is ANY already, turning it off sets an ANY back to V7. The options
            // statement is written only when generateOptionSetting is true. The prior value is
            // kept under prevSpecChar.
            setGlobalData(SPECIAL_CHAR, newSpecialChar);
            setGlobalData(PREVIOUS_SPECIAL_CHAR, prevSpecialChar);
            // see what the previous VARVARNAME option was; if it's not ANY then generate ANY
            if (newSpecialChar.equals(GLOBAL_YES) && !prevVVN.equals(GLOBAL_ANY))
            {
                // always generate ANY
                setGlobalData(VALID_VARNAME, GLOBAL_ANY);
                
                // if automatically adjusting, add
                if (generateOptionSetting)
                {
                	addSourceCode("options VALIDVARNAME = ANY; \n\n");
                }
            }
            else if (newSpecialChar.equals(GLOBAL_NO) && prevVVN.equals(GLOBAL_ANY))
            {
                // always set to V7
                setGlobalData(VALID_VARNAME, GLOBAL_V7);
                
                // if automatically adjusting, add
                if (generateOptionSetting)
                {
                	addSourceCode("options VALIDVARNAME = V7; \n\n");
                }
            }
        }

        // A change in the case setting is only recorded, with the old value kept under prevCase;
        // no code is written for it.
        if (!newCase.equals(prevCase))
        {
        	setGlobalData(CASE, newCase);
        	setGlobalData(PREVIOUS_CASE, prevCase);
        }
    }
    
    public void setGenerateCommentHeaderOnParallelMacros(boolean str)
    {
    	m_SASCodeGen.setGenerateCommentsOnParallelMacros(str);
    }
    
    public void setInRemoteSubmit(boolean inRemote)
    {
    	// While true, getParallelMacroStatus returns false, so genParallelMacros writes its helper
    	// macros again.
    	m_inRemoteSubmit = inRemote;
    }
    
    public void setJobStatus(Job currentJob)
    {
        // The map holds each job as its own value, so only membership matters.
        m_jobStatus.put(currentJob, currentJob);
    }
    
    public boolean getJobStatus()
    {
        // True only when a current job exists and setJobStatus was called for it;
        // genJobStatusUpdateBefore and genJobStatusUpdateAfter do nothing otherwise.
        if(m_currentJob.isEmpty() == false && m_jobStatus.get(m_currentJob.peek()) != null)
            return true;
        else
            return false;
    }

    public void setCurrentJob(Job currentJob)
    {
        // Pairs with endCurrentJob, which pops the innermost job and ignores calls on an empty
        // stack.
        m_currentJob.push(currentJob);
        
    }
    public void endCurrentJob()
    {
        if(m_currentJob.isEmpty() == false)
            m_currentJob.pop();
        
    }
    public void setCurrentLoop(String currentLoop)
    {
    	// Pairs with endCurrentLoop, which pops the innermost loop and ignores calls on an empty
    	// stack.
    	m_currentLoop.push(currentLoop);
    }
    
    public void endCurrentLoop()
    {
    	if(m_currentLoop.isEmpty() == false)
    		m_currentLoop.pop();
    }
    
    public int getLoopCount()
    {
    	// Number of loops now open, which is the loop nesting depth.
    	return m_currentLoop.size();
    }

}
