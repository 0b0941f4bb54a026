/*
 * Generates macro-language code for the actions attached to a condition on an event: the event's
 * true or false action property set is found, and each action property becomes text that is placed
 * after a step. getActionMacroCall turns an action's parameter properties into a keyword argument
 * list and then wraps it according to the action's default value: a macro definition plus its call
 * for email, text file, dataset and job status; raw text for custom; a %sendEvnt call built from
 * repository metadata for events; abort code for the abort kinds. When a parameter has no property
 * name of its own, it is resolved against the repository group named "Actions", which is read by
 * getDefaultActions. genNoSyntaxCheck and genSyntaxCheck are emitted as a pair around the
 * generated steps. Localized labels and messages come from the shared resource bundle.
 */
package com.ralnoro.codegen;

import com.ralnoro.meta.SASOMI.IOMI;
import com.ralnoro.metadata.AssociationList;
import com.ralnoro.metadata.CMetadata;
import com.ralnoro.metadata.DataTable;
import com.ralnoro.metadata.DeployedComponent;
import com.ralnoro.metadata.Event;
import com.ralnoro.metadata.Group;
import com.ralnoro.metadata.MdException;
import com.ralnoro.metadata.MdObjectStore;
import com.ralnoro.metadata.MetadataUtil;
import com.ralnoro.metadata.PhysicalTable;
import com.ralnoro.metadata.Property;
import com.ralnoro.metadata.PropertySet;
import com.ralnoro.metadata.ServiceComponent;
import com.ralnoro.metadata.SoftwareComponent;
import com.ralnoro.metadata.TCPIPConnection;
import com.ralnoro.metadata.Transformation;
import com.ralnoro.metadata.Tree;
import com.ralnoro.workspace.Repository;
import com.ralnoro.workspace.SASCodeGeneration;
import com.ralnoro.workspace.WAdminResource;
import com.ralnoro.workspace.Workspace;

import java.util.List;

/**
 * Static-only helper; the private constructor keeps it from being instantiated.
 */
public class CodeConditionOptionsUtil {

	/**
	 * Supplies the localized column labels, job status texts, comment notes and exception messages
	 * that are written into the generated code.
	 */
	static private WAdminResource bundle = WAdminResource.getBundle(CodeConditionOptionsUtil.class);
	
	/**
	 * Names of the two property sets on an Event that getActionsPropertySet chooses between.
	 */
	private final static String TRUE_ACTIONS = "True Actions";
	private final static String FALSE_ACTIONS = "False Actions";
	private final static String ACTIONS = "Actions";

	/**
	 * Used both as an action's default value, which selects the event branch, and as the property
	 * role of the parameter that holds the event text.
	 */
	private final static String ACTION_EVENT = "Event";
	/**
	 * Parameter property names that getActionMacroCall maps to fixed macro keyword labels; a name
	 * not listed here is passed as its own keyword.
	 */
	private final static String LIBREF = "Libref";
	private final static String EMAIL_ADDRESS = "Email Address";
	private final static String PATH_AND_FILE = "Path and File Name";
	private final static String DATASET_NAME = "Dataset Name";
	private final static String RETURN_CODE = "Return Code";
	private final static String TABLE_NAME = "Table Name (libref.table)";
	private final static String CUSTOM_CODE = "Custom Code";
	
	/**
	 * Action default values that select the generated wrapper; the last three are the property
	 * roles read in the event branch.
	 */
	private final static String CUSTOM = "Custom";
	private final static String EMAIL = "Email";
	private final static String TEXTFILE = "Textfile";
	private final static String DATASET = "Dataset";
	private final static String JOB_STATUS = "JobStatus";
	private final static String SERVICE_COMPONENT = "ServiceComponent";
	private final static String LISTENER_TYPE = "ListenerType";
	private final static String SOFTWARE_COMPONENT = "SoftwareComponent";
	
	/**
	 * Action default values that produce abort code in place of a macro call.
	 */
	public static final String ABORT = "Abort";
	public static final String ABORT_ALL_PROCESSES = "AbortAllProcesses";
	public static final String ABORT_AFTER_LOOP = "AbortAfterLooping";
	
	public static final String CC_RC_SUCCESS = "Condition1";
	public static final String CC_RC_WARNING = "Condition2";
	public static final String CC_RC_ERROR = "Condition3";
	public static final String CC_DATA_MODIFIED = "Condition4";
	public static final String CC_TABLE_CREATED = "Condition5";
	public static final String CC_TABLE_DROPPED = "Condition6";	
	public static final String CC_TABLE_TRUNCATED = "Condition8";
	public static final String CC_NOT_EXIST = "Condition9";
	public static final String CC_NO_METADATA_MATCH = "Condition10";
	public static final String CC_DATA_EXCEPTION = "Condition11";	
	public static final String CC_JOB_STATUS = "Condition12";	
	public static final String CC_PROCESS_STATS = "Condition13";
	
