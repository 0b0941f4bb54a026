/*
 * Fetches job, transformation activity and transformation step metadata in one request per object,
 * each call naming a set of top-level associations and an XML template that controls which
 * associations are loaded for the nested object types. The three templates nest: the job template
 * contains the activity template, and the activity template contains the step template. A job
 * request therefore also covers every activity, step, mapping, column and property object type
 * below it. Every public method hands its result to MetadataUtil.getMetadataAllDepths, so the
 * metadata object passed in is filled in place and nothing is returned.
 */
package com.ralnoro.codegen;

import com.ralnoro.metadata.Job;
import com.ralnoro.metadata.MdException;
import com.ralnoro.metadata.MetadataUtil;
import com.ralnoro.metadata.TransformationActivity;
import com.ralnoro.metadata.TransformationStep;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * The <code>GetMetadataUtil</code> class contains code to create more efficient
 * get metadata statements.
 * 
 */
public class GetMetadataUtil {
	/**
	 * Private so that the class, which has only static methods, is never instantiated.
	 */
	private GetMetadataUtil() {
	}

	/**
	 * The four names are the job's own associations; deeper objects are governed by the job
	 * template, which carries all three template levels.
	 */
	public static void getJobMetadata(Job meta) throws MdException {
		List assocNames = new ArrayList();
		assocNames.add("JobActivities");
		assocNames.add("Properties");
		assocNames.add("TransformationSources");
		assocNames.add("TransformationTargets");
		// The template fragments are bare element lists, so they are wrapped in a single TEMPLATES
		// root element here before the request.
		String template = "<TEMPLATES>" + getJobTemplate() + "</TEMPLATES>";
		// Passes null as the second argument and a fixed flag value that differs from the value
		// used by the activity and step requests.
		MetadataUtil.getMetadataAllDepths(meta, null, assocNames, template,
				524316);
	}

	/**
	 * Loads the activity's steps and source code, using the activity template, which also includes
	 * the step-level template.
	 */
	public static void getTransformationActivityMetadata(
			TransformationActivity meta) throws MdException {
		List assocNames = new ArrayList();
		assocNames.add("Steps");
		assocNames.add("SourceCode");
		String template = "<TEMPLATES>" + getTransformationActivityTemplate()
				+ "</TEMPLATES>";
		MetadataUtil.getMetadataAllDepths(meta, null, assocNames, template,
				28);
	}

	/**
	 * Unlike the activity request, this also loads the step's triggered events and properties.
	 */
	public static void getTransformationStepMetadata(TransformationStep meta)
			throws MdException {
		List assocNames = new ArrayList();
		assocNames.add("Transformations");
		assocNames.add("SourceCode");
		assocNames.add("TriggeredEvents");
		assocNames.add("Properties");
		String template = "<TEMPLATES>" + getTransformationStepTemplate()
				+ "</TEMPLATES>";
		MetadataUtil.getMetadataAllDepths(meta, null, assocNames, template,
				28);
	}

	/**
	 * Adds a TransformationActivity element ahead of the full activity template, so the job
	 * request reaches every level down to the step contents.
	 */
	private static String getJobTemplate() {
		return "<TransformationActivity><Steps/><SourceCode/><TransformationTargets/></TransformationActivity>"
				+ getTransformationActivityTemplate();
	}

	/**
	 * TransformationStep and SyncStep list the same associations, so both step kinds load alike;
	 * StepPrecedence adds predecessors.
	 */
	private static String getTransformationActivityTemplate() {
		return "<TransformationStep TransformRole=\"\"><SuccessorDependencies/><Transformations/><Properties/><TriggeredEvents/><ComputeLocations/><PropertySets/><PredecessorDependencies/><UsingPrototype/></TransformationStep><SyncStep TransformRole=\"\"><SuccessorDependencies/><Transformations/><Properties/><TriggeredEvents/><ComputeLocations/><PropertySets/><PredecessorDependencies/><UsingPrototype/></SyncStep><StepPrecedence><Predecessors/></StepPrecedence>"
				+ getTransformationStepTemplate();
	}

	/**
	 * Deepest level: mappings, selects, columns, indexes, keys, property sets, libraries, events
	 * and connections that a step's contents refer to.
	 */
	private static String getTransformationStepTemplate() {
		return "<ClassifierMap><ClassifierTargets/><PropertySets/><UsingPrototype/><ClassifierSources/><TransformationSources/><TransformationTargets/><FeatureMaps/><AssociatedRowSelector/><SubstitutionVariables/><ComputeLocations/></ClassifierMap><Select><ClassifierTargets/><PropertySets/><UsingPrototype/><ClassifierSources/><TransformationSources/><TransformationTargets/><FeatureMaps/><AssociatedRowSelector/><SubstitutionVariables/><ComputeLocations/><OrderByForSelect/><WhereForSelect/></Select><OrderByClause><Columns/></OrderByClause><FeatureMap><FeatureSources/><FeatureTargets/><SourceCode/><SubstitutionVariables/><Properties/></FeatureMap><Column SASColumnName=\"\" SASColumnType=\"\"><PropertySets/></Column><Index><Columns/><Properties/></Index><Prototype><PrototypeProperties/><Properties/></Prototype><Property><OwningType/><SpecTargetTransformations/><StoredConfiguration/><Properties/></Property><Transformation><SourceSpecifications/></Transformation><PhysicalTable><Columns/><PropertySets/><Properties/><TablePackage/><Indexes/></PhysicalTable><DataTable><Columns/><PropertySets/><Properties/><TablePackage/><Properties/></DataTable><PropertySet><Properties/><SetProperties/></PropertySet><SASLibrary><DeployedComponents/><UsingPackages/><Properties/><Aliases/></SASLibrary><Event><PropertySets/></Event><Variable><AssociatedObject/></Variable><DeployedPackage><DeployedComponents/><UsedByPackages/></DeployedPackage><DeployedComponent><SourceConnections/><ProviderConnections/><ServiceTypes/><Properties/></DeployedComponent><SASClientConnection><ScriptFiles/><Properties/></SASClientConnection><SASCatalogEntry><Properties/><Directories/><AssociatedSASCatalog/></SASCatalogEntry>";

	}

}
