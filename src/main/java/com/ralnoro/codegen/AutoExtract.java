package com.ralnoro.codegen;

import com.ralnoro.metadata.AssociationList;
import com.ralnoro.metadata.ClassifierMap;
import com.ralnoro.metadata.Column;
import com.ralnoro.metadata.DataTable;
import com.ralnoro.metadata.FeatureMap;
import com.ralnoro.metadata.GroupByClause;
import com.ralnoro.metadata.MdException;
import com.ralnoro.metadata.OrderByClause;
import com.ralnoro.metadata.Select;
import com.ralnoro.metadata.TextStore;
import com.ralnoro.workspace.ExpressionParser;
import com.ralnoro.workspace.TableLoaderOptions;
import com.ralnoro.workspace.WAdminResource;
import com.ralnoro.workspace.Workspace;

import java.util.ArrayList;
import java.util.List;

/**  
 *
 * Utility to simplify the generation of Extract code to map source table columns 
 *   to Analysis Variables based on Metadata associations between source table columns and
 *   Analysis Variables
 */
public class AutoExtract
{
	/**
	 * Private constructor to prevent class from being instanciated.
	 */
	private AutoExtract() {}
	
	//Classifier: Extract
	//Indicate if DERIVED Analysis Variables should be processed
	/**
	 * 'true' if Analysis Variables that are DERIVED from source columns are to be mapped
	 */
	public static final boolean DERIVED = false;

	//Classifier: Extract
	//Output View (or table) for extracted data
	/**
	 * WORK.MAPPED is the default output table for Extract 
	 */
	public static final String VIEWNAME = "work.mapped";

	//Classifier: Extract
	//This is &SYSLAST to pick up previous code-generation macro variable value
	/**
	 * Table name to override the source table name, for example: &SYSLAST, work.sasdata 
	 */
	public static final String INPUT_TABLE = "&SYSLAST";

	//Classifier: Extract
	/**
	 * blank to add no override of the input table name 
	 */
	public static final String INPUT_TABLE_BLANK = "";

	//Classifier: Extract
	/**
	 * DSOPTIONS are a macro-variable reference used to access source table options like SYSOPT= 
	 */
	public static final String DSOPTIONS = "&SYSOPT";

	//Classifier: Extract
	/**
	 * DSOPTIONS_BLANK is an empty String of Source DS Options - null is not expected for this  
	 */
	public static final String DSOPTIONS_BLANK = "";

	//Classifier: Extract
	/**
	 * Source Table for columns; default is null 
	 */
	public static final DataTable SOURCE_TABLE = null;

	//Classifier: Extract
	/**
	 * Target Table for columns; default is null 
	 */
	public static final DataTable TARGET_TABLE = null;

	//Classifier: Extract
	//Normally a distinct copy of mapped data is not required
	/**
	 * 'true' to select only distinct rows of the mapped data
	 */
	public static final boolean DISTINCT = false;	
	
	//Classifier: Extract
	/**
	 * 'true' for lookup mapping: output is required when a target column has no feature map  
	 */
	public static final boolean LOOKUP = false;		
	
	//Classifier: Extract 
	//GEN_COMMENTS=false prevents the Macro section comment from being added to source code
	/**
	 * 'false' to not add the section comment and the mapping note 
	 */
	public static final boolean GEN_COMMENTS = true;

	//Classifier: Extract 
	/**
	 * 'true' to create a PROC SQL view, 'false' to create a table 
	 */
	public static final boolean CREATE_VIEW = true;

	//Classifier: Extract
	/**
	 * 'true' to map the loadtime column like any other column, 'false' to pass it through unchanged 
	 */
	public static final boolean IGNORE_LOADTIME = false;
	
	//Classifier: Extract
	//These columns are selected unchanged when they have no feature map
	/**
	 * This is a public list which by default is null and when set contains Columns that should be included but ignored 
	 */
	public static final List IGNORE_COLUMNS = null;

	//Classifier: Extract
	//Column List you want to use as the Target Table for columns that will be included
	//   in the order they are specified; default is null and target table is used instead
	/**
	 * This is a public list which by default is null and when set contains the Columns and order that should be included 
	 */
	public static final List TARGET_COLUMNS = null;

	//Classifier: Extract
	//Column List you want to use as additional columns that will be included
	//  these are appended at the end so these are excluded from the order specified List
	/**
	 * This is a public list which by default is null and when set contains Columns that should be included
	 */
	public static final List EXTRA_COLUMNS = null;
	
	//Classifier: Select
	//Additional where clause that should help with initial data processing (subsetting);default is null
	/**
	 * This is a public string which by default is null and when set contains additional where
	 * clause that should help with initial data processing (subsetting) 
	 */
	public static final String WHERE_CLAUSE = null;

	//If ExtractRequired true, output is generated even when no mapping is required
	/**
	 * This is a public value to force Extraction even when it is not required 
	 */
	public static final boolean EXTRACT_REQUIRED = false;
	
	/**
	 * Call AutoExtract columnMapping() method with defaults assumed to map and build a PROC step -
	 *   including the calling Classifier as the source table options and outputs WORK.MAPPED
	 * @return boolean   'true' if we generated code, 'false' if code generated not required
	 * @param ClassifierMapRequest  Classifier for which we want to generate code
	 * @exception MdException, CodegenException
	 * @see #VIEWNAME
	 * @see #DERIVED
	 * @see #INPUT_TABLE
	 * @see #SOURCE_TABLE
	 * @see #TARGET_TABLE
	 * @see #DSOPTIONS
	 * @see #IGNORE_COLUMNS
	 * @see #TARGET_COLUMNS
	 * @see #EXTRA_COLUMNS
	 * @see #WHERE_CLAUSE
	 * @see #CREATE_VIEW
	 */
	public static boolean columnMapping(ClassifierMap aClassifierMap, CodegenRequest aCodegenRequest) 
		throws MdException {
		return columnMapping(	aClassifierMap, aCodegenRequest,
			DERIVED, VIEWNAME, INPUT_TABLE, DSOPTIONS_BLANK, SOURCE_TABLE, TARGET_TABLE
			, CREATE_VIEW , IGNORE_LOADTIME
			, IGNORE_COLUMNS, TARGET_COLUMNS, EXTRA_COLUMNS
			, WHERE_CLAUSE, EXTRACT_REQUIRED, GEN_COMMENTS, DISTINCT );
	}
	
	/**
	 * Call AutoExtract columnMapping() method with defaults for specified in-table and
	 *   assumed to map and build a PROC step -
	 *   including the calling Classifier as the source table options and outputs WORK.MAPPED
	 * @return boolean   'true' if we generated code, 'false' if code generated not required
	 * @param ClassifierMapRequest  Classifier for which we want to generate code
	 * @param sourceName   in-table name - dataset name as string (default &SYSLAST)
	 * @param sourceOptions   in-table options (default &SYSOPT)
	 * @param includeDerived DERIVED Analysis Variables to be mapped (default DERIVED)
	 * @exception MdException, CodegenException
	 * @see #DERIVED
	 * @see #VIEWNAME
	 * @see #SOURCE_TABLE
	 * @see #TARGET_TABLE
	 * @see #IGNORE_COLUMNS
	 * @see #TARGET_COLUMNS
	 * @see #EXTRA_COLUMNS
	 * @see #WHERE_CLAUSE
	 * @see #CREATE_VIEW
	 */
	public static boolean columnMapping(ClassifierMap aClassifierMap, CodegenRequest aCodegenRequest, 
		String sourceName, String sourceOptions, boolean includeDerived)
		throws MdException {
		return columnMapping(	aClassifierMap, aCodegenRequest,
			includeDerived, VIEWNAME, sourceName, sourceOptions, SOURCE_TABLE, TARGET_TABLE
			, CREATE_VIEW , IGNORE_LOADTIME
			, IGNORE_COLUMNS, TARGET_COLUMNS, EXTRA_COLUMNS
			, WHERE_CLAUSE, EXTRACT_REQUIRED, GEN_COMMENTS, DISTINCT );
	}