	/**
	 * Empty so that no instance is ever created.
	 */
	private CodeConditionOptionsUtil() {
		
	}
	
	/**
	 * Returns the first property set on the event whose name matches the requested kind, or null
	 * if there is none; each association entry is cast to PropertySet.
	 */
	public static PropertySet getActionsPropertySet(Event event, boolean trueActions) throws MdException {
		
		AssociationList associationList = event.getPropertySets();
		
		// Scans in association order, so when two sets share a name the earlier one wins.
		for (int i = 0 ; i < associationList.size() ; i++) {
			PropertySet ps = (PropertySet) associationList.get(i);
			
			if (trueActions && ps.getName().equals(TRUE_ACTIONS)) {
				return ps;
			} else if (!trueActions && ps.getName().equals(FALSE_ACTIONS)) {
				return ps;
			}
			
		}
		
		// Reached when the event has no set of the requested kind, including when it has no
		// property sets at all.
		return null;
	}

	/**
	 * Resolves a parameter's property name by finding the action's group among the default actions.
	 * It returns null when nothing matches.
	 */
	public static String getActionPropertyName(Property action, Property param) throws MdException {
		
		// Stays null unless a field matches, which is also the result when no group has the
		// action's property name.
		String propName = null;
		List actions = getDefaultActions(action);
		
		for (int i = 0 ; i < actions.size() ; i++) {
			Property actionGroup = (Property) actions.get(i);

				// Only the group whose property name equals the action's is searched, and the first
				// matching field ends both loops.
				if (actionGroup.getPropertyName().equals(action.getPropertyName())) {
					List groupFields = actionGroup.getProperties();
					
					for (int j = 0 ; j < groupFields.size() ; j++) {
						Property groupField = (Property) groupFields.get(j);
						
                                                // An empty property name on the parameter turns on
                                                // the fallback of matching by display name.
                                                String paramPropName = param.getPropertyName();
           
						// For example, if a parameter has property name "" and name "Email
						// Address", it matches the group field of the same name, and that field's
						// property name is returned.
						if (groupField.getPropertyName().equals(paramPropName) ||
                                                      (paramPropName.length() == 0 && groupField.getName().equals(param.getName()))) {
							propName = groupField.getPropertyName();
							break;
						}
					} // end for
					
					// Propagates the inner break so that later groups are not searched.
					if (propName != null) {
						break;
					}
				}			
		}
		
		return propName;
		
	}
	
	/**
	 * Returns the properties of the repository group named "Actions", which serve as templates for
	 * each action kind; the result is null when no such group is found.
	 */
	public static List getDefaultActions(Property action) throws MdException {
		
		AssociationList actions = null;
		
		// The template asks for Id, Name, Desc, Members and Properties, so only those parts of
		// each Group are filled in.
		String selectString = "<XMLSELECT Search=\"Group[@Name='" + ACTIONS + "']\"/>"
			+ "<TEMPLATES>"
			+ "<Group Id=\"\" Name=\"\" Desc=\"\">"
			+ "<Members/>"
			+ "<Properties/>"
			+ "</Group>"
			+ "</TEMPLATES>";

		// The search always runs against the workspace's default repository, whichever repository
		// the action came from.
		CMetadata repos = Workspace.getWorkspace().getDefaultRepository();
		List groups = MetadataUtil.getMetadataObjectsSubset(action.getObjectStore(), repos.getFQID(), "Group", 24972, selectString);

		// Each group named "Actions" overwrites the previous one, so the last match in the
		// returned list wins.
		for (int i = 0 ; i < groups.size() ; i++) {
			Group g = (Group) groups.get(i);
			if (g.getName().equals(ACTIONS)) {
				actions = g.getProperties();
			}
		}
		
		return actions;
		
	}
	
	/**
	 * Shortcut for callers with no table; in the event branch this yields empty props and vals
	 * arguments.
	 */
	public static String getActionMacroCall(Property actionProperty) throws MdException {
		return CodeConditionOptionsUtil.getActionMacroCall(actionProperty, null, "");
	}
	
