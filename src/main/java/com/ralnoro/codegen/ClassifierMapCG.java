/*
 * Generates job code for a classifier map from the first transformation step of its map. codeGen
 * skips maps already recorded on the request's context list, then hands off to codeGenSelfOnly.
 * codeGenSelfOnly writes the step comment and parameter defaults. For active maps it also emits
 * table access paths, job status updates and macro variables. It then produces either
 * plugin-generated code (genTransformCode) or user-written code (genUserWrittenCode). All output
 * and shared flags such as TransferStep and ContentsStep travel through the CodegenRequest.
 */
package com.ralnoro.codegen;

import com.ralnoro.metadata.AssociationList;
import com.ralnoro.metadata.Classifier;
import com.ralnoro.metadata.ClassifierMap;
import com.ralnoro.metadata.DataTable;
import com.ralnoro.metadata.MdException;
import com.ralnoro.metadata.PhysicalTable;
import com.ralnoro.metadata.Text;
import com.ralnoro.metadata.TransformationStep;
import com.ralnoro.metadata.WorkTable;
import com.ralnoro.plugins.PluginLoader;
import com.ralnoro.wadmin.plugins.TransformNoPostIndexAndConstraintCreationInterface;
import com.ralnoro.workspace.WAdminResource;

import java.util.ArrayList;
import java.util.List;

public class ClassifierMapCG extends CodeGenRoot implements CodeGenInterface {

	private static WAdminResource bundle = WAdminResource.getBundle(ClassifierMapCG.class);
	private final static String MACRO_ROLE = "ESMACRO";
	private final static String UWC_ROLE = "SASUserExit";
	public final static String MACRO_CLASS = "com.ralnoro.wadmin.visuals.MacroLoader";

	/**
	 * Recording the FQID before generating means a map reached again in the same request,
	 * including through recursion, returns at once instead of emitting duplicate code.
	 */
	public void codeGen(CodegenRequest cgr) throws MdException {
		ClassifierMap cm = (ClassifierMap) this.getMetadataClass();
		if (cgr.onContextList(cm.getFQID()))
			return;
		cgr.addContextList(cm.getFQID());
		this.codeGenSelfOnly(cgr);
	}