	/**
	 * Call AutoExtract columnMapping() method with defaults for specified in-table and
	 *   assumed to map and build a PROC step -
	 *   including the calling Classifier as the source table options and outputs WORK.MAPPED
	 * @return boolean   'true' if we generated code, 'false' if code generated not required
	 * @param ClassifierMapRequest  Classifier for which we want to generate code
	 * @param outputName   out-table name default is WORK.MAPPED
	 * @param where        optional where clause text;default is null
	 * @param forceOutput  forces the generation of the output table even if input and
	 *                     output columns are the same
	 * @exception MdException, CodegenException
	 * @see #SOURCE_TABLE
	 * @see #TARGET_TABLE
	 * @see #IGNORE_COLUMNS
	 * @see #TARGET_COLUMNS
	 * @see #EXTRA_COLUMNS
	 * @see #WHERE_CLAUSE
	 * @see #CREATE_VIEW
	 */
	public static boolean columnMapping(ClassifierMap aClassifierMap, CodegenRequest aCodegenRequest,
		String outputName, boolean includeDerived, String where, boolean forceOutput)
		throws MdException {
		return columnMapping(	aClassifierMap, aCodegenRequest,
			includeDerived, outputName, INPUT_TABLE, DSOPTIONS_BLANK, SOURCE_TABLE, TARGET_TABLE
			, CREATE_VIEW , IGNORE_LOADTIME
			, IGNORE_COLUMNS, TARGET_COLUMNS, EXTRA_COLUMNS
			, where, forceOutput );
	}

	/**
	 * Call AutoExtract columnMapping() method with options for specified in-table,
	 *   output name and Data Set Options, output View=T/F, and
	 *   assumed to map and build a PROC step -
	 *   including the calling Classifier as the source table options and outputs WORK.MAPPED
	 * @return boolean   'true' if we generated code, 'false' if code generated not required
	 * @param ClassifierMapRequest  Classifier for which we want to generate code
	 * @param outputName   out-table name default is WORK.MAPPED
	 * @param includeDerived  DERIVED Analysis Variables to be mapped (default DERIVED)
	 * @param where        optional where clause text;default is null
	 * @param forceOutput  forces the generation of the output table even if input and
	 *                     output columns are the same
	 * @param useView      use PROC SQL Create View and suppress Create table
	 *                     true is to create a View using PROC SQL
	 *                     false is to create a table
	 * @param genComments generate comments (doesn't suppress informative comments) 
	 * @exception MdException, CodegenException
	 * @see #VIEWNAME
	 * @see #INPUT_TABLE
	 * @see #DSOPTIONS
	 * @see #SOURCE_TABLE
	 * @see #TARGET_TABLE
	 * @see #IGNORE_COLUMNS
	 * @see #TARGET_COLUMNS
	 * @see #EXTRA_COLUMNS
	 * @see #WHERE_CLAUSE
	 * @see #CREATE_VIEW
	 */
	public static boolean columnMapping(ClassifierMap aClassifierMap, CodegenRequest aCodegenRequest,
		String outputName, boolean includeDerived, String where, boolean forceOutput, boolean useView,
		boolean genComments)
		throws MdException {
		return columnMapping(	aClassifierMap, aCodegenRequest,
			includeDerived, outputName, INPUT_TABLE, DSOPTIONS_BLANK, SOURCE_TABLE, TARGET_TABLE
			, useView, IGNORE_LOADTIME
			, IGNORE_COLUMNS, TARGET_COLUMNS, EXTRA_COLUMNS
			, where, forceOutput, genComments, DISTINCT );
	}	

	/**
	 * Call AutoExtract columnMapping() method with options for specified in-table,
	 *   output name and Data Set Options, output View=T/F, and
	 *   assumed to map and build a PROC step -
	 *   including the calling Classifier as the source table options and outputs WORK.MAPPED
	 * @return boolean   'true' if we generated code, 'false' if code generated not required
	 * @param ClassifierMapRequest  Classifier for which we want to generate code
	 * @param outputName   out-table name default is WORK.MAPPED
	 * @param includeDerived  DERIVED Analysis Variables to be mapped (default DERIVED)
	 * @param where        optional where clause text;default is null
	 * @param forceOutput  forces the generation of the output table even if input and
	 *                     output columns are the same
	 * @param useView      use PROC SQL Create View and suppress Create table
	 *                     T is to create a View using PROC SQL
	 *                     false is to create a table
	 * @param deDupeTable  select only distinct rows
	 * @param genComments  generate comments (doesn't suppress informative comments)
	 * @exception MdException, CodegenException
	 * @see #VIEWNAME
	 * @see #INPUT_TABLE
	 * @see #DSOPTIONS
	 * @see #SOURCE_TABLE
	 * @see #TARGET_TABLE
	 * @see #IGNORE_COLUMNS
	 * @see #TARGET_COLUMNS
	 * @see #EXTRA_COLUMNS
	 * @see #WHERE_CLAUSE
	 * @see #CREATE_VIEW
	 */
	public static boolean columnMapping(ClassifierMap aClassifierMap, CodegenRequest aCodegenRequest,
		String outputName, boolean includeDerived, String where, boolean forceOutput, boolean useView,
		boolean genComments, boolean deDupeTable) 
		throws MdException {
		return columnMapping(	aClassifierMap, aCodegenRequest, 
			includeDerived, outputName, INPUT_TABLE, DSOPTIONS_BLANK, SOURCE_TABLE, TARGET_TABLE
			, useView, IGNORE_LOADTIME
			, IGNORE_COLUMNS, TARGET_COLUMNS, EXTRA_COLUMNS
			, where, forceOutput, genComments, deDupeTable );
	}

	/**
	 * Call AutoExtract columnMapping() method with options for specified in-table,
	 *   output name and Data Set Options, output View=T/F, and
	 *   assumed to map and build a PROC step -
	 *   including the calling Classifier as the source table options and outputs WORK.MAPPED
	 * @return boolean   'true' if we generated code, 'false' if code generated not required
	 * @param ClassifierMapRequest  Classifier for which we want to generate code
	 * @param outputName   out-table name default is WORK.MAPPED
	 * @param includeDerived  DERIVED Analysis Variables to be mapped (default DERIVED)
	 * @param where        optional where clause text;default is null
	 * @param forceOutput  forces the generation of the output table even if input and
	 *                     output columns are the same
	 * @param useView      use PROC SQL Create View and suppress Create table
	 *                     T is to create a View using PROC SQL
	 *                     false is to create a table
	 * @param deDupeTable  select only distinct rows
	 * @param genComments  generate comments (doesn't suppress informative comments)
	 * @param isLookup     lookup mapping
	 * @param useLabels    add labels from the column descriptions
	 * @exception MdException, CodegenException
	 * @see #VIEWNAME
	 * @see #INPUT_TABLE
	 * @see #DSOPTIONS
	 * @see #SOURCE_TABLE
	 * @see #TARGET_TABLE
	 * @see #IGNORE_COLUMNS
	 * @see #TARGET_COLUMNS
	 * @see #EXTRA_COLUMNS
	 * @see #WHERE_CLAUSE
	 * @see #CREATE_VIEW
	 */
	public static boolean columnMapping(ClassifierMap aClassifierMap, CodegenRequest aCodegenRequest,
		String outputName, boolean includeDerived, String where, boolean forceOutput, boolean useView,
		boolean genComments, boolean deDupeTable, boolean isLookup, boolean useLabels) 
		throws MdException {
		return columnMapping(	aClassifierMap, aCodegenRequest, 
			includeDerived, outputName, INPUT_TABLE, DSOPTIONS_BLANK, SOURCE_TABLE, TARGET_TABLE
			, useView, IGNORE_LOADTIME
			, IGNORE_COLUMNS, TARGET_COLUMNS, EXTRA_COLUMNS
			, where, forceOutput, genComments, deDupeTable, isLookup, useLabels );
	}

