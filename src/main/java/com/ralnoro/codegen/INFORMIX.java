/*
 * Generates Informix table code through the shared DBMSSTORE behaviour, switching off index and
 * truncate handling. Every index method is an empty override that writes no code, and
 * getTruncateSupport always returns false. createConstraints writes one PROC SQL pass-through
 * block that holds a single alter table statement. That statement adds all foreign keys first,
 * then all unique and primary keys.
 */
package com.ralnoro.codegen;

import com.ralnoro.metadata.ForeignKey;
import com.ralnoro.metadata.Index;
import com.ralnoro.metadata.MdException;
import com.ralnoro.metadata.UniqueKey;
import com.ralnoro.workspace.WAdminResource;

import java.util.List;

/**
 * The {@code INFORMIX} class generates SQL code for Informix tables.
 * It extends the class {@link DBMSSTORE}; indexes are not supported.
 * 
 */
public class INFORMIX extends DBMSSTORE {

	private static WAdminResource bundle = WAdminResource
			.getBundle(INFORMIX.class);

	/**
	 * Index support, constraint support and the unquoted table name action are set here, before
	 * any code generation runs.
	 */
	public INFORMIX() {
		super();
		this.setIndexSupport(false);
		this.setConstraintSupport(false);
		this.setUnquotedTableNameAction("L");
	}

	/**
	 * Empty overrides, so no index code is generated for this store.
	 */
	public void createIndexes(CodegenRequest request) {
	}

	public void createIndexes2(CodegenRequest request) {
	}

	public void createIndexes2(CodegenRequest request, List indexes) {
	}

	public void dropIndexes(CodegenRequest request, Index meta) {
	}

	public void queryIndexes(CodegenRequest request) throws MdException {
	}

	public boolean getTruncateSupport() throws MdException {
		return false;
	}

	public void createConstraints(CodegenRequest request) throws MdException {

		List fkMeta = m_table.getForeignKeys();
		List ukMeta = m_table.getUniqueKeys();
		// With no foreign or unique keys, nothing is emitted, not even the comment, the put
		// statement or the PROC SQL step.
		if (fkMeta.isEmpty() && ukMeta.isEmpty())
			return;
		String dataLocation = getDataLocation(request, true, true);

		request.addSectionComment(bundle
				.getString("DBMSSTORE.CreateConstraint.msg.notrans"));
		request
				.genPercentPutStatement(bundle
						.getString("DBMSSTORE.CreateConstraint.note.sasmacro.notrans"));

		request.addSourceCode("proc sql;\n");
		request.indent();
		genConnect(request);
		request.addSourceCode("reset noprint; \n\n");
		genExecuteBegin(request, ""); // empty - name of transaction established
		// All foreign and unique key clauses are added to this single alter table statement,
		// separated by commas.
		request.addSourceCode("alter table ").addSourceCode(dataLocation)
				.addSourceCode("\n").indent();

		int cnt = fkMeta.size();

		int i;

		// Generate the access path for each parent table.
		for (i = 0; i < cnt; i++) {
			ForeignKey fkMetaTemp = (ForeignKey) fkMeta.get(i);
			PhysicalTableCG parent = (PhysicalTableCG) CodeGenUtil
					.getCodeGenClass(fkMetaTemp.getPartnerUniqueKey().getTable());

			parent.accessPath(request);
		}

		for (i = 0; i < cnt; i++) {
			ForeignKey fkMeta2 = (ForeignKey) fkMeta.get(i);
			String list = request.makeColumnList(fkMeta2.getKeyedColumns(), false,
					request.getCurrentIndent() + "   ", false, ",", "");
			// A comma goes before every foreign key clause except the first, so the clauses stay
			// in one statement.
			if (i > 0)
				request.addSourceCode(", ");
			request.addSourceCode("add constraint foreign key ");
			request.addSourceCode("(").addSourceCode(list).addSourceCode(
					") references ");
			PhysicalTableCG partner = (PhysicalTableCG) CodeGenUtil
					.getCodeGenClass(fkMeta2.getPartnerUniqueKey().getTable());
			request.addSourceCode(partner.getDataLocation(request, true,
					true)).addSourceCode("\n");
		}

		cnt = ukMeta.size();
		for (i = 0; i < cnt; i++) {
			UniqueKey ukMeta2 = (UniqueKey) ukMeta.get(i);
			String list = request.makeColumnList(ukMeta2.getKeyedColumns(), false,
					request.getCurrentIndent() + "   ", false, ",", "");
			// A comma follows the foreign keys as well. For example, with two foreign keys and one
			// unique key the commas come before the second foreign key and before the unique key.
			if (i > 0 || !fkMeta.isEmpty())
				request.addSourceCode(", ");
			request.addSourceCode("add constraint ");
			// Any value other than 0 gives a primary key.
			if (ukMeta2.getIsPrimary() == 0) {
				request.addSourceCode("unique ");
			} else {
				request.addSourceCode("primary key ");
			}
			request.addSourceCode("(").addSourceCode(list).addSourceCode(")\n");
		}

		// This unIndent pairs with the indent after alter table, and the one at 428 pairs with the
		// indent after proc sql.
		request.addSourceCode("\n").unIndent();
		genExecuteEnd(request, ""); // empty - name of transaction established
		genExecuteCommit(request, ""); // empty - name of transaction
		// established
		genDisconnect(request);
		request.unIndent();
		request.addSourceCode("quit;\n\n");
		// The return code is set from &sqlrc only after quit, once the whole step has been
		// written.
		request.genRCSetCall("&sqlrc");
	}
}