	//
	// Creates the macro call string to be used in the 'after' section.  Examples are:
	//
	// %macro etls_sendEmail(address=, message=);
	//           .
	//           .
	//           .
	// %mend etls_sendEmail;
	//
	// %etls_sendEmail
	//     (address=..., message=success);
	//
	public static String getActionMacroCall(Property actionProperty, DataTable table, String typeInfo) throws MdException {

        // The repository list is used only to find the display name of the repository that holds
        // the action property.
        IOMI sasomiCMR = Workspace.getWorkspace().getCMRHandle();        
        Repository[] allRep = null;
        try { 
             // get the list of repositories
             allRep = Repository.getRepositories(sasomiCMR);
        } catch (Exception e) {
            // Wraps any failure while listing repositories so that callers only handle
            // MdException.
            throw new MdException(e);
        }
        // Holds the action property's repository ID, despite its name.
        String tableRepositoryFQID = actionProperty.getRepositoryID();
        // Stays empty if no repository matches; it is written into the event's vals argument only
        // when a table is given.
        String repName = "";
        Repository repos = null;
        for (int i = 0 ; i < allRep.length ; i++) { 
            repos = allRep[i];
            String rFQID = repos.getFQID();
            // Matches by substring, so the first repository whose FQID contains the ID is taken.
            if (rFQID.indexOf(tableRepositoryFQID) > -1) {              
                repName = (repos.getName()).trim();
                break;
            }
        }    
		// Holds the comma-separated keyword arguments that each branch below places inside its
		// macro call.
		StringBuffer macroCall = new StringBuffer();
        // Stays empty unless an event call with a table needs the chgdate macro variable set
        // first.
        String chgDateStr = "";
		AssociationList params = actionProperty.getProperties();
		
		// Event actions skip this generic list, because their parameters are sorted by property
		// role further down.
		if (!actionProperty.getDefaultValue().equals(ACTION_EVENT)) {
		
			String librefLabel = "libref = ";
			String addressLabel = "address = ";
			String filenameLabel = "filename = ";
			String datasetLabel = "dataset = ";
			String rcLabel = "returnCode = ";
			
			// Declared outside the loop but reassigned for each parameter.
			String paramName = null;
			for (int i = 0 ; i < params.size() ; i++) {
				
				String paramValue = null;
				
				// Each entry is cast to Property, so the action's associations must all be
				// properties.
				Property param = (Property) params.get(i);
				
				paramName = param.getPropertyName();
				// Parameters stored without a property name are resolved through the "Actions"
				// group templates by matching the parameter's name.
				if (paramName == null || paramName.length() == 0) {
					paramName = getActionPropertyName(actionProperty, param);
				}
					
				// skip a field whose name equals its description
				if (EMAIL_ADDRESS.equals(paramName) && param.getName().equals(param.getDesc())) {
					// Only the email-address field is dropped this way, and it is dropped before a
					// separator is written, so no dangling comma is left.
					continue;
				}
				// Separators go only between entries, so "libref = %str(a)" followed by a dataset
				// field becomes "libref = %str(a), \n    dataset = %str(b)".
				if (macroCall.length() > 0) {
					macroCall.append(", \n    ");
				}
				// A new generator instance is made for each parameter only to escape its value.
				SASCodeGeneration ts = new SASCodeGeneration();
				// The escaped default value is quoted with %str(...), so a value "x" becomes
				// "%str(x)".
				paramValue = "%str(" + ts.escapeMacroValue(param.getDefaultValue()) + ")";
				
				// When even the template lookup finds no name, nothing is written for this
				// parameter.
				if (paramName != null) {
					
					if (paramName.equals(LIBREF)) {

						macroCall.append(librefLabel).append(paramValue);
						
					} else if (paramName.equals(EMAIL_ADDRESS)) {
						
						macroCall.append(addressLabel).append(paramValue);
						
					} else if (paramName.equals(PATH_AND_FILE)) {
						
						macroCall.append(filenameLabel).append(paramValue);
						
					} else if (paramName.equals(DATASET_NAME)) {

						macroCall.append(datasetLabel).append(paramValue);

					} else if (paramName.equals(RETURN_CODE)) {
						
						macroCall.append(rcLabel).append(paramValue);

					} else if (paramName.equals(TABLE_NAME)) {
						
						// The table-name field is written with the same keyword as the
						// path-and-file field.
						macroCall.append(filenameLabel).append(paramValue);

					} else if (paramName.equals(CUSTOM_CODE) || paramName.equals(CUSTOM)) {

						// Custom code is appended as it stands, without escaping, %str quoting or
						// a keyword label.
						macroCall.append(param.getDefaultValue());						
						
					} else {						
						// Unlisted names are used as keywords directly, so a field named "message"
						// becomes "message = %str(...)".
						macroCall.append(paramName).append(" = ").append(paramValue);						
					}

				}
			}
			
		}
		
		// if the action is email, you will need to write the macro that sends the email
		
		if (actionProperty.getDefaultValue().equals(EMAIL)) {
			
            // The macro is defined and then called in the same generated text, so each email
            // action re-emits the full definition.
            StringBuffer emailMacro = new StringBuffer();
           
            String indent = "   ";
            String dataStepIndent = indent + indent;
            
            // The macro declares address and message, so the argument list should hold only those
            // keywords.
            emailMacro.append("%macro etls_sendEmail(address=, message=); \n\n");
            // The mail fileref takes its recipient from the address macro parameter.
            emailMacro.append(indent).append("filename sendMail email \"&address\" subject='ETL Process Status'; \n\n");
            // Syntax checking is turned off for the data step and restored after it; the saved
            // option lives in a %local variable, so both halves must be inside the same macro.
            emailMacro.append(genNoSyntaxCheck(indent));
            emailMacro.append(indent).append("data _null_; \n");
            emailMacro.append(dataStepIndent).append("file sendMail; \n");
            emailMacro.append(dataStepIndent).append("dttm = put(datetime(),datetime.); \n");
            emailMacro.append(dataStepIndent).append("put dttm \"&message.\"; \n");
            emailMacro.append(indent).append("run; \n");
            emailMacro.append(genSyntaxCheck(indent));
            emailMacro.append("%mend etls_sendEmail; \n");
            // The call follows %mend directly, with the argument list in parentheses on the next
            // line.
            emailMacro.append("%etls_sendEmail \n") ;
            emailMacro.append("   (").append(macroCall).append("); \n");
            
            return emailMacro.toString();
            
		// if the action is write to a Textfile, you will need to write the macro that writes to the file
			
		} else if (actionProperty.getDefaultValue().equals(TEXTFILE)) {
			
            // Builds the same shape as the email macro, but the data step writes to a file.
            StringBuffer textfileMacro = new StringBuffer();
            
            String indent = "   ";
            String dataStepIndent = indent + indent;
            
            // The macro's keywords are directory, filename and message; the path field is passed
            // as filename.
            textfileMacro.append("%macro etls_sendFile(directory=, filename=, message=); \n\n");
            // The directory and file name are joined with no separator, so the directory value
            // must end with its own path separator.
            textfileMacro.append(indent).append("filename sendfile \"&directory.&filename\"; \n\n");            
            textfileMacro.append(genNoSyntaxCheck(indent));
            textfileMacro.append(indent).append("data _null_; \n");
            textfileMacro.append(dataStepIndent).append("file sendFile; \n");
            textfileMacro.append(dataStepIndent).append("dttm = put(datetime(),datetime.); \n");
            textfileMacro.append(dataStepIndent).append("put dttm \"&message.\"; \n");
            textfileMacro.append(indent).append("run; \n");
            textfileMacro.append(genSyntaxCheck(indent));
            textfileMacro.append("%mend etls_sendFile; \n");
            textfileMacro.append("%etls_sendFile \n") ;
            // Returns the definition followed by its call.
            textfileMacro.append("   (").append(macroCall).append("); \n");
            
            return textfileMacro.toString();
            
		// if the action is write to a Dataset, you will need to write the macro that writes to the dataset
			
		} else if (actionProperty.getDefaultValue().equals(DATASET)) {
			
            // Appends one timestamped message row to a dataset the user names.
            StringBuffer datasetMacro = new StringBuffer();
            
            String indent = "   ";
            String dataStepIndent = indent + indent;

            // Expects libref, dataset and message keywords from the argument list.
            datasetMacro.append("%macro etls_sendData(libref=, dataset=, message=); \n\n");
            datasetMacro.append(genNoSyntaxCheck(indent));
            // A one-row work table is built first, so that PROC APPEND can add it to the target.
            datasetMacro.append(indent).append("data work.etls_tempData; \n");
            datasetMacro.append(dataStepIndent).append("length message $80; \n");
            datasetMacro.append(dataStepIndent).append("message = \"&message.\"; \n");
            datasetMacro.append(dataStepIndent).append("datetime = put(datetime(),datetime.); \n");
            datasetMacro.append(indent).append("run; \n\n");
            // FORCE lets the append go ahead even when the target's columns differ from the
            // temporary row.
            datasetMacro.append(indent).append("proc append base=&libref..&dataset. data=work.etls_tempData force;");
            datasetMacro.append(indent).append("run; \n\n");
            // The temporary work table is deleted after each call, so repeated actions do not
            // collide on its name.
            datasetMacro.append(indent).append("proc datasets lib = work nolist; \n");
            datasetMacro.append(dataStepIndent).append("delete etls_tempData; \n");
            datasetMacro.append(indent).append("quit;\n");            
            datasetMacro.append(genSyntaxCheck(indent));
            datasetMacro.append("%mend etls_sendData; \n");
            datasetMacro.append("%etls_sendData \n") ;
            datasetMacro.append("   (").append(macroCall).append("); \n\n");
            
            return datasetMacro.toString();
            
		}  else if (actionProperty.getDefaultValue().equals(CUSTOM)) {
			
			// Custom actions emit only the argument list built above, which for a custom field is
			// its raw code.
			StringBuffer customMacroCall = new StringBuffer();
			
			customMacroCall.append(macroCall).append("\n");
			
			return customMacroCall.toString();
        }  else if (actionProperty.getDefaultValue().equals(JOB_STATUS)) {

            // Appends one job status row to a dataset; the row's values come from macro variables
            // that the surrounding generated job must have set.
            StringBuffer jobStatusMacro = new StringBuffer();
            
            String indent = "   ";
            String dataStepIndent = indent + indent;
            String attributeIndent = dataStepIndent + indent;
         
            // Defines the libref, dataset and metauser parameters; only the first two are read in
            // the body.
            jobStatusMacro.append("%macro etls_sendJobStatus(libref=, dataset=, metauser=); \n\n");

            // write the code to get the formats used for STTIME and ENDTIME
            jobStatusMacro.append(indent).append("%local dsid etls_etvarnum etls_stvarnum etls_stfmt etls_etfmt; \n");
            // Opens the target dataset for input to read the existing formats of its STTIME and
            // ENDTIME columns.
            jobStatusMacro.append(indent).append("%let dsid=%sysfunc(open(&libref..&dataset,i)); \n");
            
            // If the open fails, dsid is 0 and both formats stay blank, so they fall back to the
            // defaults below.
            jobStatusMacro.append(indent).append("%if &dsid %then \n");
            jobStatusMacro.append(indent).append("%do; \n");
            
            // A column that is missing gives varnum 0, and its format stays blank.
            jobStatusMacro.append(dataStepIndent).append("%let etls_stvarnum=%sysfunc(varnum(&dsid,STTIME)); \n");
            jobStatusMacro.append(dataStepIndent).append("%if (&etls_stvarnum gt 0) %then \n");
            jobStatusMacro.append(attributeIndent).append("%let etls_stfmt=%sysfunc(varfmt(&dsid,&etls_stvarnum)); \n\n");
            
            jobStatusMacro.append(dataStepIndent).append("%let etls_etvarnum=%sysfunc(varnum(&dsid,ENDTIME)); \n");
            jobStatusMacro.append(dataStepIndent).append("%if (&etls_etvarnum gt 0) %then \n");
            jobStatusMacro.append(attributeIndent).append("%let etls_etfmt=%sysfunc(varfmt(&dsid,&etls_etvarnum)); \n\n");
            
            // The dataset is closed only inside the block where it was opened.
            jobStatusMacro.append(dataStepIndent).append("%let rc=%sysfunc(close(&dsid)); \n");
            jobStatusMacro.append(indent).append("%end; \n\n");
            
            // A blank format, from a missing column or a failed open, defaults to datetime18.
            jobStatusMacro.append(indent).append("%if (\"&etls_stfmt\" eq \"\") %then \n ");
            jobStatusMacro.append(dataStepIndent).append("%let etls_stfmt = datetime18.; \n");
            
            jobStatusMacro.append(indent).append("%if (\"&etls_etfmt\" eq \"\") %then \n");
            jobStatusMacro.append(dataStepIndent).append("%let etls_etfmt = datetime18.; \n\n");
            
            // write the data step that creates a temporary dataset with one record to be appended
            jobStatusMacro.append(indent).append("data work.etls_tempData; \n\n");
            // Each column's label text is taken from the resource bundle, so the labels follow the
            // locale.
            jobStatusMacro.append(dataStepIndent).append("attrib user length = $32 \n");
            jobStatusMacro.append(dataStepIndent).append("            label = \"").append(bundle.getString("CodeConditionOptionsUtil.JobStatus.UserID.label.txt")).append("\"; \n");
            jobStatusMacro.append(dataStepIndent).append("attrib rbefore length = 8 \n");
            jobStatusMacro.append(dataStepIndent).append("               label = \"").append(bundle.getString("CodeConditionOptionsUtil.JobStatus.RBefore.label.txt")).append("\"; \n");
            jobStatusMacro.append(dataStepIndent).append("attrib rafter length = 8 \n");
            jobStatusMacro.append(dataStepIndent).append("            label = \"").append(bundle.getString("CodeConditionOptionsUtil.JobStatus.RAfter.label.txt")).append("\"; \n");
            jobStatusMacro.append(dataStepIndent).append("attrib etl_table length = $32 \n");
            jobStatusMacro.append(dataStepIndent).append("             label = \"").append(bundle.getString("CodeConditionOptionsUtil.JobStatus.TableName.label.txt")).append("\"; \n");
            jobStatusMacro.append(dataStepIndent).append("attrib lib length = $32 \n");
            jobStatusMacro.append(dataStepIndent).append("           label = \"").append(bundle.getString("CodeConditionOptionsUtil.JobStatus.Library.label.txt")).append("\"; \n");
            jobStatusMacro.append(dataStepIndent).append("attrib jobname length = $80 \n");
            jobStatusMacro.append(dataStepIndent).append("               label = \"").append(bundle.getString("CodeConditionOptionsUtil.JobStatus.JobName.label.txt")).append("\"; \n");
            jobStatusMacro.append(dataStepIndent).append("attrib jobstat length = $80 \n");
            jobStatusMacro.append(dataStepIndent).append("            label = \"").append(bundle.getString("CodeConditionOptionsUtil.JobStatus.JobStatus.label.txt")).append("\"; \n");
            jobStatusMacro.append(dataStepIndent).append("attrib job_rc length = 8 \n");
            jobStatusMacro.append(dataStepIndent).append("              label = \"").append(bundle.getString("CodeConditionOptionsUtil.JobStatus.JobReturnCode.label.txt")).append("\"; \n");
            jobStatusMacro.append(dataStepIndent).append("attrib sttime length = 8 format = &etls_stfmt. \n");
            jobStatusMacro.append(dataStepIndent).append("              label = \"").append(bundle.getString("CodeConditionOptionsUtil.JobStatus.JobStartTime.label.txt")).append("\"; \n");
            jobStatusMacro.append(dataStepIndent).append("attrib endtime length = 8 format = &etls_etfmt. \n");
            jobStatusMacro.append(dataStepIndent).append("               label = \"").append(bundle.getString("CodeConditionOptionsUtil.JobStatus.JobEndTime.label.txt")).append("\"; \n\n");
            // These macro variables, apart from sysuserid, are not set in this macro and must
            // exist when it runs.
            jobStatusMacro.append(dataStepIndent).append("user = \"&sysuserid\"; \n");
            jobStatusMacro.append(dataStepIndent).append("rbefore = &etls_recordsBefore; \n");
            jobStatusMacro.append(dataStepIndent).append("rafter = &etls_recordsAfter; \n");
            jobStatusMacro.append(dataStepIndent).append("etl_table = \"&etls_table\"; \n");
            jobStatusMacro.append(dataStepIndent).append("lib = \"&etls_lib\"; \n");
            jobStatusMacro.append(dataStepIndent).append("jobname = \"&etls_jobName\"; \n");
            jobStatusMacro.append(dataStepIndent).append("job_rc = &job_rc; \n\n");
            // populate the jobstat variable from the return code
            jobStatusMacro.append(dataStepIndent).append("if job_rc = 0 then \n");
            jobStatusMacro.append(dataStepIndent).append(indent).append("jobstat = \"").append(bundle.getString("CodeConditionOptionsUtil.JobStatus.Successful.txt")).append("\"; \n");
            // A return code of 0 gives success and 4 gives warning; anything above 4 gives error,
            // and codes 1 to 3 or below 0 leave jobstat blank.
            jobStatusMacro.append(dataStepIndent).append("else if job_rc = 4 then \n");
            jobStatusMacro.append(dataStepIndent).append(indent).append("jobstat = \"").append(bundle.getString("CodeConditionOptionsUtil.JobStatus.Warning.txt")).append("\"; \n");
            jobStatusMacro.append(dataStepIndent).append("else if job_rc > 4 then \n");
            jobStatusMacro.append(dataStepIndent).append(indent).append("jobstat = \"").append(bundle.getString("CodeConditionOptionsUtil.JobStatus.Error.txt")).append("\"; \n\n");
            // The start and end times are read as datetime literals, so the macro variables must
            // hold datetime text.
            jobStatusMacro.append(dataStepIndent).append("sttime = \"&etls_startTime\"dt; \n");
            jobStatusMacro.append(dataStepIndent).append("endtime = \"&etls_endTime\"dt; \n\n");
            jobStatusMacro.append(indent).append("run; \n\n");
            // As in the dataset macro, FORCE appends even when the columns differ, and the work
            // table is deleted afterwards.
            jobStatusMacro.append(indent).append("proc append base=&libref..&dataset data=work.etls_tempData force; \n");
            jobStatusMacro.append(indent).append("run; \n\n");
            jobStatusMacro.append(indent).append("proc datasets lib = work nolist; \n");
            jobStatusMacro.append(dataStepIndent).append("delete etls_tempData; \n");
            jobStatusMacro.append(indent).append("quit;\n\n");
            // end the macro definition and write the call to the etls_sendJobStatus macro
            jobStatusMacro.append("%mend etls_sendJobStatus; \n");
            jobStatusMacro.append("%etls_sendJobStatus \n") ;
            jobStatusMacro.append("   (").append(macroCall).append("); \n\n");


            return jobStatusMacro.toString();
            
        } else if (actionProperty.getDefaultValue().equals(ACTION_EVENT)) {

            // The event branch fills these from parameters by property role and then needs all of
            // them to locate the event listener.
            String serviceComponentName = "";
            String listenerTypeName = "";
            String eventServerCode = null;
            
            // Stays null if no parameter names a software component, which leads to the
            // no-event-broker exception.
            SoftwareComponent softwareComponent = null;
            // Each parameter is routed by its property role; roles not listed here are ignored.
            for (int i = 0 ; i < params.size() ; i++) {
                Property param = (Property)params.get(i);
                // The listener type name is later matched against property set roles to find the
                // connection.
                if (param.getPropertyRole().equals(LISTENER_TYPE)) {
                    listenerTypeName = param.getName();
                    continue;
                }
                
                // The software component is looked up by name in the default repository.
                if (param.getPropertyRole().equals(SOFTWARE_COMPONENT)) {
                                        
                    CMetadata defaultRepos = Workspace.getWorkspace().getDefaultRepository();
                    // The parameter's name is placed straight inside the search expression.
                    String selectString = "<XMLSELECT Search=\"SoftwareComponent[@Name= '" + param.getName() + "']\"/>"
                    + "<TEMPLATES>"
                    + "<SoftwareComponent Id=\"\" Name=\"\" Desc=\"\">"
                    + "<SoftwareTrees/>"
                    + "</SoftwareComponent>"
                    + "</TEMPLATES>";
                    
                    // The object store's go-to-server flag is saved, forced on for this one query
                    // and then restored.
                    MdObjectStore objStore = actionProperty.getObjectStore();
                    boolean isgotobackend = objStore.getIsGoToServerForMetadata();
                    objStore.setIsGotToServerForMetadata(true);
                    // Only the first component returned is used when several share the name.
                    List softwareComponents = MetadataUtil.getMetadataObjectsSubset(objStore, defaultRepos.getFQID(), "SoftwareComponent", 8588, selectString);
                    objStore.setIsGotToServerForMetadata(isgotobackend);
                    
                    // An empty result leaves the component null.
                    if (!softwareComponents.isEmpty()) {
                        softwareComponent = (SoftwareComponent) softwareComponents.get(0);
                    }
                    continue;
                }
                
                // The service component name is matched later against members of the software
                // trees.
                if (param.getPropertyRole().equals(SERVICE_COMPONENT)) {
                    serviceComponentName = param.getName();
                    continue;                    
                }
                // The event text is appended raw and becomes the first part of the %sendEvnt
                // argument list.
                if (param.getPropertyRole().equals(ACTION_EVENT)) {
                    macroCall.append(param.getDefaultValue());
                    continue;                    
                }
            }
           
            // Without a software component there is no broker to address, and the else branch
            // throws.
            if (softwareComponent != null) {
                List scTrees = softwareComponent.getSoftwareTrees();
                ServiceComponent serviceComponent = null;
                // The break leaves only the member loop, so a match in a later tree replaces one
                // found in an earlier tree.
                for (int i = 0 ; i < scTrees.size() ; i++) {
                    Tree tree = (Tree)scTrees.get(i);
                    List members = tree.getMembers();
                    // Each tree member is cast to DeployedComponent, and only ServiceComponent
                    // members are compared.
                    for (int j = 0 ; j < members.size() ; j++) {
                        DeployedComponent dc = (DeployedComponent)members.get(j);
                        
                        if (dc instanceof ServiceComponent) {
                            if (dc.getName().equals(serviceComponentName)) {
                                serviceComponent = (ServiceComponent)dc;
                                break;
                            }
                        }
                    }
                }
                // Reports both names when the service component cannot be found.
                if (serviceComponent == null)
                    throw new CodegenException(bundle.messageString("CodeConditionOptionsUtil.NoListener.msg.txt", serviceComponentName, listenerTypeName));
                
                // The host and port come from the connection that owns a property set whose role
                // equals the listener type.
                List initProcesses = serviceComponent.getInitProcesses();
                int port = 0;
                String hostname = null;
                // When several property sets match across processes, the last one wins.
                for (int j = 0 ; j < initProcesses.size() ; j++) {
                    Transformation transform = (Transformation)initProcesses.get(j);
                    List transformationSources = transform.getTransformationSources();
                    for (int k = 0 ; k < transformationSources.size() ; k++) {
                        
                        // Each transformation source is cast to PropertySet.
                        PropertySet ps = (PropertySet)transformationSources.get(k);
                                                
                        if (ps.getSetRole().equals(listenerTypeName)) {
                            // get the TCPIPConnection
                            TCPIPConnection connection = (TCPIPConnection)ps.getOwningObject();
                            
                            // The owning object of the matching property set is cast to
                            // TCPIPConnection.
                            hostname = connection.getHostName();
                            port = connection.getPort();
                        }
                    }
                    // Built from whatever host and port were found so far; it is remade after each
                    // init process.
                    eventServerCode = "%let eventserver = " + "http://" + hostname +  ":" + String.valueOf(port) + ";\n";
                }
                // A null host means that no matching connection was found, and the same listener
                // exception is raised.
                if (hostname == null)
                    throw new CodegenException(bundle.messageString("CodeConditionOptionsUtil.NoListener.msg.txt", serviceComponentName, listenerTypeName));

                // Each event call names etlprocess as sender and reads the server address from the
                // eventserver macro variable set just before it.
                macroCall.append(", \n").append("sentby = etlprocess, \n").append("eventserver = &eventserver");
                // A table adds props and vals, whose values are separated by "##".
                if (table != null)
                {
                    // For example, table ORDERS, typeInfo "Update" and repository "Main" give
                    // "vals=ORDERS##Update##Main##&chgdate.##".
                    macroCall.append(", \n").append("props=dataset lib repos chgdate ").append(", \n").append("vals=");
                    String dsName = "";
                    // Only physical tables supply a name; for other tables the first value is
                    // empty.
                    if (table instanceof PhysicalTable) {
                        dsName = ((PhysicalTable)table).getSASTableName();
                    }
                    
                    macroCall.append(dsName).append("##");
                    macroCall.append(typeInfo).append("##");
                    macroCall.append(repName).append("##");
                    macroCall.append("&chgdate.##");

                    // Sets chgdate to the current datetime at run time; it is placed before the
                    // call so that &chgdate. resolves.
                    chgDateStr = "data _null_; \n" +
                                            "   call symput('chgdate',trim(left(put(datetime(),datetime.))));" +  
                                            "\nrun;\n ";
                }
                else
                {
                    // Without a table, both arguments are sent empty.
                    macroCall.append(", props= ,\n  vals=");

                }
                // The pieces are joined in run order: the chgdate step if any, the eventserver
                // %let, then the %sendEvnt call.
                return chgDateStr + eventServerCode + "%sendEvnt(" + macroCall + "); \n";
            } else {
                // Raised when no software component was resolved from the parameters.
                throw new CodegenException(bundle.getString("CodeConditionOptionsUtil.NoEventBroker.msg.txt"));
            }
        } else if (actionProperty.getDefaultValue().equals(ABORT) || actionProperty.getDefaultValue().equals(ABORT_ALL_PROCESSES) ||
                   actionProperty.getDefaultValue().equals(ABORT_AFTER_LOOP)) { 
               
            // Return condition code for Abort
            String abortCode = CodegenRequest.makeAbortJobCode(macroCall.substring(macroCall.indexOf("=")+1));
            // The abort code receives the argument list after its first "="; for "returnCode =
            // %str(4)" that is " %str(4)", and with no "=" indexOf gives -1, so the whole list is
            // passed.
            return abortCode;           
        } else {
			// Any other action default value generates no code.
			return "";
		}
	}
	

	
	/**
	 * Saves the current syntaxcheck option into a local macro variable and turns it off; it must
	 * be emitted inside a macro and before genSyntaxCheck.
	 */
	public static StringBuffer genNoSyntaxCheck(String indent) {
		StringBuffer proxyCode = new StringBuffer();
		
		// %local confines the saved value to the enclosing macro, so each generated macro keeps
		// its own copy.
		proxyCode.append(indent).append("%local etls_syntaxcheck; \n");
		// getoption returns the option's current setting, such as SYNTAXCHECK or NOSYNTAXCHECK,
		// which can later be given back to an OPTIONS statement.
		proxyCode.append(indent).append("%let etls_syntaxcheck=%sysfunc(getoption(syntaxcheck)); \n");
		proxyCode.append(indent).append("/* ").append(bundle.getString("CodeConditionOptionsUtil.note.syntaxcheck.notrans")).append(" */ \n");
		// Disables syntax checking so that the generated steps still run after an earlier error.
		proxyCode.append(indent).append("options nosyntaxcheck;\n");
		
		return proxyCode;
	}
	
	/**
	 * Restores the option saved by genNoSyntaxCheck; emitted on its own, &etls_syntaxcheck would
	 * be unresolved.
	 */
	public static StringBuffer genSyntaxCheck(String indent) {
		StringBuffer proxyCode = new StringBuffer();
		
		proxyCode.append(indent).append("/* ").append(bundle.getString("CodeConditionOptionsUtil.note.resumesyntaxcheck.notrans")).append(" */ \n");
		// The trailing blank line separates the restore from the %mend that follows.
		proxyCode.append(indent).append("options &etls_syntaxcheck; \n\n");
		
		return proxyCode;
	}
}