	/**
	 * Call AutoExtract columnMapping() method with defaults and the specified
	 *   source table options; outputs WORK.MAPPED
	 * @return boolean   'true' if we generated code, 'false' if code generated not required
	 * @param ClassifierMapRequest  Classifier for which we want to generate code
	 * @param sourceOptions  in-table options
	 * @exception MdException, CodegenException
	 * @see #VIEWNAME
	 * @see #INPUT_TABLE
	 */
	public static boolean columnMapping(ClassifierMap aClassifierMap, CodegenRequest aCodegenRequest,
		String sourceOptions)
		throws MdException {
		return columnMapping(	aClassifierMap, aCodegenRequest,
			DERIVED, VIEWNAME, INPUT_TABLE, sourceOptions, SOURCE_TABLE, TARGET_TABLE
			, CREATE_VIEW , IGNORE_LOADTIME
			, IGNORE_COLUMNS, TARGET_COLUMNS, EXTRA_COLUMNS
			, WHERE_CLAUSE, EXTRACT_REQUIRED );
	}

	/**
	 * Call AutoExtract columnMapping() method with defaults, the specified
	 *   output name and source table options
	 * @return boolean   'true' if we generated code, 'false' if code generated not required
	 * @param outputName   out-table name
	 * @param ClassifierMapRequest  Classifier for which we want to generate code
	 * @param sourceOptions  in-table options
	 * @exception MdException, CodegenException
	 * @see #INPUT_TABLE
	 */
	public static boolean columnMapping(String outputName, ClassifierMap aClassifierMap,
		CodegenRequest aCodegenRequest, String sourceOptions)
		throws MdException {
		return columnMapping(	aClassifierMap, aCodegenRequest,
			DERIVED, outputName, INPUT_TABLE, sourceOptions, SOURCE_TABLE, TARGET_TABLE
			, CREATE_VIEW , IGNORE_LOADTIME
			, IGNORE_COLUMNS, TARGET_COLUMNS, EXTRA_COLUMNS
			, WHERE_CLAUSE, EXTRACT_REQUIRED );
	}

	/**
	 * Call AutoExtract columnMapping() method with defaults, the specified
	 *   output name, in-table name and source table options
	 * @return boolean   'true' if we generated code, 'false' if code generated not required
	 * @param outputName   out-table name
	 * @param ClassifierMapRequest  Classifier for which we want to generate code
	 * @param sourceName   in-table name
	 * @param sourceOptions  in-table options
	 * @exception MdException, CodegenException
	 */
	public static boolean columnMapping(String outputName, ClassifierMap aClassifierMap,
		CodegenRequest aCodegenRequest, String sourceName, String sourceOptions)
		throws MdException {
		return columnMapping(	aClassifierMap, aCodegenRequest,
			DERIVED, outputName, sourceName, sourceOptions, SOURCE_TABLE, TARGET_TABLE
			, CREATE_VIEW , IGNORE_LOADTIME
			, IGNORE_COLUMNS, TARGET_COLUMNS, EXTRA_COLUMNS
			, WHERE_CLAUSE, EXTRACT_REQUIRED );
	}

	/**
	 * Call AutoExtract columnMapping() method with defaults, the specified
	 *   output name, in-table name, source table options and output View=T/F
	 * @return boolean   'true' if we generated code, 'false' if code generated not required
	 * @param outputName   out-table name
	 * @param ClassifierMapRequest  Classifier for which we want to generate code
	 * @param sourceName   in-table name
	 * @param sourceOptions  in-table options
	 * @param createMapView  "true" creates a View, "false" creates a table
	 * @exception MdException, CodegenException
	 */
	public static boolean columnMapping(String outputName, ClassifierMap aClassifierMap,
		CodegenRequest aCodegenRequest, String sourceName, String sourceOptions, boolean createMapView)
		throws MdException {
		return columnMapping(	aClassifierMap, aCodegenRequest,
			DERIVED, outputName, sourceName, sourceOptions, SOURCE_TABLE, TARGET_TABLE
			, createMapView , IGNORE_LOADTIME
			, IGNORE_COLUMNS, TARGET_COLUMNS, EXTRA_COLUMNS
			, WHERE_CLAUSE, EXTRACT_REQUIRED );
	}

	/**
	 * Call AutoExtract columnMapping() method with defaults, the specified
	 *   in-table name and source table options; outputs WORK.MAPPED
	 * @return boolean   'true' if we generated code, 'false' if code generated not required
	 * @param ClassifierMapRequest  Classifier for which we want to generate code
	 * @param sourceName   in-table name
	 * @param sourceOptions  in-table options
	 * @exception MdException, CodegenException
	 * @see #VIEWNAME
	 */
	public static boolean columnMapping(ClassifierMap aClassifierMap, CodegenRequest aCodegenRequest,
		String sourceName, String sourceOptions)
		throws MdException {
		return columnMapping(	aClassifierMap, aCodegenRequest,
			DERIVED, VIEWNAME, sourceName, sourceOptions, SOURCE_TABLE, TARGET_TABLE
			, CREATE_VIEW , IGNORE_LOADTIME
			, IGNORE_COLUMNS, TARGET_COLUMNS, EXTRA_COLUMNS
			, WHERE_CLAUSE, EXTRACT_REQUIRED );
	}

	/**
	 * Call AutoExtract columnMapping() method with defaults, the specified
	 *   source table options, output name, target columns and extra columns
	 * @return boolean   'true' if we generated code, 'false' if code generated not required
	 * @param ClassifierMapRequest  Classifier for which we want to generate code
	 * @param sourceOptions  in-table options
	 * @param outputName   out-table name
	 * @param targetColumns  Columns and order that should be included
	 * @param extraColumns   Columns appended at the end
	 * @exception MdException, CodegenException
	 * @see #INPUT_TABLE
	 */
	public static boolean columnMapping(ClassifierMap aClassifierMap, CodegenRequest aCodegenRequest,
		String sourceOptions, String outputName, List targetColumns, List extraColumns)
		throws MdException {
		return columnMapping(	aClassifierMap, aCodegenRequest,
			DERIVED, outputName, INPUT_TABLE, sourceOptions, SOURCE_TABLE, TARGET_TABLE
			, CREATE_VIEW , IGNORE_LOADTIME
			, IGNORE_COLUMNS, targetColumns, extraColumns
			, WHERE_CLAUSE, EXTRACT_REQUIRED );
	}

	/**
	 * Call AutoExtract columnMapping() method with defaults, the specified
	 *   in-table name, source table options and ignored columns; outputs WORK.MAPPED
	 * @return boolean   'true' if we generated code, 'false' if code generated not required
	 * @param ClassifierMapRequest  Classifier for which we want to generate code
	 * @param sourceName   in-table name
	 * @param sourceOptions  in-table options
	 * @param ignoreColumns  list of columns that are included but are not mapped
	 * @exception MdException, CodegenException
	 * @see #VIEWNAME
	 */
	public static boolean columnMapping(ClassifierMap aClassifierMap, CodegenRequest aCodegenRequest,
		String sourceName, String sourceOptions, List ignoreColumns)
		throws MdException {
		return columnMapping(	aClassifierMap, aCodegenRequest,
			DERIVED, VIEWNAME, sourceName, sourceOptions, SOURCE_TABLE, TARGET_TABLE
			, CREATE_VIEW , IGNORE_LOADTIME
			, ignoreColumns, TARGET_COLUMNS, EXTRA_COLUMNS
			, WHERE_CLAUSE, EXTRACT_REQUIRED );
	}