	public void codeGenSelfOnly(CodegenRequest request) throws MdException {
		ClassifierMap map = (ClassifierMap) this.getMetadataClass();
		List sortedSteps = map.getSteps();
		if (sortedSteps.size() <= 0)
			throw new CodegenException(bundle.messageString("PROCESS.NoTransformationSteps.msg.txt"));

		// Only the first step is used.
		TransformationStep ts = (TransformationStep) sortedSteps.get(0);
		request.addStepComment(ts);
		request.genParameterDefaultValueCode(ts);

		// An inactive map (zero or negative) still gets its step comment and parameter defaults,
		// but no executable code.
		if (map.getIsActive() <= 0)
			return;

		String transRole = ts.getTransformRole().toUpperCase();
		// External-table checks run only when the uppercased role contains none of LOADER, READER
		// or WRITER; for example "TableLoader" becomes "TABLELOADER" and skips them.
		if ((transRole.indexOf("LOADER") < 0) && (transRole.indexOf("READER") < 0) && (transRole.indexOf("WRITER") < 0)) {
			request.checkSourcesForExternalTable(map);
			request.checkTargetsForExternalTable(map);
		}

		// Get all unique source and target classifiers from all the
		// transformations of the step.

		List uniqueCms = new ArrayList();
		List uniqueSources = new ArrayList();
		List uniqueTargets = new ArrayList();

		ClassifierMap cm;
		// Gathers sources and targets across every map of the step, deduplicated with contains.
		// Sources come before targets in uniqueCms, so a table that is both a source and a target
		// appears there twice.
		for (int i = 0; i < ts.getTransformations().size(); i++) {
			cm = (ClassifierMap) ts.getTransformations().get(i);
			for (int j = 0; j < cm.getClassifierSources().size(); j++) {
				if (!uniqueSources.contains(cm.getClassifierSources().get(j)))
					uniqueSources.add(cm.getClassifierSources().get(j));
			}// rof-j
			for (int j = 0; j < cm.getClassifierTargets().size(); j++) {
				if (!uniqueTargets.contains(cm.getClassifierTargets().get(j)))
					uniqueTargets.add(cm.getClassifierTargets().get(j));
			} // rof-j
		}// rof-i

		uniqueCms.addAll(uniqueSources);
		uniqueCms.addAll(uniqueTargets);

		PhysicalTable table;
		PhysicalTableCG ptcg;
		// Transfer steps emit no access paths. Any non-work physical table must belong to at least
		// one table package.
		if (request.getGlobalData("TransferStep").equals("Y") == false) {
			for (int i = 0; i < uniqueCms.size(); i++) {
				Object csfTemp = uniqueCms.get(i);
				if (csfTemp instanceof PhysicalTable) {
					table = (PhysicalTable) csfTemp;
					if (!(table instanceof WorkTable)) {

						int count = table.getTablePackages().size();
						if (count <= 0)
							throw new CodegenException(bundle.messageString("PROCESS.NoLibraryForTable.msg.txt", table.getSASTableName()));

					}
					// In a contents step only target tables get an access path; otherwise every
					// physical table does.
					if (!(request.getGlobalData("ContentsStep").equals("Y")) || (request.getGlobalData("ContentsStep").equals("Y") && uniqueTargets.contains(table))) {
						ptcg = (PhysicalTableCG) CodeGenUtil.getCodeGenClass(table);
						ptcg.accessPath(request);
					}
				}
			}
		}
		if (!CodeGenUtil.isLoaderTransformation(ts, false)) {
			int len = uniqueTargets.size();
			for (int i = 0; i < len; i++) {
				Classifier target = (Classifier) uniqueTargets.get(i);
				// This matches the metadata type string exactly, whereas the later after-update
				// loop first filters with instanceof.
				if (target.getCMetadataType().equals("PhysicalTable"))
					request.genJobStatusUpdateBefore((PhysicalTable) target);
			} // rof -i
		} // fi !loaderTrans

		if (request.getGlobalData("TransferStep").equals("Y") == false && (request.getGlobalData("ContentsStep").equals("Y") == false))
			request.genSyslast(map);

		// set the macro variable for transformation id
		if (request.getGlobalData("Macro Variables").equals("Y"))
			request.addSourceCode("%let transformID = %quote(").addSourceCode(ts.getFQID()).addSourceCode("); \n\n");

		// set transformation return code to 0
		request.addSourceCode("%let trans_rc = 0; \n\n");

		// A nonzero user-defined flag on either the map or the step selects user-written code over
		// plugin code.
		int isNonSASMap = map.getIsUserDefined();
		int isNonSASSortSummary;

		// check userExit first before decide what type of code to generate
		String transformRole = ts.getTransformRole();
		if (transformRole.indexOf(UWC_ROLE) > -1) {
			// if it is UWC, the ClassifierMap need to be UserDefined
			if (isNonSASMap == 0) {
				throw new CodegenException(bundle.getString("ClassifierMapCG.UserExitNotUserDefined.msg.txt"));
			}// fi nonSASMap == 0
		}// fi uwc

		isNonSASSortSummary = ts.getIsUserDefined();
		if (isNonSASMap == 0 && isNonSASSortSummary == 0) {
			this.genTransformCode(request);
		} else {

			this.genUserWrittenCode(request, map, ts, isNonSASMap, uniqueTargets);
		}
		// Index creation follows the generated code and precedes the after-update status. It runs
		// only for non-view targets of plugin-generated code, and only when the step's plugin does
		// not implement the no-post-index interface.
		if (!(CodeGenUtil.isLoaderTransformation(ts, false))) {
			int len = uniqueTargets.size();
			for (int i = 0; i < len; i++) {
				Classifier target = (Classifier) uniqueTargets.get(i);
				if (target instanceof PhysicalTable) {

					ptcg = (PhysicalTableCG) CodeGenUtil.getCodeGenClass(target);
					if (!(CodeGenUtil.getPluginInterface(ts) instanceof TransformNoPostIndexAndConstraintCreationInterface)) {

						if ((!ptcg.isView(ts)) && isNonSASMap == 0 && isNonSASSortSummary == 0) {

							Loader ldr = new Loader(request, (PhysicalTable) target);
							ldr.createIndexes2();
						} // fi view && user written

					} // fi !transonly
					if (target.getCMetadataType().equals("PhysicalTable")) {
						request.genJobStatusUpdateAfter((PhysicalTable) target);
					}
				}// fi table

			} // rof -i
		}// fi !loaderTran

	} // codeGenSelf

