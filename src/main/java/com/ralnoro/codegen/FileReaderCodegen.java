package com.ralnoro.codegen;

import com.ralnoro.metadata.ClassifierMap;
import com.ralnoro.metadata.DataTable;
import com.ralnoro.metadata.ExternalTable;
import com.ralnoro.metadata.MdException;
import com.ralnoro.metadata.TransformationStep;
import com.ralnoro.workspace.WAdminResource;

/**
 *
 * The <code>FileReaderCodegen</code> class generates the code to read using SAS file 
 * access engines.   
 *
 */
public class FileReaderCodegen {
	private static WAdminResource bundle = WAdminResource
			.getBundle(FileReaderCodegen.class);

	private FileReaderCodegen() {
	}

	/**
	 * Generates the reader step code
	 * 
	 * @param request
	 * @param map
	 * @throws MdException
	 */
	static public void executeUtility(CodegenRequest request, ClassifierMap map)
			throws MdException {
		// Both checks run first, because the source and the first step are then taken with get(0)
		// without a size test.
		request.checkSourceAndTarget(map);
		request.checkTargetsForExternalTable(map);

		// get source table
		DataTable sourceTable = (DataTable) map.getClassifierSources().get(0);
		// The source must be an external table. This throws before any request.gen* call, so a
		// rejected map adds no generated code.
		if (!(sourceTable instanceof ExternalTable)) {
			throw new CodegenException(
					bundle
							.getString("ExternalTableReaderCodegen.SourceNotExternalTable.msg.txt"));
		}

		request.genSystemOptions(map);

		DataTable targetTable = request.getTargetTable(map);

		PhysicalTableCG targetTableCG = (PhysicalTableCG) CodeGenUtil
				.getCodeGenClass(targetTable);
		String targetDataLocation = targetTableCG
				.getDataLocation(request);
		String targetTableName = PhysicalTableCG.getTableName(targetDataLocation);

		String workTable = "";
		// A target name longer than 27 characters is not written directly. The data goes to a
		// uniquely named "etls_" table in the target's library and is renamed below.
		if (targetTableName.length() > 27) {
			// If the table name has a length of greater than 27, a temporary
			// name is created in the target library.
			workTable = PhysicalTableCG.getLibref(targetDataLocation)
					+ ".etls_" + request.getUniqueWorkTableName();
		} else {
			workTable = targetTableCG.getDataLocation(
					request, false, true, true);
		}

		TransformationStep step = (TransformationStep) map.getSteps(false).get(
				0);

		ExternalTableCG metaExt = (ExternalTableCG) CodeGenUtil
				.getCodeGenClass(sourceTable);
		// The view flag must be set before generateSASTable so the work table is built as a view
		// whenever the target is a view.
		metaExt.getModel().setCreateView(
				targetTableCG.isView(step));
		metaExt.generateSASTable(request, workTable);

		// Create a second mapping from the internal SAS table to the work table
		boolean noMatchingDatatypes = AutoExtract.columnMapping(
				map, request, true, targetDataLocation,
				workTable, metaExt.getSourceTableOptions(),
				sourceTable, targetTable, targetTableCG.isView(
						step, request));

		// If no mapping was generated, rename the table instead
		if (!noMatchingDatatypes) {
			// The name the work table is renamed to in the change statement.
			String sourceTableName = PhysicalTableCG.getTableName(targetTableName);

			String extTableName = PhysicalTableCG.getTableName(workTable);

			// Delete the target and rename the generated table to it
			request.genTableDelete(targetDataLocation);
			// Deleting the target first keeps the rename from colliding with an existing member.
			// memtype (data view) lets the change statement match either kind.
			String sql = "proc datasets lib = "
					+ PhysicalTableCG.getLibref(targetDataLocation)
					+ " nolist nowarn memtype = (data view);\n";
			request.addSourceCode(sql).indent().addSourceCode("change ")
					.addSourceCode(extTableName).addSourceCode(" = ")
					.addSourceCode(sourceTableName).addSourceCode(";").unIndent()
					.addSourceCode("\nquit;\n\n");
		}

	}

}