	/**
	 * Call AutoExtract columnMapping() method with defaults, the specified
	 *   in-table name, source table options and ignored columns; outputs WORK.MAPPED
	 * @return boolean   'true' if we generated code, 'false' if code generated not required
	 * @param ClassifierMapRequest  Classifier for which we want to generate code
	 * @param includeDerived  DERIVED Analysis Variables to be mapped (default DERIVED)
	 * @param sourceName   in-table name
	 * @param sourceOptions  in-table options
	 * @param ignoreColumns  list of columns that are included but are not mapped
	 * @exception MdException, CodegenException
	 * @see #VIEWNAME
	 */
	public static boolean columnMapping(ClassifierMap aClassifierMap, CodegenRequest aCodegenRequest,
		boolean includeDerived, String sourceName, String sourceOptions, List ignoreColumns)
		throws MdException {
		return columnMapping(	aClassifierMap, aCodegenRequest,
			includeDerived, VIEWNAME, sourceName, sourceOptions, SOURCE_TABLE, TARGET_TABLE
			, CREATE_VIEW , IGNORE_LOADTIME
			, ignoreColumns, TARGET_COLUMNS, EXTRA_COLUMNS
			, WHERE_CLAUSE, EXTRACT_REQUIRED );
	}

	/**
	 * Call AutoExtract columnMapping() method with options for specified in-table,
	 *   output name and Data Set Options, output View=T/F, and
	 *   assumed to map and build a PROC step -
	 *   including the calling Classifier as the source table options and outputs WORK.MAPPED
	 * @return boolean   'true' if we generated code, 'false' if code generated not required
	 * @param ClassifierMapRequest  Classifier for which we want to generate code
	 * @param outputName   out-table name default is WORK.MAPPED
	 * @param sourceTable  Table with specified Source columns
	 * @exception MdException, CodegenException
	 * @see #VIEWNAME
	 * @see #INPUT_TABLE
	 * @see #DSOPTIONS
	 * @see #SOURCE_TABLE
	 * @see #TARGET_TABLE
	 * @see #IGNORE_COLUMNS
	 * @see #TARGET_COLUMNS
	 * @see #EXTRA_COLUMNS
	 * @see #WHERE_CLAUSE
	 * @see #CREATE_VIEW
	 */
	public static boolean columnMapping(ClassifierMap aClassifierMap, CodegenRequest aCodegenRequest,
		String outputName, DataTable sourceTable) 
		throws MdException {
		return columnMapping(	aClassifierMap, aCodegenRequest, 
			DERIVED, outputName, "", "", sourceTable, TARGET_TABLE
			, CREATE_VIEW , IGNORE_LOADTIME
			, IGNORE_COLUMNS, TARGET_COLUMNS, EXTRA_COLUMNS
			, WHERE_CLAUSE, EXTRACT_REQUIRED, GEN_COMMENTS, DISTINCT );
	}
	
	/**
	 * Call AutoExtract columnMapping() method with options for specified in-table,
	 *   output name and Data Set Options, output View=T/F, and
	 *   assumed to map and build a PROC step -
	 *   including the calling Classifier as the source table options and outputs WORK.MAPPED
	 * @return boolean   'true' if we generated code, 'false' if code generated not required
	 * @param ClassifierMapRequest  Classifier for which we want to generate code
	 * @param outputName   out-table name default is WORK.MAPPED
	 * @param targetTable  Table with specified Target columns
	 * @exception MdException, CodegenException
	 * @see #DERIVED
	 * @see #VIEWNAME
	 * @see #INPUT_TABLE
	 * @see #DSOPTIONS
	 * @see #SOURCE_TABLE
	 * @see #TARGET_TABLE
	 * @see #IGNORE_COLUMNS
	 * @see #TARGET_COLUMNS
	 * @see #EXTRA_COLUMNS
	 * @see #WHERE_CLAUSE
	 * @see #CREATE_VIEW
	 */
	public static boolean columnMapping(ClassifierMap aClassifierMap, CodegenRequest aCodegenRequest,
		DataTable targetTable, String outputName) 
		throws MdException {
		return columnMapping(	aClassifierMap, aCodegenRequest,
			DERIVED, outputName, "", "", SOURCE_TABLE, targetTable
			, CREATE_VIEW , IGNORE_LOADTIME
			, IGNORE_COLUMNS, TARGET_COLUMNS, EXTRA_COLUMNS
			, WHERE_CLAUSE, EXTRACT_REQUIRED, GEN_COMMENTS, DISTINCT );
	}	

	/**
	 * Call AutoExtract columnMapping() method with defaults for specified in-table and
	 *   assumed to map and build a PROC step -
	 *   including the calling Classifier as the source table options and outputs WORK.MAPPED
	 * @return boolean   'true' if we generated code, 'false' if code generated not required
	 * @param ClassifierMapRequest  Classifier for which we want to generate code
	 * @param includeDerived  DERIVED Analysis Variables to be mapped (default DERIVED)
	 * @param outputName   out-table name default is WORK.MAPPED
	 * @param targetTable  Table with specified Target columns
	 * @exception MdException, CodegenException
	 * @see #VIEWNAME
	 * @see #INPUT_TABLE
	 * @see #DSOPTIONS
	 * @see #SOURCE_TABLE
	 * @see #TARGET_TABLE
	 * @see #IGNORE_COLUMNS
	 * @see #TARGET_COLUMNS
	 * @see #EXTRA_COLUMNS
	 * @see #WHERE_CLAUSE
	 * @see #CREATE_VIEW
	 */
	public static boolean columnMapping(ClassifierMap aClassifierMap, CodegenRequest aCodegenRequest,
		boolean includeDerived, DataTable targetTable, String outputName)
		throws MdException {
		return columnMapping(	aClassifierMap, aCodegenRequest,
			includeDerived, outputName, "", "", SOURCE_TABLE, targetTable
			, CREATE_VIEW , IGNORE_LOADTIME
			, IGNORE_COLUMNS, TARGET_COLUMNS, EXTRA_COLUMNS
			, WHERE_CLAUSE, EXTRACT_REQUIRED, GEN_COMMENTS, DISTINCT );
	}

	/**
	 * Call AutoExtract columnMapping() method with options for specified in-table,
	 *   output name and Data Set Options, output View=T/F, and
	 *   assumed to map and build a PROC step.
	 * @return boolean   'true' if we generated code, 'false' if code generated not required
	 * @param ClassifierMapRequest  Classifier for which we want to generate code
	 * @param includeDerived  DERIVED Analysis Variables to be mapped (default DERIVED)
	 * @param outputName   out-table name default is WORK.MAPPED
	 * @param targetTable  Table with specified Target columns
	 * @param ignoreLoadTime ignore loadTime column (e.g. true to ignore, normally false)
	 * @exception MdException, CodegenException
	 * @see #VIEWNAME
	 * @see #INPUT_TABLE
	 * @see #DSOPTIONS
	 * @see #SOURCE_TABLE
	 * @see #TARGET_TABLE
	 * @see #IGNORE_COLUMNS
	 * @see #TARGET_COLUMNS
	 * @see #EXTRA_COLUMNS
	 * @see #WHERE_CLAUSE
	 * @see #CREATE_VIEW
	 */
	public static boolean columnMapping(ClassifierMap aClassifierMap, CodegenRequest aCodegenRequest,
		boolean includeDerived, DataTable targetTable, String outputName,
		boolean ignoreLoadTime)
		throws MdException {
		return columnMapping(	aClassifierMap, aCodegenRequest,
			includeDerived, outputName, "", "", SOURCE_TABLE, targetTable
			, CREATE_VIEW , ignoreLoadTime
			, IGNORE_COLUMNS, TARGET_COLUMNS, EXTRA_COLUMNS
			, WHERE_CLAUSE, EXTRACT_REQUIRED, GEN_COMMENTS, DISTINCT );
	}

