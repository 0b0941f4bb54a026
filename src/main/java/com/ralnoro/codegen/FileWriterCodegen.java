package com.ralnoro.codegen;

import com.ralnoro.metadata.AssociationList;
import com.ralnoro.metadata.ClassifierMap;
import com.ralnoro.metadata.DataTable;
import com.ralnoro.metadata.Event;
import com.ralnoro.metadata.ExternalTable;
import com.ralnoro.metadata.MdException;
import com.ralnoro.metadata.PhysicalTable;
import com.ralnoro.metadata.Property;
import com.ralnoro.metadata.TransformationStep;
import com.ralnoro.workspace.OptionsPropertyHandler;
import com.ralnoro.workspace.WAdminResource;

/**
 *
 * The <code>FileWriterCodegen</code> class generates the code that writes
 * a source table to an external file.
 *
 */
public class FileWriterCodegen {
	private static WAdminResource bundle = WAdminResource
			.getBundle(FileWriterCodegen.class);

	private static final String FILE_OPTION = "FileOptions";

	/** 
	 * Codegen for external file writer.
	 * @param request
	 * @param map
	 * @throws MdException
	 */
	public static void codegen(
			CodegenRequest request, ClassifierMap map)
			throws MdException {
		request.checkSourceAndTarget(map);

		request.genSystemOptions(map);

		DataTable sourceTable = request.getSourceTable(map);
		ExternalTable targetTable = request.getTargetExternalTable(map);

		// get the codegen class for the target
		ExternalTableCG cg = (ExternalTableCG) CodeGenUtil
				.getCodeGenClass(targetTable);

		// Set the fileOptions of the cg class
		OptionsPropertyHandler pHandler = new OptionsPropertyHandler(map);
		// The options are read from the property set, not from plain properties.
		pHandler.setUsePropertySet(true);
		String options = pHandler.getSpecificOptionValue(FILE_OPTION);
		// The options are set on the model before getLoaderDataStep builds the data step.
		cg.getModel().setFileOptions(options);

		// Create mapping
		AutoExtract.columnMapping(map, request, true, targetTable,
				"work.mapped");

		// generate data step writing statement
		request.addSourceCode(cg.getLoaderDataStep());

		// Records &syserr of the data step just emitted.
		request.genRCSetCall("&syserr");

		// Job Status
		if (request.getJobStatus()) {
			request
					.addCommentLine(bundle.getString("FileWriterCodegen.JobStatus.txt"));

			// Number of records before the mapping. Use 0 as constant.
			request.addSourceCode("%let etls_recordsBefore = 0; \n");

			// Number of records after the mapping
			if (sourceTable instanceof PhysicalTable) {
				// Only a physical source can be counted. Any other source reports 0 rows after the
				// mapping.
				request.addSourceCode("\n").genGetNumRows(
						(PhysicalTable) sourceTable, "etls_recordsAfter");
			} else {
				request.addSourceCode("%let etls_recordsAfter = 0; \n");
			}

			String etlsTable = targetTable.getOwningFile().getFileName();

			// keep only the last 32 characters of the file name
			if (etlsTable.length() > 32) {
				// Keeps the tail of the name, e.g. a 40-character file name loses its first 8
				// characters.
				etlsTable = etlsTable.substring(etlsTable.length() - 32);
			}

			// The escaped value is wrapped in %nrquote so characters in the file name are not
			// resolved by the macro processor.
			String escTable = request.getEscapedMacroValue(etlsTable);

			request.addSourceCode("%let etls_table = %nrquote(").addSourceCode(
					escTable).addSourceCode(");\n");

			// A file has no library, so etls_lib is set empty.
			request.addSourceCode("%let etls_lib = ;\n\n");
		}
		// Runs whether or not job status code was generated.
		genCodeConditionCheck(request, map);
	}
	
	public static void genCodeConditionCheck(CodegenRequest request, ClassifierMap map) throws MdException {
		AssociationList tEvents = ((TransformationStep)map.getSteps(false).get(0)).getTriggeredEvents();
		
		// With no triggered events, no etls_writerCheck macro is defined or called.
		if (tEvents.isEmpty()) 
			return;
		
		request.addCommentLine(bundle.getString("FileWriterCodegen.RCCheck.msg.txt"));
		request.addSourceCode("%macro etls_writerCheck; \n\n").indent();
		for (int i = 0; i < tEvents.size(); i++) {
			Event tevent = (Event) tEvents.get(i);
			String role = tevent.getEventRole();
			// Only the Condition1 to Condition3 roles produce code. Events with other roles are
			// skipped silently.
			if (role.equals("Condition1") || 
					role.equals("Condition2") || 
					role.equals("Condition3")) {
				// The condition text is written verbatim, only trimmed, as the statement that the
				// following %do block belongs to.
				String event = tevent.getCondition().trim();
				request.addSourceCode(event + "\n");
				// Add a %do block for the event's actions
				request.addSourceCode("%do; \n\n").indent();
				// A condition event without property sets throws, and the macro begun above is
				// left unfinished in the request.
				if (tevent.getPropertySets().size() > 0) {
					AssociationList actions = CodeConditionOptionsUtil.getActionsPropertySet(tevent, true)
							.getSetProperties();
					

					for (int j = 0; j < actions.size(); j++) 
						request.addSourceCode(CodeConditionOptionsUtil.getActionMacroCall((Property)actions.get(j)));
					
				} else {
					// No actions were defined
					throw new CodegenException(bundle.getString("ReturnCodeCheck.NoPropertySets.msg.txt"));
				}
				request.unIndent().addSourceCode("%end; \n\n");
			} 

		}
		// The macro is defined and then called immediately.
		request.unIndent().addSourceCode("%mend etls_writerCheck; \n").addSourceCode(
		"%etls_writerCheck; \n\n");
	}

}