	/**
	 * The plugin class named for the map is instantiated through the plugin class loader.
	 */
	private void genTransformCode(CodegenRequest cgr) throws MdException {
		ClassifierMap map = (ClassifierMap) this.getMetadataClass();
		String pClazz = CodeGenUtil.getPluginClass(map);
		ClassifierMapUtilityInterface cmu = null;
		Class macLdr;
		CodegenUtilityInterface macroLoader;
		try {
			cmu = (ClassifierMapUtilityInterface) Class.forName(pClazz, true, PluginLoader.getClassLoader()).newInstance();
		} catch (java.lang.ClassNotFoundException ce) {
			// On ClassNotFoundException, a role containing ESMACRO falls back to the macro loader,
			// loaded by name with the default class loader, which is asked for a utility under the
			// same class name. If that still yields no utility, a CodegenException naming the
			// class results.
			String transRole = CodeGenUtil.getPluginClassPropertyRole(map);
			try {
				if (transRole.indexOf(MACRO_ROLE) > -1) {
					macLdr = Class.forName(MACRO_CLASS);
					macroLoader = (CodegenUtilityInterface) macLdr.newInstance();
					cmu = macroLoader.getCodegenTransform(pClazz);
				}
			} catch (Exception me) {
				// ignored; a missing utility is reported below
			}
			if (cmu == null)
				throw new CodegenException(bundle.messageString("PROCESS.NoClassName.msg.txt", pClazz));
		} catch (Exception e) {
			// Any other instantiation failure is printed and rethrown as the same missing-class
			// error.
			System.out.println(e);
			e.printStackTrace();
			throw new CodegenException(bundle.messageString("PROCESS.NoClassName.msg.txt", pClazz));
		}
		cmu.executeUtility(cgr, map);
	} // genTransformCode

	private void genUserWrittenCode(CodegenRequest cgr, ClassifierMap cm, TransformationStep ts, int isNonSASMap, List uniqueTargets) throws MdException {
		int i;
		Text src;
		// With step-level source, every map of the step after the first goes onto the context
		// list, so their own codeGen calls return early instead of generating again.
		if (isNonSASMap == 0) {
			src = ts.getSourceCode();
			AssociationList cmList = ts.getTransformations();
			for (i = 1; i < cmList.size(); i++) {
				ClassifierMap curCM = (ClassifierMap) cmList.get(i);
				if (!(cgr.onContextList(curCM.getFQID())))
					cgr.addContextList(curCM.getFQID());
			}
		} else {
			src = cm.getSourceCode();
		}
		// Both branches need source text; a missing Text aborts generation.
		if (src == null) {
			throw new CodegenException(bundle.getString("PROCESS.NoSourceCode.msg.txt"));
		}

		// With exactly one target that is a physical table, _OUTPUT is set to that table's data
		// location before the user-written code is emitted.
		if (uniqueTargets.size() == 1) {
			DataTable physicalTable = (DataTable) uniqueTargets.get(0);
			PhysicalTableCG ptcg;
			if (physicalTable instanceof PhysicalTable) {
				ptcg = (PhysicalTableCG) CodeGenUtil.getCodeGenClass(physicalTable);
				cgr.addSourceCode("%let _OUTPUT = %nrquote(").addSourceCode(ptcg.getDataLocation(cgr, false, true)).addSourceCode("); \n\n");
			}
		} // fi single target
		cgr.genUWC(src, false, true);
	} // genUser

}