	/**
	 * Call AutoExtract columnMapping() method with options for specified in-table,
	 *   output name and Data Set Options, output View=T/F, and
	 *   assumed to map and build a PROC step -
	 *   including the calling Classifier as the source table options and outputs WORK.MAPPED
	 * @return boolean   'true' if we generated code, 'false' if code generated not required
	 * @param ClassifierMapRequest  Classifier for which we want to generate code
	 * @param outputName   out-table name (default is WORK.MAPPED)
	 * @param sourceName   in-table name  (default is calling table)
	 * @param sourceOptions  calling table options
	 * @param sourceTable  calling table (default is null)
	 * @param targetTable  Table with specified Target columns (default is null)
	 * @exception MdException, CodegenException
	 * @see #DERIVED
	 * @see #VIEWNAME
	 * @see #DSOPTIONS
	 * @see #INPUT_TABLE
	 * @see #TARGET_TABLE
	 * @see #IGNORE_COLUMNS
	 * @see #TARGET_COLUMNS
	 * @see #EXTRA_COLUMNS
	 * @see #WHERE_CLAUSE
	 * @see #CREATE_VIEW
	 */
	public static boolean columnMapping(ClassifierMap aClassifierMap, CodegenRequest aCodegenRequest,
		boolean includeDerived, String outputName, String sourceName, 
		String sourceOptions, DataTable sourceTable, DataTable targetTable)
		throws MdException {
		return columnMapping(	aClassifierMap, aCodegenRequest,
			includeDerived, outputName, sourceName, sourceOptions, sourceTable, targetTable
			, CREATE_VIEW , IGNORE_LOADTIME
			, IGNORE_COLUMNS, TARGET_COLUMNS, EXTRA_COLUMNS
			, WHERE_CLAUSE, EXTRACT_REQUIRED, GEN_COMMENTS, DISTINCT );
	}
	
	/**
	 * Call AutoExtract columnMapping() method with options for specified in-table,
	 *   output name and Data Set Options, output View=T/F, and
	 *   assumed to map and build a PROC step -
	 *   including the calling Classifier as the source table options and outputs WORK.MAPPED
	 * @return boolean   'true' if we generated code, 'false' if code generated not required
	 * @param ClassifierMapRequest  Classifier for which we want to generate code
	 * @param outputName   out-table name (default is WORK.MAPPED)
	 * @param sourceName   in-table name  (default is calling table
	 * @param sourceOptions  calling table options
	 * @param sourceTable  calling table (default is null)
	 * @param targetTable  Table with specified Target columns (default is null)
	 * @param createMapView  "true" creates a View, "false" creates a table
	 * @exception MdException, CodegenException
	 * @see #VIEWNAME
	 * @see #DSOPTIONS
	 * @see #INPUT_TABLE
	 * @see #TARGET_TABLE
	 * @see #IGNORE_COLUMNS
	 * @see #TARGET_COLUMNS
	 * @see #EXTRA_COLUMNS
	 * @see #WHERE_CLAUSE
	 * @see #CREATE_VIEW
	 */
	public static boolean columnMapping(ClassifierMap aClassifierMap, CodegenRequest aCodegenRequest,
		boolean includeDerived, String outputName, String sourceName, 
		String sourceOptions, DataTable sourceTable, DataTable targetTable, boolean createMapView)
		throws MdException {
		return columnMapping(	aClassifierMap, aCodegenRequest,
			includeDerived, outputName, sourceName, sourceOptions, sourceTable, targetTable
			, createMapView , IGNORE_LOADTIME
			, IGNORE_COLUMNS, TARGET_COLUMNS, EXTRA_COLUMNS
			, WHERE_CLAUSE, EXTRACT_REQUIRED, GEN_COMMENTS, DISTINCT );
	}
	
	/**
	 * Call AutoExtract columnMapping() method with options for specified in-table,
	 *   output name and Data Set Options, output View=T/F, and
	 *   assumed to map and build a PROC step -
	 *   including the calling Classifier as the source table options and outputs WORK.MAPPED
	 * @return boolean   'true' if we generated code, 'false' if code generated not required
	 * @param ClassifierMapRequest  Classifier for which we want to generate code
	 * @param outputName   out-table name (default is WORK.MAPPED)
	 * @param sourceName   in-table name  (default is calling table
	 * @param sourceOptions  calling table options
	 * @param sourceTable  calling table (default is null)
	 * @param targetTable  Table with specified Target columns (default is null)
	 * @param createMapView  "true" creates a View, "false" creates a table
	 * @param ignoreLoadTime  "true" maps the LOADTIME column like any other column
	 * @exception MdException, CodegenException
	 * @see #VIEWNAME
	 * @see #DSOPTIONS
	 * @see #INPUT_TABLE
	 * @see #TARGET_TABLE
	 * @see #IGNORE_COLUMNS
	 * @see #TARGET_COLUMNS
	 * @see #EXTRA_COLUMNS
	 * @see #WHERE_CLAUSE
	 * @see #CREATE_VIEW
	 */
	public static boolean columnMapping(ClassifierMap aClassifierMap, CodegenRequest aCodegenRequest,
		boolean includeDerived, String outputName, String sourceName, 
		String sourceOptions, DataTable sourceTable, DataTable targetTable, boolean createMapView,
		boolean ignoreLoadTime) 
		throws MdException {
		return columnMapping(	aClassifierMap, aCodegenRequest,
			includeDerived, outputName, sourceName, sourceOptions, sourceTable, targetTable
			, createMapView , ignoreLoadTime
			, IGNORE_COLUMNS, TARGET_COLUMNS, EXTRA_COLUMNS
			, WHERE_CLAUSE, EXTRACT_REQUIRED, GEN_COMMENTS, DISTINCT );
	}

	/**
	 * Call AutoExtract columnMapping() method with options for specified in-table,
	 *   output name and Data Set Options, output View=T/F, and
	 *   assumed to map and build a PROC step -
	 *   including the calling Classifier as the source table options and outputs WORK.MAPPED
	 * @return boolean   'true' if we generated code, 'false' if code generated not required
	 * @param ClassifierMapRequest  Classifier for which we want to generate code
	 * @param outputName   out-table name (default is WORK.MAPPED)
	 * @param sourceName   in-table name  (default is calling table
	 * @param sourceOptions  calling table options
	 * @param sourceTable  calling table (default is null)
	 * @param targetTable  Table with specified Target columns (default is null)
	 * @param createMapView  "true" creates a View, "false" creates a table
	 * @param ignoreLoadTime  "true" maps the LOADTIME column like any other column
	 * @param ignoreColumns  List of columns that need to be added but assume
	 *                       no Feature Map defined to map the column
	 * @exception MdException, CodegenException
	 * @see #VIEWNAME
	 * @see #DSOPTIONS
	 * @see #INPUT_TABLE
	 * @see #TARGET_TABLE
	 * @see #TARGET_COLUMNS
	 * @see #EXTRA_COLUMNS
	 * @see #WHERE_CLAUSE
	 * @see #CREATE_VIEW
	 */
	public static boolean columnMapping(ClassifierMap aClassifierMap, CodegenRequest aCodegenRequest,
		boolean includeDerived, String outputName, String sourceName, 
		String sourceOptions, DataTable sourceTable, DataTable targetTable, boolean createMapView,
		boolean ignoreLoadTime, List ignoreColumns) 
		throws MdException {
		return columnMapping(	aClassifierMap, aCodegenRequest,
			includeDerived, outputName, sourceName, sourceOptions, sourceTable, targetTable
			, createMapView, ignoreLoadTime
			, ignoreColumns, TARGET_COLUMNS, EXTRA_COLUMNS
			, WHERE_CLAUSE, EXTRACT_REQUIRED, GEN_COMMENTS, DISTINCT );
	}

	/**
	 * Call AutoExtract columnMapping() method with options for specified in-table,
	 *   output name and Data Set Options, output View=T/F, and
	 *   assumed to map and build a PROC step -
	 *   including the calling Classifier as the source table options and outputs WORK.MAPPED
	 * @return boolean   'true' if we generated code, 'false' if code generated not required
	 * @param ClassifierMapRequest  Classifier for which we want to generate code
	 * @param outputName   out-table name default is WORK.MAPPED
	 * @param where        optional where clause text;default is null
	 * @param sourceName   in-table name
	 * @param includeDerived  DERIVED Analysis Variables to be mapped (default DERIVED)
	 * @param sourceOptions  calling table options e.g. &SYSOPT; default is null
	 * @param sourceTable  calling table (default is null)
	 * @param targetTable  Table with specified Target columns (default is null)
	 * @param ignoreLoadTime  "true" maps the LOADTIME column like any other column
	 * @param ignoreColumns    list of columns that are included but are not mapped
	 * @param forceOutput      flag to force output even if there are no columns to be mapped
	 * @exception MdException, CodegenException
	 * @see #VIEWNAME
	 * @see #DSOPTIONS
	 * @see #INPUT_TABLE
	 * @see #TARGET_TABLE
	 * @see #TARGET_COLUMNS
	 * @see #EXTRA_COLUMNS
	 * @see #WHERE_CLAUSE
	 * @see #CREATE_VIEW
	 */
	public static boolean columnMapping(ClassifierMap aClassifierMap, CodegenRequest aCodegenRequest,
		boolean includeDerived, String outputName, String sourceName, 
		String sourceOptions, DataTable sourceTable, DataTable targetTable, boolean createMapView,
		boolean ignoreLoadTime, List ignoreColumns, 
		List targetColumns, List extraColumns, String where, boolean forceOutput)
		throws MdException {
		return columnMapping(	aClassifierMap, aCodegenRequest, includeDerived, outputName, sourceName, sourceOptions,
			sourceTable, targetTable, createMapView, ignoreLoadTime,
			ignoreColumns, targetColumns, extraColumns, 
			where, forceOutput, GEN_COMMENTS, DISTINCT );
	}	

	/**
	 * Call AutoExtract columnMapping() method with options for specified in-table,
	 *   output name and Data Set Options, output View=T/F, and
	 *   assumed to map and build a PROC step -
	 *   including the calling Classifier as the source table options and outputs WORK.MAPPED
	 * @return boolean   'true' if we generated code, 'false' if code generated not required
	 * @param ClassifierMapRequest  Classifier for which we want to generate code
	 * @param outputName   out-table name default is WORK.MAPPED
	 * @param where        optional where clause text;default is null
	 * @param sourceName   in-table name
	 * @param includeDerived  DERIVED Analysis Variables to be mapped (default DERIVED)
	 * @param sourceOptions  calling table options e.g. &SYSOPT; default is null
	 * @param sourceTable  calling table (default is null)
	 * @param targetTable  Table with specified Target columns (default is null)
	 * @param ignoreLoadTime  "true" maps the LOADTIME column like any other column
	 * @param ignoreColumns    list of columns that are included but are not mapped
	 * @param forceOutput      flag to force output even if there are no columns to be mapped
	 * @param genComments  Generate comments (doesn't suppress informative comments)
	 * @param deDupeTable  select only distinct rows
	 * @exception MdException, CodegenException
	 * @see #VIEWNAME
	 * @see #DSOPTIONS
	 * @see #INPUT_TABLE
	 * @see #TARGET_TABLE
	 * @see #TARGET_COLUMNS
	 * @see #EXTRA_COLUMNS
	 * @see #WHERE_CLAUSE
	 * @see #CREATE_VIEW
	 */
	public static boolean columnMapping(ClassifierMap aClassifierMap, CodegenRequest aCodegenRequest,
		boolean includeDerived, String outputName, String sourceName, 
		String sourceOptions, DataTable sourceTable, DataTable targetTable, boolean createMapView,
		boolean ignoreLoadTime, List ignoreColumns, 
		List targetColumns, List extraColumns, String where, boolean forceOutput,
		boolean genComments, boolean deDupeTable) 
		throws MdException {
		return columnMapping(	aClassifierMap, aCodegenRequest, includeDerived, outputName, sourceName, sourceOptions,
			sourceTable, targetTable, createMapView, ignoreLoadTime,
			ignoreColumns, targetColumns, extraColumns, 
			where, forceOutput, genComments, deDupeTable, LOOKUP );
	}	

	/**
	 * Call AutoExtract columnMapping() method with options for specified in-table,
	 *   output name and Data Set Options, output View=T/F, and
	 *   assumed to map and build a PROC step -
	 *   including the calling Classifier as the source table options and outputs WORK.MAPPED
	 * @return boolean   'true' if we generated code, 'false' if code generated not required
	 * @param ClassifierMapRequest  Classifier for which we want to generate code
	 * @param outputName   out-table name default is WORK.MAPPED
	 * @param where        optional where clause text;default is null
	 * @param sourceName   in-table name
	 * @param includeDerived  DERIVED Analysis Variables to be mapped (default DERIVED)
	 * @param sourceOptions  calling table options e.g. &SYSOPT; default is null
	 * @param sourceTable  calling table (default is null)
	 * @param targetTable  Table with specified Target columns (default is null)
	 * @param ignoreLoadTime  "true" maps the LOADTIME column like any other column
	 * @param ignoreColumns    list of columns that are included but are not mapped
	 * @param forceOutput      flag to force output even if there are no columns to be mapped
	 * @param genComments  Generate comments (doesn't suppress informative comments)
	 * @param deDupeTable  select only distinct rows
	 * @param isLookup     lookup mapping
	 * @exception MdException, CodegenException
	 * @see #VIEWNAME
	 * @see #DSOPTIONS
	 * @see #INPUT_TABLE
	 * @see #TARGET_TABLE
	 * @see #TARGET_COLUMNS
	 * @see #EXTRA_COLUMNS
	 * @see #WHERE_CLAUSE
	 * @see #CREATE_VIEW
	 */
	public static boolean columnMapping(ClassifierMap aClassifierMap, CodegenRequest aCodegenRequest,
		boolean includeDerived, String outputName, String sourceName, 
		String sourceOptions, DataTable sourceTable, DataTable targetTable, boolean createMapView,
		boolean ignoreLoadTime, List ignoreColumns, 
		List targetColumns, List extraColumns, String where, boolean forceOutput,
		boolean genComments, boolean deDupeTable, boolean isLookup) 
		throws MdException {
		return columnMapping(	aClassifierMap, aCodegenRequest, includeDerived, outputName, sourceName, sourceOptions,
			sourceTable, targetTable, createMapView, ignoreLoadTime,
			ignoreColumns, targetColumns, extraColumns, 
			where, forceOutput, genComments, deDupeTable, isLookup, false );
	}	

	/**
	 * Call AutoExtract columnMapping() method with options for specified in-table,
	 *   output name and Data Set Options, output View=T/F, and
	 *   assumed to map and build a PROC step -
	 *   including the calling Classifier as the source table options and outputs WORK.MAPPED
	 * @return boolean   'true' if we generated code, 'false' if code generated not required
	 * @param ClassifierMapRequest  Classifier for which we want to generate code
	 * @param outputName   out-table name default is WORK.MAPPED
	 * @param where        optional where clause text;default is null
	 * @param sourceName   in-table name
	 * @param includeDerived  DERIVED Analysis Variables to be mapped (default DERIVED)
	 * @param sourceOptions  calling table options e.g. &SYSOPT; default is null
	 * @param sourceTable  calling table (default is null)
	 * @param targetTable  Table with specified Target columns (default is null)
	 * @param ignoreLoadTime  "true" maps the LOADTIME column like any other column
	 * @param ignoreColumns    list of columns that are included but are not mapped
	 * @param forceOutput      flag to force output even if there are no columns to be mapped
	 * @param genComments  Generate comments (doesn't suppress informative comments)
	 * @param deDupeTable  select only distinct rows
	 * @param isLookup     lookup mapping
	 * @param useLabels    add labels from the column descriptions
	 * @exception MdException, CodegenException
	 * @see #VIEWNAME
	 * @see #DSOPTIONS
	 * @see #INPUT_TABLE
	 * @see #TARGET_TABLE
	 * @see #TARGET_COLUMNS
	 * @see #EXTRA_COLUMNS
	 * @see #WHERE_CLAUSE
	 * @see #CREATE_VIEW
	 */
	public static boolean columnMapping(ClassifierMap aClassifierMap, CodegenRequest request,
		boolean includeDerived, String outputName, String sourceName, 
		String sourceOptions, DataTable sourceTable, DataTable targetTable, boolean createMapView,
		boolean ignoreLoadTime, List ignoreColumns, 
		List targetColumns, List extraColumns, String where, boolean forceOutput,
		boolean genComments, boolean deDupeTable, boolean isLookup, boolean useLabels) 
		throws MdException {
		// with 9.1.3 behavior a map without feature maps generates nothing and
		// a column count mismatch alone does not require output

		// save initial 9.1.3 behavior setting
		String behavior913 = Workspace.getWorkspace().getAppDefaultsFile().getPropertyString("913Behavior", "N");

		// qualify name with "WORK." if required
		if (outputName != null && outputName.length() > 0) {
			int dot = outputName.indexOf('.');
			if (dot == -1) {
				outputName = "work." + outputName;
			}
		} else {
			outputName = VIEWNAME;
		}

		// lookup logic for Source case and Special Character support	
		boolean isSpecialVarname = false;
		// does the target need Source support
		if (request.getGlobalData("SpecChar").equalsIgnoreCase("Y") ||
			(request.getGlobalData("Case").equalsIgnoreCase("Y")) || 
			(request.getGlobalData("prevCase").equalsIgnoreCase("Y")) || 
			(request.getGlobalData("prevSpecChar").equalsIgnoreCase("Y")) ) {
			isSpecialVarname = true;
		}

		// Lookup FeatureMaps for this target
		AssociationList featureMaps = aClassifierMap.getFeatureMaps();
		if (featureMaps.size() <= 0) {
			// If Table mapping is incomplete we will throw an exception...otherwise return
			if (behavior913.equals("N"  ))
			{
				throw new CodegenException(bundle.getString("AutoExtract.NoFeatureMaps.msg.txt"));
			} else
			{
				return false;
			}
		}

		// Lookup the target or treat the input columns (exists?)
		boolean hasNoTarget = (targetTable == null) && (targetColumns == null);
		if (hasNoTarget) {
				AssociationList targets = aClassifierMap.getClassifierTargets();
				if (targets.size() <= 0) {
					throw new CodegenException(bundle.getString("AutoExtract.NoTargetTables.msg.txt"));
				}
				targetTable = (DataTable)targets.get(0);
		}

		// Lookup the source or treat the input columns (exists?)
		boolean hasNoSource = (sourceTable == null);
		if (hasNoSource) {
				AssociationList sources = aClassifierMap.getClassifierSources();
				if (sources.size() <= 0){
					throw new CodegenException(bundle.getString("AutoExtract.NoSourceTables.msg.txt"));
				}
				sourceTable = (DataTable)sources.get(0);
		}
		DataTableCG dataTableCG = (DataTableCG)CodeGenUtil.getCodeGenClass(sourceTable);
		// default the source options from the source table where the mapping reads that table
		// itself: by its default location or through &SYSLAST
		if (sourceOptions.length() <= 0 && (sourceName.length() <= 0 || sourceName.equals(INPUT_TABLE))) {
			sourceOptions = dataTableCG.getSourceTableOptions();
		}
		// default the source location from the source table
		if (sourceName.length() <= 0) {
			sourceName = dataTableCG.getDataLocation(request);
		}

		// lookup and use default target columns if not supplied
		if ((targetColumns == null) && (targetTable != null)) {
			targetColumns = targetTable.getColumns();
		}

		// Look up the load time column (unless ignoreLoadTime is requested)
		String loadTimeColumn = "";
		if (!ignoreLoadTime) {
			TableLoaderOptions tableLoaderOptions = new TableLoaderOptions(aClassifierMap);
			loadTimeColumn = tableLoaderOptions.getSpecificOptionValue(LOADTIME_OPTION);
			if (loadTimeColumn.trim().equals("")) {
				loadTimeColumn = "_loadTM";
			}
		}

		// Collect the select items in an ArrayList
		int srcLength;
		List selectItems = new ArrayList(targetColumns.size());
		boolean isRequired = false;

		// A different number of source and target columns requires output
		int numSourceColumns = sourceTable.getColumns().size();
		int numTargetColumns = targetColumns.size();
		if ((numTargetColumns != numSourceColumns) && (behavior913.equals("N"  ) ) && !isLookup)
		{
			isRequired = true;  
		}
		
		// Target processing is required if table mapping is incompete
		//   which means there is not a transform for at least one target column
		if (isLookup) {
			for (int i = 0; i < targetColumns.size(); i++) {
				Column column = (Column)targetColumns.get(i);	
				AssociationList aList = column.getTargetFeatureMaps();
				if (aList.size() == 0) 
				{
					isRequired = true; 
					break;
				}
			}
		}

		// build up extract list for column mapping
		StringBuffer missingTargets = new StringBuffer(); 
		for (int i = 0; i < targetColumns.size(); i++) {
			Column column = (Column)targetColumns.get(i);	
			ColumnCG   columnCG = (ColumnCG)CodeGenUtil.getCodeGenClass(column);
			String columnSASName = column.getSASColumnName();
			String columnName;
			if (targetTable != null) {
				columnName = columnCG.getColumnName(request);
			} else {
				columnName = columnSASName;
			}
			
			// don't process if column is defined as the LOADTIME column
			if (!columnSASName.equalsIgnoreCase(loadTimeColumn)) {
			
				// Look for a feature map - only 1 onetoone usually
				boolean done = false;
				for (int k = 0; (k < featureMaps.size()) && (!done) ; k++) {
					FeatureMap featureMap = (FeatureMap)featureMaps.get(k);
					String transformRole = featureMap.getTransformRole();
					boolean isOneToOne = false;
					boolean derived = false;
					if (transformRole.equalsIgnoreCase(ONE_TO_ONE_ROLE) ||
						transformRole.equalsIgnoreCase(MANY_TO_ONE_ROLE))
					{
						isOneToOne = true;
					} else if 
					 (transformRole.equalsIgnoreCase(DERIVED_ROLE)) 
					{
						derived = true;
					} else 
					{
						continue;
					}
      				// exclude DERIVED variables unless asked for them
      				if (derived && (!includeDerived)) {
      					continue;
      				}  
					
					// if not part of the target then skip
					AssociationList targetColumns2 = featureMap.getFeatureTargets();
					if (targetColumns2.size() <= 0) {
						continue;
					}
					boolean isTargetColumn = false;
					for (int j = 0; j < targetColumns2.size(); j++) {
						Column column2 = (Column)targetColumns2.get(j);					
						if (column2 == column) {
							isTargetColumn = true;
							break;
						}
					}
					if (!isTargetColumn) {
						continue;
					}

					// names and formats of the target and source columns of a one-to-one map
					String columnNamePrev = null;
					String columnNameSource = null;
					String columnFormat = null;
					String sourceFormat = null;
					String columnInformat = null;
					String sourceInformat = null;
					Column columnSource = null;
					if (isOneToOne ) {

						StringBuffer aClause = new StringBuffer();

						AssociationList sourceColumns = featureMap.getFeatureSources();
						for (int l =0; l < sourceColumns.size(); l++) {
							Column sourceColumn = (Column)sourceColumns.get(l);
							if(sourceColumn.getTable() == sourceTable) {
								columnSource = sourceColumn;
								break;
							}
						}
						// no source column from the source table, so try the next map
          				if (columnSource == null) {
          					continue;
          				}
           				ColumnCG sourceColumnCG = (ColumnCG)CodeGenUtil.getCodeGenClass(columnSource);
          				columnNamePrev = sourceColumnCG.getColumnNamePrev(request, false);
           				columnNameSource = columnSource.getSASColumnName();
           				srcLength = columnSource.getSASColumnLength();
          				sourceFormat = sourceColumnCG.getColumnFormat(request);
          				sourceInformat = sourceColumnCG.getColumnInformat(request);

						// skip a source without a usable previous name
						if (columnNamePrev == null || columnNamePrev.trim().length() == 0) {
							continue;
      					}
      					if (columnName == null || columnName.trim().length() == 0) {
      						columnName = columnNamePrev;
      						columnSASName = columnNameSource;
      					}      					

						// check for source mapping requirement
						if(columnName.equals(columnSASName)) {
							columnSASName = columnSASName.toUpperCase();
						}
						// populate or override the source name
						if(columnNamePrev.equals(columnNameSource)) {
							columnNameSource = columnNameSource.toUpperCase();
						}
					
						// build a select statement output
						int columnLength = column.getSASColumnLength();
						columnFormat = columnCG.getColumnFormat(request);
						columnInformat = columnCG.getColumnInformat(request);
						
      					String desc = column.getDesc();
         				if(!columnSASName.equals(columnNameSource) ||
         					!columnName.equals(columnNamePrev) ||
         					(columnLength != srcLength && columnLength > 0)) {
         					isRequired = true;
         				}
         				if(!columnSASName.equals(columnNameSource) ||
            		       !columnName.equals(columnNamePrev)) {
         					aClause.append(columnNamePrev).append(" as ");
         				}
      					aClause.append(columnName).append(" length = ").append(String.valueOf(columnLength));
          				if (!columnFormat.equals(sourceFormat) && (!columnFormat.equals(""))){
          					aClause.append(" format = ").append(columnFormat);
          				}
          				if (!columnInformat.equals(sourceInformat) && (!columnInformat.equals(""))){
          					aClause.append(" informat = ").append(columnInformat);
          				}
           				if (useLabels && !desc.equals("")) {
          					aClause.append(" ").append(request.getLabelStatement(desc));
      					}
						selectItems.add(aClause.toString());
						done = true;
						
					// Try and use Derived code gen for this variable before giving up
					} else if (derived) {
						
						// use parsed code to expand expression
						TextStore sourceCode = (TextStore)featureMap.getSourceCode();
						String expression = sourceCode.getStoredText();
						expression = 
							ExpressionParser.detokenizeString(expression,featureMap,isSpecialVarname);
						expression = expression.replaceAll("\\n", "\n       ");
						StringBuffer aClause = new StringBuffer();
						aClause.append("(").append(expression.trim()).append(") as ");
      					aClause.append(columnCG.getSelectAttrib(request,false,true));
						selectItems.add(aClause.toString());
						isRequired = true;
						done = true;
					}
				}
				
				// use a missing value
				if(!done) {

					// leave in place if requested
					if (ignoreColumns != null && ignoreColumns.contains(column))
					{
						selectItems.add(columnName);
					
					} else {
					
						// set to missing for non-ignored columns
						String missValue;
						if (column.getSASColumnType().equalsIgnoreCase("C")) {
							missValue = "\"\"";	
						} else {
							missValue = ".";	
						}
						StringBuffer aClause = new StringBuffer();
						aClause.append(missValue).append(" as ");
      					aClause.append(columnCG.getSelectAttrib(request, false, true));
						selectItems.add(aClause.toString());
						isRequired = true;
						// add it to the missing targets
						if (missingTargets.length() >0) {
							missingTargets.append(", ");
						}
						missingTargets.append(columnName);
					}
				}				
			} else {
				// pass the load time column through unchanged
				selectItems.add(columnName);
			}
		}
			
		// ignored columns require output unless this is a lookup		
		if (ignoreColumns != null && (ignoreColumns.size() > 0) && (!isLookup)) {
			isRequired = true;
		}
		// append extra columns
		if (extraColumns != null) {
			for (int i = 0; i < extraColumns.size(); i++) {
				Column column = (Column)extraColumns.get(i);	
				if (column == null) {
					continue;
				}			
				String columnName = column.getSASColumnName();
				if (columnName.length() > 0) {
					selectItems.add(columnName);
					isRequired = true;
				}
			}
		}
		
		// nothing to generate unless output is required or forced
		if (!isRequired && !forceOutput) {
			return false;
		}  

		// section comment for the mapping
		if (genComments) {
			request.addSectionComment(bundle.getString("AutoExtract.MapColumns.msg.notrans"));
		}
		// drop an existing output table unless it is the source
		if (!outputName.equalsIgnoreCase(sourceName)) {
			request.genTableDelete(outputName);
		}	
		
		// remove Version7 validVarName compatibility for Special Char and Case Support
		String saveValidVarName = request.getGlobalData("ValidVarName");
		if (isSpecialVarname && saveValidVarName.equals("V7") ) {
			request.addSourceCode("options VALIDVARNAME = ANY; \n\n");
		}
		
		// generate non-fatal error that targets are missing and don't map columns
		if (missingTargets.length() > 0) {
			request.addSourceCode("data _null_; \n").indent();
			request.genPutStatement(bundle.messageString(
				"AutoExtract.MissingTargets.comment.notrans", missingTargets.toString()),
					"NOTE:").unIndent();
			request.addSourceCode("run; \n\n");
		}

		// generate note line about map columns activity
		if (genComments) {
			request.genPercentPutStatement(bundle.getString("AutoExtract.MappingColumnsNote.msg.sasmacro.notrans"));
		}		
		
		// generate output source 
		request.addSourceCode("proc sql; \n").indent();
		if (createMapView) 
		{
			request.addSourceCode("create view ");
		} else 
		{
			request.addSourceCode("create table ");
		}
		request.addSourceCode(outputName).addSourceCode(" as \n").indent();
				
		// generate output select clause	
		request.addSourceCode("select ");	
		if (deDupeTable ) {
			request.addSourceCode("distinct ");
		}
		for (int i = 0; i < selectItems.size(); i++) {
			request.addSourceCode((String)selectItems.get(i));
			if (i+1 < selectItems.size() ) {
				request.addSourceCode(",\n       ");
			}
		}		
		request.addSourceCode("\n").indent();
		
		// generate from clause
		request.addSourceCode("from ").addSourceCode(sourceName);
		if (sourceOptions.length() > 0) {
			request.addSourceCode(sourceOptions.startsWith("(") ? " " + sourceOptions : " (" + sourceOptions + ")");
		}
		
		// generate where clause
		if  (where != null){
			if(where.length() > 1){
				where = where.replaceAll("\n", "\n      ");
				request.addSourceCode("\n").indent();
				request.addSourceCode(where.trim()).unIndent();
			}	
		}
		if (aClassifierMap instanceof Select) {
			// generate group by clause		
			GroupByClause groupBy = ((Select)aClassifierMap).getGroupByForSelect();
			if (groupBy != null) {
				List columns = groupBy.getColumns(); 
				if (!columns.isEmpty()) {
					String groupByClause = request.makeColumnList(columns, false, "     ", false, ",", "", true, false);
					request.addSourceCode("\n").addSourceCode("group by ").addSourceCode(groupByClause);
				}
			}		

			// generate order by clause		
			OrderByClause orderBy = ((Select)aClassifierMap).getOrderByForSelect();
			if (orderBy != null) {
				List columns = orderBy.getColumns();
				if (!columns.isEmpty()) {
					String orderByClause = request.makeColumnList(columns, false, "     ", false, ",", "", false, true);
					request.addSourceCode("\n").addSourceCode("order by ").addSourceCode(orderByClause);
				}
			}	
		}
		request.unIndent().unIndent();
		request.addSourceCode("; \n").unIndent().addSourceCode("quit;\n\n");
		
		// restore V7 valid varname compatibility for Special Char and Case Support
		if (isSpecialVarname && saveValidVarName.equals("V7") ) {
			request.addSourceCode("options VALIDVARNAME = V7; \n\n");
		}
		
		// set &sysLast to outputName
		request.addSourceCode("%let SYSLAST = ").addSourceCode(outputName).addSourceCode("; \n\n");
		return true;
	}
	
	// Resource bundle for messages
	private static WAdminResource bundle = WAdminResource.getBundle(AutoExtract.class);
    private static final String LOADTIME_OPTION    = "LOADTIME";
    // Role expected to make a Feature Map
    private static final String ONE_TO_ONE_ROLE    = "ONETOONE";   
    private static final String MANY_TO_ONE_ROLE    = "MANYTOONE";       		
    private static final String DERIVED_ROLE    = "DERIVED";             

}
