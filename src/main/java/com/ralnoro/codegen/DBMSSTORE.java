/*
 * Generates SAS macro code that loads a target DBMS table from the current input, wrapping the
 * steps in a macro named etls_loader that is defined and invoked at once. load drives the older
 * option set held in TableLoaderOptions, and load2 drives the model held in TableLoaderModel. Both
 * first set m_table, m_classifierMap and the nickname, then call helpers that read those fields.
 * The emitted steps pass state through the macro variables etls_tableExist, etls_numIndex,
 * etls_lastTable, SYSLAST and SYSOPT. Most helpers are hooks that engine-specific subclasses
 * override or tune through the setters at the end.
 */
package com.ralnoro.codegen;

import com.ralnoro.metadata.AssociationList;
import com.ralnoro.metadata.ClassifierMap;
import com.ralnoro.metadata.Column;
import com.ralnoro.metadata.Event;
import com.ralnoro.metadata.ForeignKey;
import com.ralnoro.metadata.Index;
import com.ralnoro.metadata.Login;
import com.ralnoro.metadata.MdException;
import com.ralnoro.metadata.MdModelUtil;
import com.ralnoro.metadata.PhysicalTable;
import com.ralnoro.metadata.Property;
import com.ralnoro.metadata.SASLibrary;
import com.ralnoro.metadata.TransformationStep;
import com.ralnoro.metadata.UniqueKey;
import com.ralnoro.metadata.WorkTable;
import com.ralnoro.workspace.DBMSNamesUtil;
import com.ralnoro.workspace.TableLoaderOptions;
import com.ralnoro.workspace.WAdminResource;
import com.ralnoro.workspace.Workspace;

import java.util.ArrayList;
import java.util.List;

/**
 * Extends WorkTableCG with loader code generation. Flags such as index, constraint and
 * random-access support default to true and are switched by subclasses through setters; load,
 * load2 and the CI helpers consult those flags.
 */
public class DBMSSTORE extends WorkTableCG
{
	/**
	 * Appended by getPreIndexOptions after "UNIQUE " for clustered indexes, with no trailing
	 * space. The constructor sets it to CLUSTER.
	 */
	protected String clusterWord;

	/**
	 * The library engine copied in by setNickname. It is used as the target of "connect to",
	 * "disconnect from" and "by" in the pass-through code. When null, genConnect throws a
	 * CodegenException and the other emitters call request.throwException.
	 */
	protected String								m_Nick;

	/**
	 * Set by load and load2, and by setClassifierMap. genCodeConditionCheck returns without output
	 * while it is null.
	 */
	protected ClassifierMap							m_classifierMap;
	/**
	 * Created in load, load2 and setTLO. getDSOptions reads its table options only when it is
	 * non-null.
	 */
	protected TableLoaderOptions					m_TLO;
	/**
	 * Assigned only in load2. updateCIPreLoad, updateCIPostLoad, loadWithSQLMatching, loadWithMod
	 * and the sync methods dereference it, so they need load2 to have run first.
	 */
	protected TableLoaderModel					m_TLM;
	/**
	 * Set by columnMapping. When true, both load methods delete work.mapped before closing the
	 * macro.
	 */
	protected boolean								m_mapFlag	= false;
	/**
	 * Passed to makeColumnList, getDataLocation and the key lists so column and table names come
	 * out in pass-through form. It is never changed within this class.
	 */
	protected boolean								m_passthru	= true;

	/**
	 * A string spliced into the generated SQL as the length of the idxname and constname columns
	 * of the temporary catalog table.
	 */
	protected String m_idxNameLength	= "200";
	protected boolean								m_indexSupport	= true;
	protected boolean								m_constraintSupport	= true;
	protected boolean								m_randomAccessSupport	= true;
	/**
	 * When true, hasConstraints counts not-null columns as constraints.
	 */
	protected boolean								m_notNullIsConstraint = false;
	protected String								m_constraintTypesDroppable	= "";
	/**
	 * Written between successive key clauses in createConstraints. With the default "" and two
	 * foreign keys, the clauses follow one another separated only by line breaks.
	 */
	protected String								m_addKeyDelimiter	= "";
	/**
	 * When true, each key clause after the first starts with "add" again; when false it starts
	 * with three spaces, continuing one add clause.
	 */
	protected boolean								m_repeatAddKeyCommand	= true;
	/**
	 * When true, createConstraints opens and closes a separate execute block for each key; when
	 * false, all keys share one block that is closed after both loops.
	 */
	protected boolean								m_addOneKeyPerExecute	= false;

	private static final String						MODIFY	= "Modify";
	private static final String IMPLICIT_UPDATE = "IMPLICIT";
	private static final String PASSTHRU_UPDATE = "PASSTHRU";
	private static final String BY_UPDATE = "BY";
	private static final String KEY_UPDATE = "KEY";
	private static final String APPEND_OPTION = "APPEND";
	private static final String DEFAULT_LOADTIME = "_LOADTM";
	protected static final String NEWROWSTABLE = "etls_newrecords";
	/**
	 * The _iorc_ test for a found row, used when only matching rows are modified in the index path
	 * of loadWithMod.
	 */
	private static final String MODIFY_UPDATE_CONDITION = "%sysrc(_SOK) eq _iorc_";
	/**
	 * The _iorc_ tests for a row not found by a keyed modify, any of the three codes. It is used
	 * when new rows are to be added.
	 */
	private static final String MODIFY_NEW_CONDITION = "%sysrc(_DSENMR) eq _iorc_ or \n   %sysrc(_DSENOM) eq _iorc_ or \n   %sysrc(_DSEMTR) eq _iorc_";
	/**
	 * Name of the WORK table that holds the catalog rows listing constraints or indexes to drop. A
	 * second copy with suffix 2 is made when one index must be kept.
	 */
	private static final String TEMP_INDEX_TABLE_NAME = "etls_CIList";
	private static final String IC_CREATE_COMMAND = "add";
	private static WAdminResource								bundle	= WAdminResource.getBundle(DBMSSTORE.class);
	/**
	 * The alias keyword returned by getTableAliasKeyword(false), whatever m_tableAliasKeyword is
	 * set to.
	 */
	public static final String DEFAULT_TABLE_ALIAS_KEYWORD =" as ";
	protected String m_tableAliasKeyword = DEFAULT_TABLE_ALIAS_KEYWORD;
	public DBMSSTORE()
	{
		setClusterWord("CLUSTER");
	}

	/**
	 * Drives the older load types. It validates the options, optionally stamps a load time or
	 * concatenates inputs through a view, checks existence, then runs the Update path or the
	 * drop/truncate, create, map, append and index path. Code condition checks follow specific
	 * steps.
	 */
	public void load(CodegenRequest request, ClassifierMap classifierMap) throws MdException
	{
		m_classifierMap = classifierMap;
		m_table = (PhysicalTable) this.getMetadataClass();
		setNickname(request);

		m_TLO = new TableLoaderOptions(m_classifierMap);

		String loadType = m_TLO.getLoadType();
		boolean dropIndex	= m_TLO.getDropIndex();
		boolean truncate	= m_TLO.getTruncate();
		// The globals start at -1. The -1 for etls_numIndex lets createIndexes tell at run time
		// whether dropIndexes ran, because dropIndexes replaces it with &sqlObs.
		request.addSourceCode("%global etls_tableExist;\n")
				.addSourceCode("%global etls_numIndex;\n")
				.addSourceCode("%global etls_lastTable;\n")
				.addSourceCode("%let etls_tableExist = -1; \n")
				.addSourceCode("%let etls_numIndex = -1; \n")
				.addSourceCode("%let etls_lastTable = &SYSLAST; \n\n");

		// Only Update, Append and Refresh are accepted, in any case. Anything else stops
		// generation with a CodegenException.
		if (!loadType.equalsIgnoreCase("Update") && !loadType.equalsIgnoreCase("Append") && !loadType.equalsIgnoreCase("Refresh"))
		{
			throw new CodegenException(bundle.messageString("DBMSSTORE.BadLoadTechnique.msg.txt", loadType));
		}

		try
		{
			request.genAdditionalSystemOptions(classifierMap);
		}
		catch (Exception exc)
		{
		}

		request.addSectionComment(bundle.getString("DBMSSTORE.DefineMacro.msg.notrans"))
				.addSourceCode("%macro etls_loader;\n\n").indent();

		AssociationList classifierSources = m_classifierMap.getClassifierSources();
		int size = classifierSources.size();
		String appendOption = m_TLO.getSpecificOptionValue(APPEND_OPTION);
		boolean fAppendOption = m_TLO.stringToBoolean(appendOption);

		// Several inputs are allowed only when the APPEND option is true, because they are
		// concatenated in the view step below. With two inputs and APPEND false, generation stops.
		if (size > 1 && !fAppendOption)
		{
			throw new CodegenException(bundle.getString("DBMSSTORE.MultipleInputs.msg.txt"));
		}

		String sysOptions = "";

		// With one input, that source's table options go into SYSOPT inside %nrquote so their
		// special characters are not resolved when SYSOPT is expanded. Otherwise SYSOPT is
		// emptied.
		if (size == 1)
		{
			PhysicalTableCG source = (PhysicalTableCG)request.getSourceTableCG(classifierMap);
			sysOptions = source.getSourceTableOptions(false);

			if (sysOptions.length() > 0)
			{
				request.addSourceCode("%let SYSOPT = %nrquote(").addSourceCode(sysOptions)
						.addSourceCode(");\n\n");
			}
			else
			{
				request.addSourceCode("%let SYSOPT = ;\n\n");
			}
		}
		else
		{
			request.addSourceCode("%let SYSOPT = ;\n\n");
		}

		String dbCase	= request.getGlobalData("Case");
		String specChar	= request.getGlobalData("SpecChar");
		List columns	= m_table.getColumns();
		boolean loadTimeFound = false;
		String loadTime	= m_TLO.getSpecificOptionValue("LoadTime");
		boolean loadTimeSpecified = true;

		// A blank LoadTime option falls back to the column name _LOADTM. loadTimeSpecified=false
		// then means a missing column is not an error.
		if (loadTime.trim().equals(""))
		{
			loadTime = DEFAULT_LOADTIME;
			loadTimeSpecified = false;
		}

		for (int i = 0; i < columns.size(); i++)
		{
			Column column = (Column) columns.get(i);
			String sasName	= column.getSASColumnName();

			// The match is case-sensitive when the Case global is "Y" and case-insensitive
			// otherwise. The first match ends the search, and its SAS type must be N because the
			// column receives a datetime number.
			if ((dbCase.equals("Y") && sasName.equals(loadTime)) || (!dbCase.equals("Y") && sasName.equalsIgnoreCase(loadTime)))
			{
				if (!column.getSASColumnType().equalsIgnoreCase("N"))
				{
					throw new CodegenException(bundle.messageString("DBMSSTORE.InvalidColumnType.msg.txt", loadTime));
				}

				loadTimeFound = true;

				break;
			}
		}

		// A load-time column named explicitly but absent from the target is an error. The default
		// name may be absent without error.
		if (!loadTimeFound && loadTimeSpecified)
		{
			throw new CodegenException(bundle.messageString("DBMSSTORE.InvalidColumnName.msg.txt", loadTime));
		}

		// A view is built when a load-time column is to be stamped or several inputs are to be
		// concatenated. For example, three inputs with APPEND true yield a set statement naming
		// all three data locations.
		if ((size > 0 && loadTimeFound) || (size > 1 && fAppendOption))
		{
			if (loadTimeFound)
			{
				request.addSectionComment(bundle.getString("DBMSSTORE.SetLoadTime.msg.notrans"));
			}

			String workTableName = request.getUniqueWorkTableName();

			// A view named with a unique work name is deleted first and then recreated. The rows
			// are read lazily from the source rather than copied.
			request.genTableDelete(workTableName)
					.addSourceCode("data work.").addSourceCode(workTableName)
					.addSourceCode(" / view=work.").addSourceCode(workTableName)
					.addSourceCode(";\n").indent()
					.addSourceCode("set ");

			// With a single input the view reads &SYSLAST with &SYSOPT, so the source options are
			// applied here.
			if (size == 1)
			{
				request.addSourceCode("&SYSLAST (&SYSOPT)");
			}
			else
			{
				if (fAppendOption)
				{
					for (int i = 0; i < size; i++)
					{
						PhysicalTable table					= (PhysicalTable) classifierSources.get(i);
						com.ralnoro.codegen.PhysicalTableCG cg	= (com.ralnoro.codegen.PhysicalTableCG) CodeGenUtil.getCodeGenClass(table);
						String location						= cg.getDataLocation(request);
						request.addSourceCode(location + "\n    ");
					}
				}
			}

			request.addSourceCode(";\n");

			if (loadTimeFound)
			{
				// A case-sensitive or special-character name is quoted by DBMSNamesUtil before it
				// is used as a data step variable name.
				if (dbCase.equals("Y") || specChar.equals("Y"))
				{
					loadTime = DBMSNamesUtil.getQuotedString(loadTime, false);
				}

				// Every row gets the same value, built from SYSDATE9 and SYSTIME, the session
				// start date and time, read with DATETIME20. The NOTE is written once, on the
				// first observation.
				request.addSourceCode("\n").addSourceCode(loadTime)
						.addSourceCode(" = input(\"&SYSDATE9 &SYSTIME\",DATETIME20.);\n\n")
						.addSourceCode("if _n_ eq 1 then \n").indent()
						.addSourceCode("put 'NOTE: ").addSourceCode(bundle.getString("DBMSSTORE.LoadtimeNote.msg.notrans")).addSourceCode(" ' ")
						.addSourceCode(loadTime).addSourceCode(" datetime20.;\n").unIndent();
			}

			// SYSLAST and etls_lastTable are pointed at the view, so later steps read the stamped
			// or concatenated rows.
			request.unIndent().addSourceCode("run;\n\n").genRCSetCall("&syserr")
					.addSourceCode("%let SYSLAST = work.").addSourceCode(workTableName).addSourceCode(";\n")
					.addSourceCode("%let etls_lastTable = &SYSLAST; \n");

			// SYSOPT is cleared once its options have been applied inside the view, so they are
			// not applied a second time.
			if (sysOptions.length() > 0)
			{
				request.addSourceCode("%let SYSOPT = ;\n\n");
			}
			else
			{
				request.addSourceCode("\n");
			}
		}

		exist(request);

		// Update creates the table if it is missing, maps columns, builds indexes before updating,
		// and then runs update.
		if (loadType.equalsIgnoreCase("Update"))
		{
			create(request);
			columnMapping(request);
			createIndexes(request);
			update(request);
			this.genCodeConditionCheck(request, "Condition4");
		}
		else if (!loadType.equalsIgnoreCase("Append") || dropIndex)
		{
			request.addSourceCode("%if (&etls_tableExist gt 0) %then \n")
					.addSourceCode("%do;  ").addCommentLine(bundle.getString("DBMSSTORE.TableExists.msg.notrans"))
					.addSourceCode("\n").indent();

			// Indexes are dropped when dropIndex is set, except for Refresh without truncate. In
			// that case the table itself is dropped along with its indexes. For example, Refresh
			// with dropIndex and truncate drops indexes, while Refresh with dropIndex alone does
			// not.
			if ((dropIndex && !loadType.equalsIgnoreCase("Refresh") || (dropIndex && truncate)))
			{
				dropIndexes(request);
			}

			if (loadType.equalsIgnoreCase("Refresh"))
			{
				if (truncate)
				{
					truncate(request);
					this.genCodeConditionCheck(request, "Condition8");
				}
				else
				{
					drop(request);
					this.genCodeConditionCheck(request, "Condition6");
				}
			}

			request.unIndent().addSourceCode("%end;  ").addCommentLine(bundle.getString("DBMSSTORE.TableExists.msg.notrans"))
					.addSourceCode("\n");
		}

		// Every non-Update type creates the table when it does not exist, maps, appends, and only
		// then creates indexes. The createIndexes guard decides at run time whether that is
		// needed.
		if (!loadType.equalsIgnoreCase("Update"))
		{
			create(request);
			columnMapping(request);
			append(request);
			this.genCodeConditionCheck(request, "Condition4");
			createIndexes(request);
		}

		if (m_mapFlag)
		{
			request.genTableDelete("work.mapped");
		}

		// The macro is closed and invoked immediately. Conditions 1 to 3 are emitted after the
		// invocation, outside the macro.
		request.unIndent().addSourceCode("%mend etls_loader;\n").addSourceCode("%etls_loader;\n\n");

		this.genCodeConditionCheck(request, "Condition1");
		this.genCodeConditionCheck(request, "Condition2");
		this.genCodeConditionCheck(request, "Condition3");
	}

	/**
	 * Drives the model-based load. It checks the load-time column, builds the optional view, maps,
	 * and checks existence. It then branches on the load style: Update uses SQL matching or
	 * modify, Replace deletes rows or drops and recreates, and any other style appends. Index and
	 * constraint handling is placed before and after loading, according to the model.
	 */
	public void load2(CodegenRequest request, ClassifierMap classifierMap) throws MdException
	{
		m_classifierMap = classifierMap;
		m_table = (PhysicalTable) this.getMetadataClass();
		setNickname(request);

		m_TLM = new TableLoaderModel(m_classifierMap);
		String loadStyle = m_TLM.getLoadStyleValue();

		m_TLO = new TableLoaderOptions(m_classifierMap);
		request.addSourceCode("%global etls_tableExist;\n")
				.addSourceCode("%global etls_numIndex;\n")
				.addSourceCode("%global etls_lastTable;\n")
				.addSourceCode("%let etls_tableExist = -1; \n")
				.addSourceCode("%let etls_numIndex = -1; \n")
				.addSourceCode("%let etls_lastTable = &SYSLAST; \n\n");

		try
		{
			request.genAdditionalSystemOptions(classifierMap);
		}
		catch (MdException exc)
		{
		}

		request.addSectionComment(bundle.getString("DBMSSTORE.DefineMacro.msg.notrans"))
				.addSourceCode("%macro etls_loader;\n\n").indent();

		AssociationList classifierSources = m_classifierMap.getClassifierSources();
		int size = classifierSources.size();

		String sysOptions = "";

		if (size == 1)
		{
			PhysicalTableCG source = (PhysicalTableCG)request.getSourceTableCG(classifierMap);
			sysOptions = source.getSourceTableOptions(false);

			if (sysOptions.length() > 0)
			{
				request.addSourceCode("%let SYSOPT = %nrquote(").addSourceCode(sysOptions)
						.addSourceCode(");\n\n");
			}
			else
			{
				request.addSourceCode("%let SYSOPT = ;\n\n");
			}
		}
		else
		{
			request.addSourceCode("%let SYSOPT = ;\n\n");
		}

		String dbCase	= request.getGlobalData("Case");
		String specChar	= request.getGlobalData("SpecChar");
		List columns	= m_table.getColumns();
		boolean loadTimeFound = false;
		String loadTime	= m_TLM.getLoadTimeSASColumnName();
		boolean loadTimeSpecified = true;

		if (loadTime.trim().equals(""))
		{
			loadTime = DEFAULT_LOADTIME;
			loadTimeSpecified = false;
		}

		for (int i = 0; i < columns.size(); i++)
		{
			Column column = (Column) columns.get(i);
			String sasName	= column.getSASColumnName();

			if ((dbCase.equals("Y") && sasName.equals(loadTime)) || (!dbCase.equals("Y") && sasName.equalsIgnoreCase(loadTime)))
			{
				if (!column.getSASColumnType().equalsIgnoreCase("N"))
				{
					throw new CodegenException(bundle.messageString("DBMSSTORE.InvalidColumnType.msg.txt", loadTime));
				}

				loadTimeFound = true;

				break;
			}
		}

		if (!loadTimeFound && loadTimeSpecified)
		{
			throw new CodegenException(bundle.messageString("DBMSSTORE.InvalidColumnName.msg.txt", loadTime));
		}

		// Unlike load, several inputs are concatenated here without needing an APPEND option.
		if ((size > 0 && loadTimeFound) || (size > 1))
		{
			if (loadTimeFound)
			{
				request.addSectionComment(bundle.getString("DBMSSTORE.SetLoadTime.msg.notrans"));
			}

			String workTableName = request.getUniqueWorkTableName();

			request.genTableDelete(workTableName)
					.addSourceCode("data work.").addSourceCode(workTableName)
					.addSourceCode(" / view=work.").addSourceCode(workTableName)
					.addSourceCode(";\n").indent()
					.addSourceCode("set ");

			if (size == 1)
			{
				request.addSourceCode("&SYSLAST (&SYSOPT)");
			}
			else
			{
				for (int i = 0; i < size; i++)
				{
					PhysicalTable table					= (PhysicalTable) classifierSources.get(i);
					com.ralnoro.codegen.PhysicalTableCG cg	= (com.ralnoro.codegen.PhysicalTableCG) CodeGenUtil.getCodeGenClass(table);
					String location						= cg.getDataLocation(request);
					request.addSourceCode(location + "\n    ");
				}
			}

			request.addSourceCode(";\n");

			if (loadTimeFound)
			{
				if (dbCase.equals("Y") || specChar.equals("Y"))
				{
					loadTime = DBMSNamesUtil.getQuotedString(loadTime, false);
				}

				request.addSourceCode("\n").addSourceCode(loadTime)
						.addSourceCode(" = input(\"&SYSDATE9 &SYSTIME\",DATETIME20.);\n\n")
						.addSourceCode("if _n_ eq 1 then \n").indent()
						.addSourceCode("put 'NOTE: ").addSourceCode(bundle.getString("DBMSSTORE.LoadtimeNote.msg.notrans")).addSourceCode(" ' ")
						.addSourceCode(loadTime).addSourceCode(" datetime20.;\n").unIndent();
			}

			request.unIndent().addSourceCode("run;\n\n").genRCSetCall("&syserr")
					.addSourceCode("%let SYSLAST = work.").addSourceCode(workTableName).addSourceCode(";\n")
					.addSourceCode("%let etls_lastTable = &SYSLAST; \n");

			if (sysOptions.length() > 0)
			{
				request.addSourceCode("%let SYSOPT = ;\n\n");
			}
			else
			{
				request.addSourceCode("\n");
			}
		}

		// Here mapping happens before the existence check, so etls_lastTable already names the
		// mapped rows when the loading steps read it.
		request.genJobStatusUpdateBefore(m_table);
		columnMapping(request);
		exist(request);

		// Constraints and indexes are created together with a new table only when the engine
		// supports them and the model's before setting is neither OFF nor ASIS.
		boolean constraintBefore = (getConstraintSupport()) && (!m_TLM.getConstraintBeforeValue().equals("OFF")) && (!m_TLM.getConstraintBeforeValue().equals("ASIS")) ? true : false;
		boolean indexBefore = (getIndexSupport()) && !(m_TLM.getIndexBeforeValue().equals("OFF") | m_TLM.getIndexBeforeValue().equals("ASIS")) ? true : false;

		Index updateIndex	= null;

		if (loadStyle.equalsIgnoreCase("Update"))
		{
			// load2 initialises this flag for Update, because dropIndexes fills it only when a row
			// matches.
			request.addSourceCode("%let etls_hasUpdateIndex=0; \n\n");
		}

		// When the model replaces the table, creation happens later, after the drop in the Replace
		// branch.
		if (!m_TLM.isReplacingTable())
		{
			this.create(request, true, constraintBefore, indexBefore);
		}

		boolean createNewRowsTable = false;

		if (loadStyle.equalsIgnoreCase("Update"))
		{
			// With no ModifyUsingIndex choice, the index kept for the update is the first one
			// whose column list equals the selected match columns in size and order. Columns are
			// compared by object identity. For example, match columns [ID, REG] select an index on
			// (ID, REG), but not one on (REG, ID).
			if (!m_TLM.getNewRowsValue().equals("ModifyUsingIndex") && !m_TLM.getMatchingRowsValue().equals("ModifyUsingIndex"))
			{
				int i = 0;

				while (i < m_table.getIndexes().size())
				{
					Index checkIndexMatch = (Index) m_table.getIndexes().get(i);
					List checkList	= null;

					// Work tables use getColumns(); other tables use getColumns(true), the same
					// split as genSingleIndex makes.
					if (m_table instanceof WorkTable)
					{
						checkList = checkIndexMatch.getColumns();
					}
					else
					{
						checkList = checkIndexMatch.getColumns(true);
					}

					if (m_TLM.getSelectedMatchColumns().size() == checkList.size())
					{
						int j		= 0;
						boolean ok	= true;

						while (j < checkList.size())
						{
							if (checkList.get(j) != m_TLM.getSelectedMatchColumns().get(j))
							{
								ok = false;

								break;
							}

							j++;
						}

						if (ok)
						{
							updateIndex	= checkIndexMatch;
							// Setting i past the end ends the outer loop, and the check below
							// skips the increment so the sentinel survives the loop test.
							i		= m_table.getIndexes().size() + 1;
						}
					}

					if (i != m_table.getIndexes().size() + 1)
					{
						i++;
					}
				}
			}
			else
			{
				updateIndex	= m_TLM.getModifyUsingIndex();
			}

			// The SQL path is taken when neither the matching-rows choice nor the new-rows choice
			// contains "Modify". Otherwise loadWithMod handles both.
			if (m_TLM.getMatchingRowsValue().indexOf(MODIFY) < 0 && m_TLM.getNewRowsValue().indexOf(MODIFY) < 0)
			{
				this.updateCIPreLoad(request, true, updateIndex);

				// Skip for new rows means no new-rows table is built. Any other choice makes
				// loadWithSQLMatching collect unmatched rows into etls_newrecords, which the
				// insert or append below then reads.
				boolean ignoreNewRows = m_TLM.getNewRowsValue().equals("Skip");
				boolean updateMatchingRows = m_TLM.getMatchingRowsValue().equals("SQLSet");

				if (!ignoreNewRows)
				{
					createNewRowsTable = true;
				}

				// The row count is taken at run time, so SQL matching runs only against a target
				// that already has rows.
				request.genGetNumRows(getDataLocation(request), "etls_targetHasRows", true, "1")
						.addSourceCode("\n%if (&etls_targetHasRows) %then \n")
						.addSourceCode("%do;  /* if has rows */ \n").indent();

				/* already updated the Constraints/Indexes prior to table update */
				this.loadWithSQLMatching(request, updateMatchingRows, createNewRowsTable);

				request.unIndent().addSourceCode("%end; /* if has rows */ \n\n");

				// With Skip for new rows, an empty target would receive nothing. This %else fills
				// it by appending the whole input, and a note says new rows will be ignored on
				// later runs.
				if (ignoreNewRows)
				{
					request.addSourceCode("%else \n")
							.addSourceCode("%do; /* else no rows */ \n").indent();

					this.loadWithAppend(request);

					request.addSourceCode("%put NOTE: Empty base table was initialized with input from this run.; \n")
							.addSourceCode("%put NOTE: With Skip-New option, new records will be ignored in subsequent runs.; \n");

					request.unIndent().addSourceCode("%end;  /* else no rows */ \n\n");
				}
			}
			else
			{
				this.updateCIPreLoad(request, true, updateIndex);
				this.loadWithMod(request);
			}
		}
		else if (m_TLM.getLoadStyleValue().equalsIgnoreCase("Replace"))
		{
			String deleteChoice = m_TLM.getReplaceType();

			// Rows are emptied in place when the model asks for Delete or Truncate and the engine
			// supports deleting all rows. This %else relies on a %if block ending just before it.
			// Otherwise foreign keys, then the table, are dropped and the table is recreated with
			// its before-load constraints and indexes.
			if ((deleteChoice.equalsIgnoreCase("Delete") || deleteChoice.equalsIgnoreCase("Truncate")) && this.getDeleteAllRowsSupport())
			{
				request.addSourceCode("%else \n")
						.addSourceCode("%do;  /* else table exists */ \n").indent();

				this.deleteAllRows(request, deleteChoice.equals("Truncate"));
				this.genCodeConditionCheck(request, "Condition8");

				request.unIndent().addSourceCode("%end; /* else table exists */ \n\n");

				this.updateCIPreLoad(request, false);
			}
			else
			{
				this.dropFKeysBeforeTableDelete(request);
				this.drop(request);
				this.genCodeConditionCheck(request, "Condition6");
				this.create(request, false, constraintBefore, indexBefore);
			}
		}
		else
		{
			// For non-Update, non-Replace styles, true means the CI block continues as the %else
			// of a %if emitted just before it.
			this.updateCIPreLoad(request, true);
		}

		// New rows are written after pre-load CI handling. With the SQL path above, etls_lastTable
		// then names only the new rows.
		if (m_TLM.getNewRowsValue().equals("InsertSQL"))
		{
			this.loadWithSQLInsert(request);
		}
		else if (m_TLM.getNewRowsValue().equals("AppendProc"))
		{
			this.loadWithAppend(request);
		}

		/* Note: ModifyUsingIndex, if selected, is performed in loadWithMod() above */
		this.updateCIPostLoad(request, updateIndex);

		if (createNewRowsTable)
		{
			request.genTableDelete("work." + NEWROWSTABLE);
		}

		if (m_mapFlag)
		{
			request.genTableDelete("work.mapped");
		}

		request.genJobStatusUpdateAfter(m_table);

		request.unIndent().addSourceCode("%mend etls_loader;\n").addSourceCode("%etls_loader;\n\n");

		this.genCodeConditionCheck(request, "Condition1");
		this.genCodeConditionCheck(request, "Condition2");
		this.genCodeConditionCheck(request, "Condition3");
	}

	//code-gen routine to set options depending on load model for use later post-tableexists-check
	private void updateCIPreLoad(CodegenRequest request, boolean tableCheckSectionOngoing) throws MdException
	{
		// Passes no index to skip, so a pre-load drop removes every index.
		this.updateCIPreLoad(request, tableCheckSectionOngoing, null);
	}
	
	/**
	 * Emits a comment listing the CI choices, then either the synchronising steps or plain drops
	 * for the OFF choices. Both run inside a table-exists block. That block is an %else continuing
	 * the caller's %if when tableCheckSectionOngoing is true, and otherwise a fresh %if on
	 * &etls_tableExist = 1.
	 */
	public void updateCIPreLoad(CodegenRequest request, boolean tableCheckSectionOngoing, Index updateIndex) throws MdException
	{
		String infoMsg = m_TLM.getCIActionsSelected(",", true);
		request.addSourceCode("/* Loader CI Selections: " + infoMsg + " */\n\n");

		if (m_TLM.isSyncCIPreLoadNeeded())
		{
			boolean boolTableCheckSection = !m_TLM.isSyncCIPostLoadNeeded(); //no table exists check if do-postload-sync
			if (boolTableCheckSection)
			{
				if (tableCheckSectionOngoing)
				{
					request.addSourceCode("%else \n");
				}
				else
				{
					request.addSourceCode("%if (&etls_tableExist = 1) %then \n");
				}
				request.addSourceCode("%do;  /* table exists */ \n\n").indent();
			}

			// The sync runs only when syncCISetup agrees. The default here returns true;
			// subclasses may refuse.
			if (syncCISetup(request, updateIndex))
			{
				this.syncCIPreLoad(request);
			}

			if (boolTableCheckSection)
			{
				request.unIndent().addSourceCode("%end;  /* table exists */ \n\n");
			}
		}
		else if ((m_TLM.isConstraintEnabled() && m_TLM.getConstraintBeforeValue().equals("OFF")) || (m_TLM.isIndexEnabled() && m_TLM.getIndexBeforeValue().equals("OFF")))
		{
			if (tableCheckSectionOngoing)
			{
				request.addSourceCode("%else \n");
			}
			else
			{
				request.addSourceCode("%if (&etls_tableExist = 1) %then \n");
			}

			request.addSourceCode("%do;  /* table exists */ \n\n").indent();

			// Only kinds that are enabled with a before value of OFF are dropped. updateIndex is
			// passed down so the index needed by the update survives.
			boolean constraintBeforeOff	= m_TLM.isConstraintEnabled() && m_TLM.getConstraintBeforeValue().equals("OFF") ? true : false;
			boolean indexBeforeOff		= m_TLM.isIndexEnabled() && m_TLM.getIndexBeforeValue().equals("OFF") ? true : false;
			this.dropCI(request, constraintBeforeOff, indexBeforeOff, updateIndex);

			request.unIndent().addSourceCode("%end;  /* table exists */ \n\n");
		}
	}


	//code-gen routine for dropping CI data techs
	public void dropCI(CodegenRequest request, boolean dropConstraintsFlag, boolean dropIndexesFlag, Index indexToSkip) throws MdException
	{
		if (dropConstraintsFlag)
		{
			dropConstraints(request);
		}

		if (dropIndexesFlag)
		{
			dropIndexes(request, indexToSkip);
		}
	}

	//code-gen routine for setting options depending on load model for use later post-tableexists-check
	public void updateCIPostLoad(CodegenRequest request, Index updateIndex) throws MdException
	{
		if (!m_TLM.isCIPostLoadNeeded())
		{
			return; //nothing to do
		}

		if (m_TLM.isSyncCIPostLoadNeeded())
		{
			boolean boolTableIsSync = true;
			if (!m_TLM.isSyncCIPreLoadNeeded()) //will already have checked if do-preload-sync
			{
				boolTableIsSync = syncCISetup(request, updateIndex);
			}

			if (boolTableIsSync)
			{
				syncCIPostLoad(request, updateIndex);
			}
		}
		else
		{
			String action = m_TLM.getPostLoadIActionNeeded()
			,      action2 = m_TLM.getPostLoadCActionNeeded();

			if (!action.equals(""))
			{
				// When the index action applies only after initial creation and the table is not
				// being replaced, the action is wrapped to run only when the table did not exist
				// before the load.
				boolean wrapTableNotExists = m_TLM.isIndexAfterInit() && !m_TLM.isReplacingTable();
				if (wrapTableNotExists)
				{
					request.addSourceCode("%if not &etls_tableExist %then \n")
							.addSourceCode("%do; \n").indent();
				}

				if (action.equals("DROP"))
				{
					dropIndexes(request, null);
				}
				else if (action.equals("CREATE"))
				{
					List indexesNeeded = getIndexesToCreate();
					// With index before OFF, dropIndexes skipped updateIndex, so it is taken out
					// of the create list. The walk goes backwards so each removal leaves the
					// positions still to be visited unchanged. Matching is by FQID.
					if (updateIndex != null && m_TLM.getIndexBeforeValue().equals("OFF"))
					{
						int size = indexesNeeded.size(); 
						for (int i = size-1; i >= 0; i--)
						{
							Index index = (Index)indexesNeeded.get(i);
							if (index.getFQID().equals(updateIndex.getFQID()))
							{
								indexesNeeded.remove(i); //don't re-create already created
							}
						}
					}

					createIndexes2(request, indexesNeeded);
				}
				
				if (wrapTableNotExists)
				{
					request.unIndent().addSourceCode("%end; \n");
				}
			}

			if (!action2.equals(""))
			{
				// The same initial-creation wrapping as for indexes, driven by the constraint
				// setting.
				boolean wrapTableNotExists = m_TLM.isConstraintAfterInit() && !m_TLM.isReplacingTable();
				if (wrapTableNotExists)
				{
					request.addSourceCode("%if not &etls_tableExist %then \n")
							.addSourceCode("%do; \n").indent();
				}

				if (action2.equals("DROP"))
				{
					dropConstraints(request);
				}
				else if (action2.equals("CREATE"))
				{
					createConstraints(request);
				}

				if (wrapTableNotExists)
				{
					request.unIndent().addSourceCode("%end; \n");
				}
			}
		}
	}


	//code gen routine to generate truncate/delete all rows code for replacing table rows
	public void deleteAllRows(CodegenRequest request, boolean boolTruncate) throws MdException
	{
		String sqlSelect = "";
		request.addSectionComment(bundle.getString("DBMSSTORE.Truncate.msg.notrans"))
				.genPercentPutStatement(bundle.getString("DBMSSTORE.Truncate.note.sasmacro.notrans"));
		request.addSourceCode("proc sql;\n").indent();
		genConnect(request);
		request.addSourceCode("reset noprint; \n\n");

		genExecuteBegin(request, sqlSelect);
		if (boolTruncate && this.getTruncateSupport())
		{
			genTruncate(request);
		}
		else
		{
			genDeleteAll2(request);
		}

		genExecuteEnd(request, sqlSelect);


		genExecuteCommit(request, sqlSelect);

		genDisconnect(request);

		request.unIndent()
				.addSourceCode("quit; \n\n")
				.genRCSetCall("&sqlrc");
	}


	//technique-specific model code to add options into table specification of sql insert statement
	public String getSQLInsertOptions()
	{
		return "";
	}

	//code generation support to perform preliminary cleansing tasks prior to matching rows
	public void genMatchingRowsPrelim(CodegenRequest request)
	{

	}

	//code gen routine for updating matching rows with sql set and collecting new rows into a temporary table
	public void loadWithSQLMatching(CodegenRequest request, boolean bUpdate, boolean createNewRowsTable) throws MdException
	{
		String dataSet					= this.getDataLocation(request);

		List columns					= m_table.getColumns();
		StringBuffer sql				= this.getDSOptions(true);

		String indent1 = "                    ";
		String indent2 = indent1 + "     ";
		StringBuffer where = new StringBuffer(indent1 + "where");
		StringBuffer exists = new StringBuffer("where");
		StringBuffer set = new StringBuffer("set");

		List keysSelected = m_TLM.getSelectedMatchColumns();

		if (keysSelected.size() > 0)
		{
			List keysSas = new ArrayList();
			List keys	 = new ArrayList();
			List nonKeyNames = new ArrayList();
			List nonKeyTypes = new ArrayList();

			for (int i = 0; i < keysSelected.size(); i++)
			{
				String sasName = ((Column) keysSelected.get(i)).getSASColumnName();
				keysSas.add(sasName);
			}

			for (int i = 0; i < columns.size(); i++)
			{
				Column column = (Column) columns.get(i);
				com.ralnoro.codegen.ColumnCG cg = (com.ralnoro.codegen.ColumnCG) CodeGenUtil.getCodeGenClass(column);
				String name	= cg.getColumnName(request, false);
				String key	= column.getSASColumnName();

				// Keys are recognised by SAS column name, but the lists hold the generated column
				// names so the emitted SQL uses the target's spelling.
				if (keysSas.indexOf(key) < 0)
				{
					nonKeyNames.add(name);
					nonKeyTypes.add(column.getSASColumnType());
				}
				else
				{
					keys.add(name);
				}
			}

			if (keys.size() <= 0)
			{
				throw new CodegenException(bundle.getString("DBMSSTORE.NoKeysSelected.msg.txt"));
			}

			// For keys ID and REG, where becomes " m.ID=t.ID and m.REG=t.REG" with line breaks.
			// exists becomes " ID in (select distinct ID from &etls_lastTable) and REG in (...)",
			// which limits the update to target rows whose key values occur in the input.
			for (int i = 0; i < keys.size(); i++)
			{
				String value = (String) keys.get(i);

				if (i > 0)
				{
					where.append(" and \n" + indent2);
				}

				where.append(" m." + value + "=t." + value);

				if (i > 0)
				{
					exists.append(" and \n        ");
				}

				exists.append(" " + value + " in (select distinct " + value + " from &etls_lastTable)");
			}

			if (bUpdate)
			{
				genMatchingRowsPrelim(request);
			}

			request.addSourceCode("proc sql ").addSourceCode(getSQLInsertOptions()).addSourceCode("; \n").indent();

			if (bUpdate)
			{
				for (int i = 0; i < nonKeyNames.size(); i++)
				{
					String name = (String) nonKeyNames.get(i);
					String field = name;

					if (i > 0)
					{
						set.append(",\n      ");
					}

					// Unless missing checks are off, a missing input value ("" for character, .
					// for numeric) keeps the target value. For example, t.AMT=. yields m.AMT.
					if (!m_TLM.getNoMissingCheck())
					{
						field = "case when t." + name + "=" + (((String) nonKeyTypes.get(i)).equalsIgnoreCase("C") ? "\"\"" : ".") + " then m." + name + " else t." + name + " end";
					}

					set.append(" " + name + " = (select " + field + " from &etls_lastTable as t \n" + where + ")");
				}

				request.addCommentLine(bundle.getString("DBMSSTORE.UpdateRecords.msg.notrans"))
						.addSourceCode("update ").addSourceCode(dataSet).addSourceCode(sql.toString()).addSourceCode(" as m\n").indent()
						.addSourceCode(set.toString()).addSourceCode("\n").indent().addSourceCode(exists).addSourceCode("\n").unIndent().unIndent()
						.addSourceCode(";\n\n");
			}

			// The new-rows table holds input rows with no matching target row. After it is
			// created, SYSLAST names it, and etls_lastTable and SYSOPT are reset, so the later
			// insert or append reads only these rows without reapplying source options.
			if (createNewRowsTable)
			{
				request.addCommentLine(bundle.getString("DBMSSTORE.CreateTempTable.msg.notrans"))
						.addSourceCode("create table " + NEWROWSTABLE + " as \n").indent()
						.addSourceCode("select * \n").indent()
						.addSourceCode("from &etls_lastTable as t \n").indent()
						.addSourceCode("where not exists \n")
						.addSourceCode("   (select * from ").addSourceCode(dataSet).addSourceCode(sql.toString()).addSourceCode(" as m \n").addSourceCode(where.toString()).addSourceCode(")\n").unIndent().unIndent().unIndent()
						.addSourceCode("; \n\n").unIndent().addSourceCode("quit;\n\n")
						.addSourceCode("%let etls_lastTable = &SYSLAST;\n\n")
						.addSourceCode("%let SYSOPT = ; \n\n");
			}
			else
			{
				request.unIndent().addSourceCode("quit;\n\n");
			}

			request.genRCSetCall("&sqlrc");
		}
		else
		{
			throw new CodegenException(bundle.getString("DBMSSTORE.NoKeysSelected.msg.txt"));
		}
	}


	//code gen routine for appending new rows with sql insert into
	public void loadWithSQLInsert(CodegenRequest request) throws MdException
	{
		// Inserts every input row into the target with one insert-select. The same target column
		// list names the insert columns and the selected columns, so the input must carry the
		// target's column names.
		String dataSet					= this.getDataLocation(request);
		AssociationList columnsTarget	= m_table.getColumns();
		StringBuffer sql				= this.getDSOptions(true);
		String columnListT				= request.makeColumnList(columnsTarget, false, "    ", false, ",", "");
		String tablename				= "&" + "etls_lastTable";

		request.addSourceCode("proc sql ").addSourceCode(getSQLInsertOptions()).addSourceCode("; \n\n").indent()
		.addCommentLine(bundle.getString("DBMSSTORE.InsertRecords.msg.notrans"));

		// Data set options go in their own parentheses after the table, before the column list.
		request.addSourceCode("insert into ").addSourceCode(dataSet).addSourceCode(sql.toString()).addSourceCode(" \n").indent()
		.addSourceCode("(");

		request.addSourceCode(columnListT).addSourceCode(")\n")
		.addSourceCode("select \n").addSourceCode(request.getDefaultIndent()).addSourceCode(" ").addSourceCode(columnListT).addSourceCode("\n").indent()
		.addSourceCode("from " + tablename + " \n").unIndent().unIndent()
		.addSourceCode("; \n\n");

		request.unIndent().addSourceCode("quit;\n\n")
		.genRCSetCall("&sqlrc");
	}



	/**
	 * Appends without the job-status calls, because load2 emits those itself, then runs the
	 * Condition4 check.
	 */
	public void loadWithAppend(CodegenRequest request) throws MdException
	{
		append(request, false);
		this.genCodeConditionCheck(request, "Condition4");
	}


	//codegen for updating matching rows and adding new rows with modify
	public void loadWithMod(CodegenRequest request) throws MdException
	{
		String dataSet					= this.getDataLocation(request);
		StringBuffer sql				= this.getDSOptions(true);
		AssociationList columnsTarget	= m_table.getColumns();
		// Skip on either side turns that half off. For example, Skip for matching rows with an
		// insert choice for new rows emits only the output branch.
		boolean modMatches = m_TLM.getMatchingRowsValue().equals("Skip") ? false : true;
		boolean modNews	= m_TLM.getNewRowsValue().equals("Skip")	? false : true;

		if (m_TLM.getMatchingRowsValue().equals("ModifyByColumn") || m_TLM.getNewRowsValue().equals("ModifyByColumn"))
		{
			boolean noMissingCheck = m_TLM.getNoMissingCheck();
			String modifyOptions = "";
			if (noMissingCheck)
			{
				// When set, values missing in the input do not overwrite target values in the
				// modify.
				modifyOptions += "updatemode = nomissingcheck \n";
			}

			List matchKeys = m_TLM.getSelectedMatchColumns();

			if (matchKeys.size() > 0)
			{
				String keysSas = request.makeColumnList(matchKeys, "   ");

				if (modMatches)
				{
					genMatchingRowsPrelim(request);
				}

				// Must run before the data step. Its return value tells genLibname after the step
				// whether the original libname needs to be restored.
				boolean rrExp = genRereadExposure(request);

				request.addSourceCode("data " + dataSet + "; \n\n").indent()
						.addSourceCode("modify " + dataSet + sql.toString() + " \n")
						.addSourceCode("       &etls_lastTable");

				if (modifyOptions.length() > 0)
				{
					request.addSourceCode("\n       " + modifyOptions);
				}

				request.addSourceCode("; \n\n")
						.addSourceCode("by " + keysSas + ";\n\n");

				// _DSENMR from a by-group modify means the input row has no match, so it is
				// written as a new row. _SOK means a match, so the row is replaced.
				if (modNews)
				{
					request.addCommentLine(bundle.getString("DBMSSTORE.RecordDoesNotExist.msg.notrans"))
							.addSourceCode("if %sysrc(_DSENMR) eq _iorc_ then \n").indent()
							.addSourceCode("output; \n\n").unIndent();
				}

				if (modMatches)
				{
					request.addCommentLine(bundle.getString("DBMSSTORE.RecordExists.msg.notrans"));

					if (modNews)
					{
						request.addSourceCode("else ");
					}

					request.addSourceCode("if %sysrc(_SOK) eq _iorc_ then \n").indent()
							.addSourceCode("replace; \n\n").unIndent();
				}

				// Both are reset after each row so a not-found return code does not carry into the
				// next observation or mark the step as failed.
				request.addSourceCode("_iorc_ = 0; \n")
						.addSourceCode("_error_ = 0; \n\n").unIndent()
						.addSourceCode("run; \n\n").genRCSetCall("&syserr");

				this.genLibname(request, rrExp);
			}
			else
			{
				throw new CodegenException(bundle.getString("DBMSSTORE.NoKeysSelected.msg.txt"));
			}
		}
		else if (m_TLM.getMatchingRowsValue().equals("ModifyUsingIndex") || m_TLM.getNewRowsValue().equals("ModifyUsingIndex"))
		{
			/* ModifyUsingIndex is used for m_TLM.getMatchingRows or m_TLM.getNewRows */
			String sameIndexName = "";
			Index sameIndex = m_TLM.getModifyUsingIndex();
			if (sameIndex != null)
			{
				sameIndexName = sameIndex.getName();
			}

			List indexes = m_table.getIndexes();

			// Besides a chosen index, the target must have at least one index; otherwise
			// generation stops with a no-index error.
			if (sameIndexName != null && sameIndexName.length() != 0 && indexes.size() > 0)
			{
				List matchIndexSourceColumns = new ArrayList();
				List cols = sameIndex.getColumns(false);

				for (int i = 0, cnt = cols.size(); i < cnt; i++ )
				{
					String colname = ((Column)cols.get(i)).getSASColumnName();
					matchIndexSourceColumns.add(colname);
				}

				StringBuffer rename = new StringBuffer("(rename=(");
				StringBuffer mod = new StringBuffer("");
				StringBuffer setMissing = new StringBuffer("");
				int count = 0;

				// Every target column outside the index is renamed on input to etls_tempN, so the
				// keyed modify can fill the original names from the target before the input values
				// are copied back. For example, columns ID, NAME and AMT with an index on ID give
				// rename NAME=etls_temp0 and AMT=etls_temp1.
				for (int i = 0; i < columnsTarget.size(); i++)
				{
					Column column = (Column) columnsTarget.get(i);

					if (matchIndexSourceColumns.indexOf(column.getSASColumnName()) < 0)
					{
						String name = ((ColumnCG) CodeGenUtil.getCodeGenClass(column)).getColumnName(request, false);
						String temp = "etls_temp" + String.valueOf(count);

						if (count > 0)
						{
							rename.append("\n          ");
						}

						rename.append(name + " = " + temp);

						// With missing checks on and matching enabled, each copy is guarded. For
						// example, "if etls_temp0 ne "" then NAME = etls_temp0;" keeps a target
						// value when the input value is blank.
						if (!m_TLM.getNoMissingCheck() && modMatches)
						{
							mod.append("if " + temp + " ne " + (column.getSASColumnType().equalsIgnoreCase("C") ? "\"\"" : ".") + " then ");
						}

						mod.append(name + " = " + temp + ";\n");

						// With missing checks on, each non-index column is set back to missing
						// after the row is written.
						if (!m_TLM.getNoMissingCheck())
						{
							setMissing.append(name + " = " + (column.getSASColumnType().equalsIgnoreCase("C") ? "\"\"" : ".") + ";\n");
						}

						count++;
					}
				}

				rename.append("))");

				boolean rrExp = genRereadExposure(request);

				request.addSourceCode("data " + dataSet + "; \n\n").indent()
						.addSourceCode("set &etls_lastTable \n").indent().indent()
						.addSourceCode(" " + rename.toString() + "\n").unIndent().unIndent()
						.addSourceCode("; \n\n");

				genModIndexStatement(request, dataSet, sameIndex, m_TLM.getIndexUniqueValue());

				// With both halves on, the test is the three not-found codes or _SOK. With only
				// matching rows it is _SOK, and with only new rows it is the not-found codes.
				request.addSourceCode("if ")
						.addSourceCode(modNews ? MODIFY_NEW_CONDITION : MODIFY_UPDATE_CONDITION)
						.addSourceCode((modNews && modMatches) ? " or \n   %sysrc(_SOK) eq _iorc_" : "")
						.addSourceCode(" then  \n").addSourceCode("do; \n").indent()
						.addSourceCode(mod);

				if (modNews && modMatches)
				{
					request.addSourceCode("\n").addCommentLine(bundle.getString("DBMSSTORE.RecordExists.msg.notrans"))
							.addSourceCode("if %sysrc(_SOK) eq _iorc_ then \n").indent();
				}

				if (modMatches)
				{
					request.addSourceCode("replace; \n");

					if (modNews)
					{
						request.unIndent().addSourceCode("\n")
								.addCommentLine(bundle.getString("DBMSSTORE.RecordDoesNotExist.msg.notrans"))
								.addSourceCode("else \n").indent();
					}
				}

				if (modNews)
				{
					request.addSourceCode("output; \n\n");

					if (modMatches)
					{
						request.unIndent();
					}
				}

				if (setMissing.length() != 0)
				{
					request.addSourceCode(setMissing);
				}

				request.unIndent().addSourceCode("end; \n\n")
						.addSourceCode("_iorc_ = 0; \n")
						.addSourceCode("_error_ = 0; \n\n").unIndent()
						.addSourceCode("run; \n\n").genRCSetCall("&syserr");

				this.genLibname(request, rrExp);
			}
			else
			{
				throw new CodegenException(bundle.getString("DBMSSTORE.NoIndexSelected.msg.txt"));
			}
		}

		this.genCodeConditionCheck(request, "Condition4");
	}
	
	//technique-specific code gen routine to modify column data
	public void genModIndexStatement(CodegenRequest request, String dataSet, Index index, boolean isUnique) throws MdException
	{
		List columnsIdx  = index.getColumns();

		request.addSourceCode("modify ").addSourceCode(dataSet).addSourceCode("\n")
				.addSourceCode("(").addSourceCode(this.getDSOptions(false)).addSourceCode("\n").indent()
				.addSourceCode("cntllev = rec \n")
				.addSourceCode("dbkey = ");


		if (columnsIdx.size() > 1)
		{
			request.addSourceCode("(");
		}

		request.addSourceCode(request.makeColumnList(columnsIdx, "   "));

		if (columnsIdx.size() > 1)
		{
			request.addSourceCode(")");
		}

		request.addSourceCode("\n").unIndent()
		.addSourceCode(") key = dbkey");

		if (isUnique)
		{
			request.addSourceCode(" / unique");
		}

		request.addSourceCode(";\n\n");
	}




	//Model source code to append to existing table
	public void append(CodegenRequest request) throws MdException
	{
		append(request, true);
	}


	//Model source code to append to existing table
	public void append(CodegenRequest request, boolean custom_updateJobStatus) throws MdException
	{
		request.addSectionComment(bundle.getString("DBMSSTORE.Append.msg.notrans"))
				.genPercentPutStatement(bundle.getString("DBMSSTORE.Append.note.sasmacro.notrans"))
				.addSourceCode("\n");

		String dataSet	= this.getDataLocation(request);
		StringBuffer sql	= this.getDSOptions();

		if (sql.length() > 0)
		{
			sql.insert(0, " (").append(")");
		}

		if (custom_updateJobStatus) request.genJobStatusUpdateBefore(m_table);
		request.addSourceCode("proc append base = ").addSourceCode(dataSet).addSourceCode(sql.toString()).addSourceCode(" \n")
				.addSourceCode("            data = &etls_lastTable (&SYSOPT) force; \n")
				.addSourceCode("run; \n\n").genRCSetCall("&syserr");
		if (custom_updateJobStatus) request.genJobStatusUpdateAfter(m_table);
	}


	//technique-specific code gen routine to create a table
	public void create(CodegenRequest request) throws MdException
	{
		create(request, true, false, false);
	}

	public void create(CodegenRequest request, boolean boolCreateTableExistCheck, boolean boolDoConstraintCreate, boolean boolDoIndexCreate) throws MdException
	{
		this.create(request, boolCreateTableExistCheck, boolDoConstraintCreate, boolDoIndexCreate, true);
	}

	/**
	 * Creates the target as an empty table from column metadata with a zero-row data step whose
	 * stop statement ends it before any row is written. It can then build indexes and constraints
	 * and run the Condition5 check, all optionally inside a %if for the table not existing.
	 */
	public void create(CodegenRequest request, boolean boolCreateTableExistCheck, boolean boolDoConstraintCreate, boolean boolDoIndexCreate, boolean boolDoLoadCondCheck) throws MdException
	{
		request.addSectionComment(bundle.getString("DBMSSTORE.Create.msg.notrans"));

		if (boolCreateTableExistCheck)
		{
			request.addSourceCode("%if (&etls_tableExist eq 0) %then \n")
					.addSourceCode("%do;  ").addCommentLine(bundle.getString("DBMSSTORE.TableDoesNotExist.msg.notrans"))
					.addSourceCode("\n").indent()
					.genPercentPutStatement(bundle.getString("DBMSSTORE.Create.note.sasmacro.notrans"))
					.addSourceCode("\n");
		}

		StringBuffer sql	= new StringBuffer();
		String dataTableLabel = this.getDataTableLabel();

		if (dataTableLabel.length() > 0)
		{
			// Single quotes are doubled for the quoted label. For example, O'Brien becomes
			// O''Brien.
			dataTableLabel = dataTableLabel.replaceAll("'", "''");
			sql.append("label = '" + dataTableLabel + "' \n         ");
		}

		sql.append(getDSOptions());

		String dbnull = getDBNULL(request);

		// getDBNULL returns "" when there are no columns, so this test skips an empty dbnull
		// option.
		if (dbnull.length() > 1)
		{
			if (sql.length() > 0)
			{
				sql.append("\n         ");
			}

			sql.append(dbnull);
		}

		String options = "";

		if (sql.length() > 0)
		{
			// All options end up in one parenthesised group after the table name, with trailing
			// whitespace trimmed.
			options = ("\n        (" + sql.toString().trim() + ")");
		}

		request.addSourceCode("data ").addSourceCode(this.getDataLocation(request)).addSourceCode(options).addSourceCode(";\n").indent();
		this.genscols(request);
		request.addSourceCode("stop;\n").unIndent()
				.addSourceCode("run;\n\n").genRCSetCall("&syserr");

		if (boolDoIndexCreate)
		{
			createIndexes2(request);
		}

		if (boolDoConstraintCreate)
		{
			createConstraints(request);
		}

		if (boolDoLoadCondCheck)
		{
			this.genCodeConditionCheck(request, "Condition5");
		}

		if (boolCreateTableExistCheck)
		{
			request.unIndent().addSourceCode("%end;  ").addCommentLine(bundle.getString("DBMSSTORE.TableDoesNotExist.msg.notrans"))
					.addSourceCode("\n");
		}
	}

	/**
	 * Builds a dbnull option with one entry per column. For example, nullable A and non-nullable B
	 * give "dbnull = ( A = YES B = NO)" with line breaks. Any isNullable value that is not above 0
	 * counts as NO.
	 */
	public String getDBNULL(CodegenRequest request) throws MdException
	{
		StringBuffer sql	= new StringBuffer();
		AssociationList columns = m_table.getColumns();

		if (columns.size() > 0)
		{
			sql.append("dbnull = (");
		}

		for (int i = 0; i < columns.size(); i++)
		{
			Column column	= (Column) columns.get(i);
			ColumnCG cg		= (ColumnCG) CodeGenUtil.getCodeGenClass(column);
			sql.append("\n                   ");

			if (column.getIsNullable() > 0)
			{
				sql.append(cg.getColumnName(request) + " = YES");
			}
			else
			{
				sql.append(cg.getColumnName(request) + " = NO");
			}
		}

		if (sql.length() > 0)
		{
			sql.append(")");
		}

		return sql.toString();
	}

	//technique-specific code gen routine to update matching rows, delete matching rows from all table rows, and append the remaining new rows
	public void update(CodegenRequest request) throws MdException
	{
		request.addSectionComment(bundle.getString("DBMSSTORE.Update.msg.notrans"))
				.genPercentPutStatement(bundle.getString("DBMSSTORE.Update.note.sasmacro.notrans"))
				.addSourceCode("\n");

		String dataSet	= this.getDataLocation(request);
		StringBuffer sql	= this.getDSOptions();

		if (sql.length() > 0)
		{
			sql.insert(0, " (").append(")");
		}

		AssociationList columnsTarget = m_table.getColumns();

		// An update needs at least one target column; an empty column list stops generation.
		if (columnsTarget.size() <= 0)
		{
			throw new CodegenException(bundle.getString("DBMSSTORE.NoColumnsDefined.msg.txt"));
		}

		String updateBy = m_TLO.getUpdateType();

		if (updateBy.equalsIgnoreCase(IMPLICIT_UPDATE))
		{
			String indent1 = "                    ";
			String indent2 = indent1 + "     ";
			StringBuffer where = new StringBuffer(indent1 + "where");
			StringBuffer exists = new StringBuffer("where");
			StringBuffer set = new StringBuffer("set");

			// Keys here are SAS column names from the options, matched against each column's SAS
			// name.
			List keysNameSelected = m_TLO.getKeyList();

			if (keysNameSelected.size() > 0)
			{
				List keys	 = new ArrayList();
				List others = new ArrayList();

				String columnListT				= request.makeColumnList(columnsTarget, false, "    ", false, ",", "");

				for (int i = 0; i < columnsTarget.size(); i++)
				{
					Column column = (Column) columnsTarget.get(i);
					com.ralnoro.codegen.ColumnCG cg = (com.ralnoro.codegen.ColumnCG) CodeGenUtil.getCodeGenClass(column);
					String name	= cg.getColumnName(request, false);
					String key	= column.getSASColumnName();

					if (keysNameSelected.indexOf(key) < 0)
					{
						others.add(name);
					}
					else
					{
						keys.add(name);
					}
				}

				if (keys.size() <= 0)
				{
					throw new CodegenException(bundle.getString("DBMSSTORE.NoKeysSelected.msg.txt"));
				}

				for (int i = 0; i < keys.size(); i++)
				{
					String keyName = (String) keys.get(i);

					if (i > 0)
					{
						where.append(" and \n" + indent2);
					}

					where.append(" m." + keyName + "=t." + keyName);

					if (i > 0)
					{
						exists.append(" and \n        ");
					}

					exists.append(" " + keyName + " in (select distinct " + keyName + " from &etls_lastTable)");
				}

				for (int i = 0; i < others.size(); i++)
				{
					String other = (String) others.get(i);

					if (i > 0)
					{
						set.append(",\n      ");
					}

					// Unlike loadWithSQLMatching, every non-key column is overwritten from the
					// input without a missing-value check.
					set.append(" " + other + " = (select " + other + " from &etls_lastTable as t \n" + where + ")");
				}

				request.genJobStatusUpdateBefore(m_table).addSourceCode("proc sql; \n\n").indent()

				.addCommentLine(bundle.getString("DBMSSTORE.UpdateRecords.msg.notrans"))
				.addSourceCode("update ").addSourceCode(dataSet).addSourceCode(sql.toString()).addSourceCode(" as m\n").indent()
				.addSourceCode(set.toString()).addSourceCode("\n").indent().addSourceCode(exists).addSourceCode("\n").unIndent().unIndent()
				.addSourceCode(";\n\n")

				.addCommentLine(bundle.getString("DBMSSTORE.CreateTempTable.msg.notrans"))
				.addSourceCode("create table newRecords as \n").indent()
				.addSourceCode("select * \n").indent()
				.addSourceCode("from &etls_lastTable as t \n").indent()
				.addSourceCode("where not exists \n")
				.addSourceCode("   (select * from ").addSourceCode(dataSet).addSourceCode(sql.toString()).addSourceCode(" as m \n").addSourceCode(where.toString()).addSourceCode(")\n").unIndent().unIndent().unIndent()
				.addSourceCode("; \n\n")

				.addCommentLine(bundle.getString("DBMSSTORE.InsertRecords.msg.notrans"))
				.addSourceCode("insert into ").addSourceCode(dataSet).addSourceCode(sql.toString()).addSourceCode(" \n").addSourceCode("   (").addSourceCode(columnListT).addSourceCode(")\n").indent()
				.addSourceCode("select \n").addSourceCode(request.getDefaultIndent()).addSourceCode(" ").addSourceCode(columnListT).addSourceCode("\n").indent()
				.addSourceCode("from newRecords \n").unIndent().unIndent()
				.addSourceCode("; \n\n")

				.addCommentLine(bundle.getString("DBMSSTORE.DeleteTempTable.msg.notrans"))
				.addSourceCode("drop table newRecords; \n\n").unIndent()

				.addSourceCode("quit;\n\n").genRCSetCall("&sqlrc")
				.genJobStatusUpdateAfter(m_table);
			}
			else
			{
				throw new CodegenException(bundle.getString("DBMSSTORE.NoKeysSelected.msg.txt"));
			}
		}
		else if (updateBy.equalsIgnoreCase(PASSTHRU_UPDATE))
		{
			// The unquoted, original-form location is used inside the pass-through statements.
			// tempTable is created in the target's own library so the DBMS can join it with the
			// target.
			String dataSetOrig	= this.getDataLocation(request, true, true);
			String libref	= PhysicalTableCG.getLibref(dataSet);
			String librefOrig	= PhysicalTableCG.getLibref(dataSetOrig);
			String tempTable = request.getUniqueWorkTableName();
			String tempTableQ = tempTable;

			// Qualifying the copy with the original libref lets the pass-through statements find
			// it. With no libref, the bare name is used.
			if (!librefOrig.equals(""))
			{
				tempTableQ = librefOrig + "." + tempTableQ;
			}

			String indent1 = "      ";
			StringBuffer where = new StringBuffer(indent1 + "where");
			StringBuffer set = new StringBuffer("");

			List keysNameSelected = m_TLO.getKeyList();

			if (keysNameSelected.size() > 0)
			{
				List keys	 = new ArrayList();
				List others = new ArrayList();

				String columnListT = request.makeColumnList(columnsTarget, false, "      ", m_passthru, ",", "");

				for (int i = 0; i < columnsTarget.size(); i++)
				{
					Column column = (Column) columnsTarget.get(i);
					com.ralnoro.codegen.ColumnCG cg = (com.ralnoro.codegen.ColumnCG) CodeGenUtil.getCodeGenClass(column);
					String name	= cg.getColumnName(request, false);
					String key	= column.getSASColumnName();

					if (keysNameSelected.indexOf(key) < 0)
					{
						others.add(name);
					}
					else
					{
						keys.add(name);
					}
				}

				if (keys.size() <= 0)
				{
					throw new CodegenException(bundle.getString("DBMSSTORE.NoKeysSelected.msg.txt"));
				}

				for (int i = 0; i < keys.size(); i++)
				{
					String keyName = (String) keys.get(i);

					if (i > 0)
					{
						where.append(" and \n           ");
					}

					where.append(" m." + keyName + " = " + tempTableQ + "." + keyName);
				}

				for (int i = 0; i < others.size(); i++)
				{
					String other = (String) others.get(i);

					if (i > 0)
					{
						set.append(",\n          ");
					}

					set.append(" " + other + " = " + tempTableQ + "." + other);
				}

				request.genJobStatusUpdateBefore(m_table).addSourceCode("proc sql; \n\n").indent();

				genConnect(request);
				request.addSourceCode("\n").addCommentLine(bundle.getString("DBMSSTORE.CreateTempTable2.msg.notrans"))
						.addSourceCode("create table ").addSourceCode(libref).addSourceCode(".").addSourceCode(tempTable)
						.addSourceCode(" (bulkload=YES) as \n").indent()
						.addSourceCode("select * from &etls_lastTable \n").unIndent()
						.addSourceCode("  ; \n\n")

						.addCommentLine(bundle.getString("DBMSSTORE.UpdateRecords.msg.notrans"));

				genExecuteBegin(request, "");

				// Order matters: matched rows are updated in place and removed from the temporary
				// copy before the insert, so the insert adds only new rows. The copy is dropped
				// last. The key test names the target by its alias m, so the delete takes the
				// target into a subquery.
				request.addSourceCode("update ").addSourceCode(dataSetOrig).addSourceCode(sql.toString()).addSourceCode(" as m \n").indent()
				.addSourceCode("set").addSourceCode(set.toString()).addSourceCode("\n").addSourceCode(where.toString()).addSourceCode("\n").unIndent()

				.addCommentLine(bundle.getString("DBMSSTORE.DeleteRows.msg.notrans"))
				.addSourceCode("delete from ").addSourceCode(tempTableQ).addSourceCode("\n")
				.addSourceCode("where exists (select * from " + dataSetOrig + " as m\n").addSourceCode(where.toString()).addSourceCode(")\n")
				.unIndent()

				.addCommentLine(bundle.getString("DBMSSTORE.InsertRecords.msg.notrans"))
				.addSourceCode("insert into ").addSourceCode(dataSetOrig).addSourceCode(sql.toString()).addSourceCode(" \n").addSourceCode("   (").addSourceCode(columnListT).addSourceCode(")\n").indent()
				.addSourceCode("select \n").indent().addSourceCode(columnListT).addSourceCode(" \n").unIndent()
				.addSourceCode("from ").addSourceCode(tempTableQ).addSourceCode(" \n\n").unIndent()

				.addCommentLine(bundle.getString("DBMSSTORE.DeleteTempTable.msg.notrans"))
				.addSourceCode("drop table ").addSourceCode(tempTableQ).addSourceCode(" \n");

				genExecuteEnd(request, "  ");

				genExecuteCommit(request, "  ");

				genDisconnect(request);

				request.addSourceCode("\n").unIndent()
				.addSourceCode("quit; \n\n").genRCSetCall("&sqlrc")
				.genJobStatusUpdateAfter(m_table);
			}
			else
			{
				throw new CodegenException(bundle.getString("DBMSSTORE.NoKeysSelected.msg.txt"));
			}

		}
		else if (updateBy.equalsIgnoreCase(BY_UPDATE))
		{
			// Same meaning as in loadWithMod. Here both output and replace are emitted
			// unconditionally.
			boolean noMissingCheck = m_TLO.getNoMissingCheck();
			String modifyOptions = "";
			if (noMissingCheck)
			{
				modifyOptions += "updatemode = nomissingcheck \n";
			}

			List keysSelected = m_TLO.getKeyList();

			if (keysSelected.size() > 0)
			{
				// A data step with the target's options, modifying it by the key list, adds
				// unmatched input rows and replaces matched ones.
				String keysSas = request.makeColumnList(keysSelected, "   ");
				boolean rrExp = genRereadExposure(request);

				request.genJobStatusUpdateBefore(m_table).addSourceCode("data " + dataSet + sql.toString() + "; \n\n").indent()
				.addSourceCode("modify " + dataSet + sql.toString() + " \n")
				.addSourceCode("       &etls_lastTable");
				if (modifyOptions.length() > 0)
				{
					request.addSourceCode("\n       " + modifyOptions);
				}
				request.addSourceCode("; \n\n")
				.addSourceCode("by " + keysSas + ";\n\n")

				.addCommentLine(bundle.getString("DBMSSTORE.RecordDoesNotExist.msg.notrans"))
				.addSourceCode("if %sysrc(_DSENMR) eq _iorc_ then \n").indent()
				.addSourceCode("output; \n\n").unIndent()

				.addCommentLine(bundle.getString("DBMSSTORE.RecordExists.msg.notrans"))
				.addSourceCode("else if %sysrc(_SOK) eq _iorc_ then \n").indent()
				.addSourceCode("replace; \n\n").unIndent()

				.addSourceCode("_iorc_ = 0; \n")
				.addSourceCode("_error_ = 0; \n\n").unIndent()
				.addSourceCode("run; \n\n").genRCSetCall("&syserr").genJobStatusUpdateAfter(m_table);

				this.genLibname(request, rrExp);
			}
			else
			{
				throw new CodegenException(bundle.getString("DBMSSTORE.NoKeysSelected.msg.txt"));
			}
		}
		else if (updateBy.equalsIgnoreCase(KEY_UPDATE))
		{
			// The index is located by its unquoted name, compared case-insensitively; the key
			// option names it quoted. If no index matches, columnsIdx stays empty and every
			// target column is renamed.
			String indexName = DBMSNamesUtil.getQuotedString(m_TLO.getIndex(), m_table);
			List indexes	 = m_table.getIndexes();

			if (indexName != null && indexName.length() != 0 && indexes.size() > 0)
			{
				List columnsIdx = new ArrayList();

				for (int i = 0; i < indexes.size(); i++)
				{
					Index index = (Index) indexes.get(i);

					// The index is found by name, ignoring case. Only its column names are
					// collected, to decide which target columns get renamed.
					if (index.getName().equalsIgnoreCase(m_TLO.getIndex()))
					{
						List cols = index.getColumns();

						for (int j = 0; j < cols.size(); j++)
						{
							String colname = ((Column) cols.get(j)).getSASColumnName();
							columnsIdx.add(colname);
						}

						break;
					}
				}

				String unique					= "";
				boolean boolUnique				= m_TLO.getUnique();
				// "/ unique" is added to the key option when the options mark the key unique.
				if (boolUnique) unique = " / unique";
				StringBuffer rename				= new StringBuffer("(rename=(");
				StringBuffer mod				= new StringBuffer("");
				int count = 0;

				for (int i = 0; i < columnsTarget.size(); i++)
				{
					Column column = (Column) columnsTarget.get(i);

					if (columnsIdx.indexOf(column.getSASColumnName()) < 0)
					{
						String name = ((ColumnCG) CodeGenUtil.getCodeGenClass(column)).getColumnName(request, false);
						String temp = "etls_temp" + String.valueOf(count);

						if (count > 0)
						{
							rename.append("\n          ");
						}

						rename.append(name + " = " + temp);
						mod.append(name + " = " + temp + ";\n");

						count++;
					}
				}

				rename.append("))");

				boolean rrExp = genRereadExposure(request);

				// The renamed input is read first. The keyed modify then loads the target row into
				// the original names, the copies restore the input values, and the row is replaced
				// if found or output otherwise.
				request.genJobStatusUpdateBefore(m_table).addSourceCode("data " + dataSet + sql.toString() + "; \n\n").indent()
				.addSourceCode("set &etls_lastTable \n").indent().indent()
				.addSourceCode(" " + rename.toString() + "\n").unIndent().unIndent()
				.addSourceCode("; \n\n")

				.addSourceCode("modify " + dataSet + sql.toString() + "\n")
				.addSourceCode("       key = " + indexName + unique + ";\n\n")

				.addSourceCode("if %sysrc(_DSENMR) eq _iorc_ or \n")
				.addSourceCode("   %sysrc(_DSENOM) eq _iorc_ or \n")
				.addSourceCode("   %sysrc(_DSEMTR) eq _iorc_ or \n")
				.addSourceCode("   %sysrc(_SOK) eq _iorc_ then \n").addSourceCode("do; \n").indent()
				.addSourceCode(mod + "\n")

				.addCommentLine(bundle.getString("DBMSSTORE.RecordExists.msg.notrans"))
				.addSourceCode("if %sysrc(_SOK) eq _iorc_ then \n").indent()
				.addSourceCode("replace; \n\n").unIndent()

				.addCommentLine(bundle.getString("DBMSSTORE.RecordDoesNotExist.msg.notrans"))
				.addSourceCode("else \n").indent().addSourceCode("output; \n").unIndent().unIndent()
				.addSourceCode("end; \n\n")

				.addSourceCode("_iorc_ = 0; \n")
				.addSourceCode("_error_ = 0; \n\n").unIndent()
				.addSourceCode("run; \n\n").genRCSetCall("&syserr").genJobStatusUpdateAfter(m_table);

				this.genLibname(request, rrExp);
			}
			else
			{
				throw new CodegenException(bundle.getString("DBMSSTORE.NoIndexSelected.msg.txt"));
			}
		}
	}

	//technique-specific code gen routine that re-assigns the library with the re-read exposure option when missing; returns true if it did
	public boolean genRereadExposure(CodegenRequest request) throws MdException
	{
		SASLibrary lib = this.getBestDeployment(request).getLibrary();
		// The workspace setting decides whether passwords in the generated access path are
		// encoded; it defaults to true.
		boolean wsEncodePW = Workspace.getWorkspace().getAppDefaultsFile().getPropertyBoolean("Workspace.EncodePasswords", true);
		String libOptions = MdModelUtil.accessPath(lib, wsEncodePW);
		boolean preassigned = lib.getIsPreassigned() != 0 ? true : false;
		String chkString = libOptions.toUpperCase().replaceAll(" ", "");

		if (!preassigned && chkString.indexOf("REREAD_EXPOSURE=YES") < 0)
		{
			request.addSourceCode("\n").addCommentLine(bundle.getString("DBMSSTORE.UpdateModifyWarning.msg.notrans"));

			StringBuffer libOptionsNew = new StringBuffer();
			libOptionsNew.append(libOptions);
			int pos = libOptionsNew.lastIndexOf(";");
			libOptionsNew.insert(pos, " REREAD_EXPOSURE=YES");

			request.addSourceCode(libOptionsNew.toString()).addSourceCode("\n\n");

			return true;
		}

		if (lib.getIsPreassigned() == 1)
		{
			return false;
		}

		return false;
	}

	//code gen routine to back up to original option settings after modify step
	public void genLibname(CodegenRequest request, boolean rrexp) throws MdException
	{
		// When genRereadExposure changed the libname, the unmodified access path is emitted again
		// to restore it.
		if (rrexp)
		{
			SASLibrary lib = this.getBestDeployment(request).getLibrary();
			boolean wsEncodePW = Workspace.getWorkspace().getAppDefaultsFile().getPropertyBoolean("Workspace.EncodePasswords", true);
			String libOptions = MdModelUtil.accessPath(lib, wsEncodePW);

			request.addSourceCode(libOptions + "\n");
		}
	}

	//code gen routine to generate record count of a table in a macro variable
	public void genGetNumRows(CodegenRequest request, String t, String var)
	{
		request.addSourceCode("%let ").addSourceCode(var).addSourceCode(" = 0;\n");

		request.addSourceCode("%macro etls_recordCheck; \n").indent();
		request.genTableExist(t, "BOTH", "etls_recCheckExist");
		request.addSourceCode("%if (&etls_recCheckExist) %then\n").addSourceCode("%do;\n").indent();
		request.addSourceCode("proc sql noprint;\n");
		request.indent();
		request.addSourceCode("select count(*) into :").addSourceCode(var).addSourceCode(" from ").addSourceCode(t).addSourceCode(";\n");
		request.unIndent();
		request.addSourceCode("quit;\n");
		request.unIndent().addSourceCode("%end;\n");
		request.unIndent().addSourceCode("%mend etls_recordCheck;\n").addSourceCode("%etls_recordCheck;\n\n");
	}


	//Model source code to delete all rows from existing table
	public void truncate(CodegenRequest request) throws MdException
	{
		String sql = "";

		request.addSectionComment(bundle.getString("DBMSSTORE.Truncate.msg.notrans"))
				.genPercentPutStatement(bundle.getString("DBMSSTORE.Truncate.note.sasmacro.notrans"))
				.addSourceCode("\n");

		request.addSourceCode("proc sql;\n").indent();
		genConnect(request);
		request.addSourceCode("reset noprint; \n\n");
		genExecuteBegin(request, sql);

		genDeleteAll(request);
		genExecuteEnd(request, sql);

		genExecuteCommit(request, sql);

		genDisconnect(request);

		request.addSourceCode("\n").unIndent()
				.addSourceCode("quit; \n\n").genRCSetCall("&sqlrc");
	}

	//Model source code to do column mapping
	public void columnMapping(CodegenRequest request) throws MdException
	{
		// AutoExtract decides whether mapping is needed and, if so, emits it from &etls_lastTable
		// with &SYSOPT. The return value is kept for the work.mapped cleanup.
		m_mapFlag = AutoExtract.columnMapping(m_classifierMap, request, "&etls_lastTable", "&SYSOPT", true);

		if (m_mapFlag)
		{
			// After mapping, the mapped result becomes the last table and the source options are
			// cleared, since they have already been applied.
			request.addSourceCode("%let etls_lastTable = &SYSLAST; \n");
			request.addSourceCode("%let SYSOPT = ; \n\n");
		}
	}

	/**
	 * Refreshes m_table from the metadata class first. Not-null columns count only when the engine
	 * treats them as constraints; foreign and unique keys count in every case. With no table, the
	 * result is false.
	 */
	public boolean hasConstraints() throws MdException
	{
		setMetadata();
		boolean constraints = false;

		if (m_table != null)
		{
			List notNullCols = this.getNotNullCols();
			constraints =
				(this.getNotNullIsConstraint() && !notNullCols.isEmpty())
				||(!m_table.getForeignKeys().isEmpty())
				||(!m_table.getUniqueKeys().isEmpty());
		}

		return constraints;
	}

	//returns the columns that do not allow null values
	public List getNotNullCols() throws MdException
	{
		List notNull = new ArrayList();
		AssociationList columns = m_table.getColumns();

		for (int i = 0; i < columns.size(); i++)
		{
			Column column = (Column)columns.get(i);

			if (column.getIsNullable() == 0)
			{
				notNull.add(column);
			}
		}

		return notNull;
	}

	//technique-specific model source code to create a constraint
	public void createConstraints(CodegenRequest request) throws MdException
	{
		List fKeys  = m_table.getForeignKeys();
		List uKeys  = this.getUniqueKeysToCreate();

		if (!fKeys.isEmpty() || !uKeys.isEmpty())
		{
			String dataSet	= this.getDataLocation(request, true, true);

			request.addSectionComment(bundle.getString("DBMSSTORE.CreateConstraint.msg.notrans"));
			request.genPercentPutStatement(bundle.getString("DBMSSTORE.CreateConstraint.note.sasmacro.notrans"));
			request.addSourceCode("proc sql;\n");
			request.indent();
			genConnect(request);
			request.addSourceCode("reset noprint; \n\n");
			String delimiter = "";
			String prefix = IC_CREATE_COMMAND;
			int cnt = fKeys.size();

			// accessPath is invoked for each table a foreign key references, before any alter
			// statement is written.
			for (int i = 0; i < cnt; i++)
			{
				ForeignKey key	= (ForeignKey) fKeys.get(i);
				PhysicalTable pt = key.getPartnerUniqueKey().getTable();
				com.ralnoro.codegen.PhysicalTableCG cg = (com.ralnoro.codegen.PhysicalTableCG) CodeGenUtil.getCodeGenClass(pt);
				cg.accessPath(request);
			}

			boolean firstTime = true;
			StringBuffer executeCmd = new StringBuffer();
			// Built once and reused. It is the execute opener followed by "alter table" and the
			// target's original-form name; each key clause is appended after it.
			executeCmd.append(this.getExecuteBegin("").toString()).append("   ").append(new StringBuffer("alter table ").append(dataSet).toString());

			for (int i = 0; i < cnt; i++)
			{
				// indent(2) here is balanced by the unIndent and by genExecuteEnd's unIndent,
				// whether the block closes per key or once after both loops.
				if (m_addOneKeyPerExecute || firstTime)
				{
					request.addSourceCode(executeCmd).indent(2);
				}

				ForeignKey key	= (ForeignKey) fKeys.get(i);
				request.addSourceCode(delimiter + "\n").addSourceCode(createSingleFKey(request, key, prefix));

				if (m_addOneKeyPerExecute)
				{
					request.addSourceCode("\n").unIndent();
					this.genExecuteEnd(request, "");
					this.genExecuteCommit(request, "");
				}

				delimiter = m_addKeyDelimiter;
				// After the first clause the delimiter applies. For example, with repeat false,
				// the second key starts with three spaces instead of "add".
				prefix = m_repeatAddKeyCommand ? IC_CREATE_COMMAND : "   ";
				firstTime = false;
			}

			cnt = uKeys.size();

			for (int i = 0; i < cnt; i++)
			{
				if (m_addOneKeyPerExecute || firstTime)
				{
					request.addSourceCode(executeCmd);
					request.indent(2);
				}

				UniqueKey key	= (UniqueKey) uKeys.get(i);
				List columns = key.getKeyedColumns();
				String cols = request.makeColumnList(columns, true, request.getCurrentIndent() + " ", m_passthru, ",", "");
				request.addSourceCode(delimiter + "\n").addSourceCode(prefix + " ");

				// An isPrimary of 0 makes a unique constraint; any other value makes a primary
				// key.
				if (key.getIsPrimary() == 0)
				{
					request.addSourceCode("unique ");
				}
				else
				{
					request.addSourceCode("primary key ");
				}

				request.addSourceCode("(").addSourceCode(cols).addSourceCode(")");

				if (m_addOneKeyPerExecute)
				{
					request.addSourceCode("\n").unIndent();
					this.genExecuteEnd(request, "");
					this.genExecuteCommit(request, "");
				}

				delimiter = m_addKeyDelimiter;
				prefix = m_repeatAddKeyCommand ? IC_CREATE_COMMAND : "   ";
				firstTime = false;
			}

			if (!m_addOneKeyPerExecute)
			{
				request.addSourceCode("\n").unIndent();
				this.genExecuteEnd(request, "");
				this.genExecuteCommit(request, "");
			}

			this.genDisconnect(request);
			request.unIndent();
			request.addSourceCode("quit;\n\n");
			request.genRCSetCall("&sqlrc");
		}
	}

	/**
	 * Returns one "prefix foreign key (cols) references table" clause. The referenced table is
	 * named in original-form location from its own codegen class.
	 */
	public String createSingleFKey(CodegenRequest request, ForeignKey key, String prefix) throws MdException
	{
		StringBuffer arg		= new StringBuffer("");
		PhysicalTable pt = key.getPartnerUniqueKey().getTable();
		com.ralnoro.codegen.PhysicalTableCG cg = (com.ralnoro.codegen.PhysicalTableCG) CodeGenUtil.getCodeGenClass(pt);
		String dataSetName		= cg.getDataLocation(request, true, true);
		List columns			= key.getKeyedColumns();
		String columnListT = request.makeColumnList(columns, true, request.getCurrentIndent() + "   ", m_passthru, ",", "");
		arg.append(prefix + " ").append("foreign key (").append(columnListT).append(") references ").append(dataSetName);
		return arg.toString();
	}

		//Model source code to delete all constraints for a table
	public void dropConstraints(CodegenRequest request) throws MdException
	{
		request.addSectionComment(bundle.getString("DBMSSTORE.DropConstraint.msg.notrans"))
				.genPercentPutStatement(bundle.getString("DBMSSTORE.DropConstraint.note.sasmacro.notrans"));

		request.genTableDelete(TEMP_INDEX_TABLE_NAME);
		request.addSourceCode("proc sql; \n\n").indent();
		genConnect(request);
		request.addSourceCode("reset noprint; \n\n");

		request.addSourceCode("create table " + TEMP_INDEX_TABLE_NAME + " as \n").indent()
		.addSourceCode("select consttype length=20, \n")
		.addSourceCode("       constname length=" + m_idxNameLength + " \n").unIndent();

		this.queryConstraints(request);


		request.addSourceCode("%let etls_numConst = &sqlObs; \n");

		request.addSourceCode("\n%let etls_deleteList= " + TEMP_INDEX_TABLE_NAME + "; \n");

		request.addSourceCode("\n")
		.genPercentPutStatement(bundle.getString("DBMSSTORE.NumberConstraints.msg.sasmacro.notrans"))
		.addSourceCode("\n")


		.addSourceCode("%do etls_ConstCount = 1 %to &etls_numConst; \n\n").indent()
		.addSourceCode("select constname, consttype into :etls_constName , :etls_constType \n").indent()
		.addSourceCode("from &etls_deleteList \n")
		.addSourceCode("        (firstobs = &etls_ConstCount \n")
		.addSourceCode("         obs = &etls_ConstCount); \n\n").unIndent()
		.genPercentPutStatement(bundle.getString("DBMSSTORE.DropSingleConstraint.msg.sasmacro.notrans"), "NOTE:", false).addSourceCode("\n");

		dropSingleConstraint(request);
		this.genExecuteCommit(request, "");
		request.addSourceCode("\n").unIndent()

		.addSourceCode("%end;  ").addCommentLine(bundle.getString("DBMSSTORE.ConstraintDoLoop.msg.notrans"));

		genDisconnect(request);

		request.addSourceCode("\n").unIndent()
		.addSourceCode("quit; \n\n").genRCSetCall("&sqlrc");

		// Both the list and its filtered copy are deleted; the copy exists only when dropIndexes
		// had to keep an index.
		request.genTableDelete(TEMP_INDEX_TABLE_NAME + " " + TEMP_INDEX_TABLE_NAME + "2");
	}


	//Model source code to create an index
	public void createIndexes(CodegenRequest request) throws MdException
	{
		AssociationList indexes	= m_table.getIndexes();

		if (indexes.size() > 0)
		{
			request.addSourceCode("\n");
			request.addSectionComment(bundle.getString("DBMSSTORE.CreateIndex.msg.notrans"));
			request.addSourceCode("%if ((&etls_tableExist eq 0) or \n")
					.addSourceCode("     (&etls_numIndex ne -1)) %then \n")
					.addSourceCode("%do;  ").addCommentLine(bundle.getString("DBMSSTORE.NewIndex.msg.notrans"))
					.addSourceCode("\n").indent();

			createIndexes2(request, indexes);
			request.unIndent().addSourceCode("%end;  ").addCommentLine(bundle.getString("DBMSSTORE.NewIndex.msg.notrans"))
					.addSourceCode("\n");
		}
	}


	//Model source code to create an index and create associated constraints if applicable; if table exists, neither index nor constraints are created
	public void createIndexAndConstraintsConditionally(CodegenRequest request) throws MdException
	{
		request.addSourceCode("%if (&etls_tableExist eq 0) %then\n")
		.addSourceCode("%do;\n").indent();

		createIndexes2(request);

		createConstraints(request);

		request.unIndent().addSourceCode("%end;\n");
	}


	//Model source code to create the indexes to create
	public void createIndexes2(CodegenRequest request) throws MdException
	{
		List indexes = this.getIndexesToCreate();
		createIndexes2(request, indexes);
	}

	/**
	 * Each index gets its own execute block with optional post-index options and a commit, all
	 * within one connection. An empty list emits nothing.
	 */
	public void createIndexes2(CodegenRequest request, List indexes) throws MdException
	{
		if (indexes.size() > 0)
		{
			request.addSectionComment(bundle.getString("DBMSSTORE.CreateIndex.msg.notrans"));
			request.genPercentPutStatement(bundle.getString("DBMSSTORE.CreateIndex.note.sasmacro.notrans"))
			.addSourceCode("proc sql; \n").indent();
			genConnect(request);
			request.addSourceCode("reset noprint; \n");

			for (int i = 0; i < indexes.size(); i++)
			{
				this.genExecuteBegin(request, "");
				Index index = (Index) indexes.get(i);
				genSingleIndex(request, index);
				String indexOptions		= this.getPostIndexOptions(index);
				if (indexOptions.length() > 0)
				{
					request.indent().addSourceCode(indexOptions + "\n").unIndent();
				}
				this.genExecuteEnd(request, "");
				this.genExecuteCommit(request, "");
			}

			genDisconnect(request);
			request.unIndent().addSourceCode("quit; \n\n").genRCSetCall("&sqlrc");
		}
	}

	//technique-specific model source code to drop a table
	public void drop(CodegenRequest request) throws MdException
	{
		drop(request, true);
	}
	/**
	 * Deletes the target with proc datasets using its libref and table name. When asked, it resets
	 * etls_tableExist to 0 so a later create block builds the table again.
	 */
	public void drop(CodegenRequest request, boolean bTableExists_Reset) throws MdException
	{
		request.addSectionComment(bundle.getString("DBMSSTORE.DropTable.msg.notrans"))
		.genPercentPutStatement(bundle.getString("DBMSSTORE.DropTable.note.sasmacro.notrans"));
		String dataSet = this.getDataLocation(request);

		if (dataSet != null && dataSet.length() != 0)
		{
			String libref  = PhysicalTableCG.getLibref(dataSet);
			String tablename = PhysicalTableCG.getTableName(dataSet);
			request.addSourceCode("proc datasets lib = " + libref + " nolist nodetails;\n").indent()
			.addSourceCode("  delete " + tablename + ";\n").unIndent()
			.addSourceCode("quit;\n\n").genRCSetCall("&syserr");
			if (bTableExists_Reset)
			{
				request.addSourceCode("%let etls_tableExist = 0;\n\n");
			}
		}
		else
		{
			throw new CodegenException(bundle.getString("DBMSSTORE.NoTableReference.msg.txt"));
		}
	}
	
	//Model source code to drop an index from a table
	public void dropIndexes(CodegenRequest request) throws MdException
	{
		dropIndexes(request, null);
	}
	
	//Model source code to drop an index from a table
	public void dropIndexes(CodegenRequest request, Index indexToSkip) throws MdException
	{
		String indexName = "";
		if (indexToSkip != null)
		{
			indexName = indexToSkip.getName();
		}

		request.addSectionComment(bundle.getString("DBMSSTORE.DropIndex.msg.notrans"))
		.genPercentPutStatement(bundle.getString("DBMSSTORE.DropIndex.note.sasmacro.notrans"));
		request.genTableDelete(TEMP_INDEX_TABLE_NAME);
		request.addSourceCode("proc sql; \n\n").indent();
		genConnect(request);
		request.addSourceCode("reset noprint; \n\n");

		request.addSourceCode("create table " + TEMP_INDEX_TABLE_NAME + " as \n").indent()
		.addSourceCode("select tabname length=100, \n")
		.addSourceCode("       idxname length=" + m_idxNameLength + " \n").unIndent();

		this.queryIndexes(request);


		request.addSourceCode("%let etls_numIndex = &sqlObs; \n");

		request.addSourceCode("\n%let etls_deleteList= " + TEMP_INDEX_TABLE_NAME + "; \n");

		// For index UPD_IX, a run-time match sets etls_hasUpdateIndex. The list is then copied to
		// etls_CIList2 without that name, compared in upper case, and the count and delete list
		// point at the copy. If no row matches, the select leaves the macro variable unchanged.
		if (indexName != "")
		{
			request.addSourceCode("select '1' into: etls_hasUpdateIndex \n").indent() // exclude current-update index from delete list
			.addSourceCode("from &etls_deleteList \n").indent()
			.addSourceCode("where upcase(idxname) = \"" + indexName.toUpperCase() + "\"; \n\n").unIndent().unIndent()
			.addSourceCode("/* Exclude from delete list the index needed in upcoming step */ \n")
			.addSourceCode("%if &etls_hasUpdateIndex %then \n")
			.addSourceCode("%do; \n").indent()
			.addSourceCode("create table &etls_deleteList.2 as \n").indent()
			.addSourceCode("select * \n").indent()
			.addSourceCode("from &etls_deleteList \n")
			.addSourceCode("where upcase(idxname) ne \"" + indexName.toUpperCase() + "\"; \n").unIndent().unIndent()

			.addSourceCode("%let etls_numIndex = &sqlObs; \n")
			.addSourceCode("%let etls_deleteList= &etls_deleteList.2; \n");

			request.unIndent()
			.addSourceCode("%end; \n");
		}

		request.addSourceCode("\n")
		.genPercentPutStatement(bundle.getString("DBMSSTORE.NumberIndexes.msg.sasmacro.notrans"))
		.addSourceCode("\n")


		.addSourceCode("%do etls_indexCount = 1 %to &etls_numIndex; \n\n").indent()
		.addSourceCode("select idxname, tabname into :etls_indexName , :etls_indexTable \n").indent()
		.addSourceCode("from &etls_deleteList \n")
		.addSourceCode("        (firstobs = &etls_indexCount \n")
		.addSourceCode("         obs = &etls_indexCount); \n\n").unIndent()
		.genPercentPutStatement(bundle.getString("DBMSSTORE.DropSingleIndex.msg.sasmacro.notrans"), "NOTE:", false).addSourceCode("\n");

		this.genExecuteBegin(request, "");
		dropSingleIndex(request);
		this.genExecuteEnd(request, "");
		this.genExecuteCommit(request, "");
		request.addSourceCode("\n").unIndent()

		.addSourceCode("%end;  ").addCommentLine(bundle.getString("DBMSSTORE.IndexDoLoop.msg.notrans"));

		genDisconnect(request);

		request.addSourceCode("\n").unIndent()
		.addSourceCode("quit; \n\n").genRCSetCall("&sqlrc");
		request.genTableDelete(TEMP_INDEX_TABLE_NAME + " " + TEMP_INDEX_TABLE_NAME + "2");
	}

	//method to set options for synchronization of indexes and constraints - before loading data
	public boolean syncCISetup(CodegenRequest request, Index updateIndex) throws MdException
	{
		// Hook that lets a subclass refuse synchronisation. Both updateCIPreLoad and
		// updateCIPostLoad skip the sync when it returns false.
		return true;
	}

	//command to run to assure synchronized state of indexes/constraints at appropriate time prior to starting data loading
	public void syncCIPreLoad(CodegenRequest request) throws MdException
	{
		boolean constraintBeforeOff	= (m_TLM.isConstraintEnabled() && m_TLM.getConstraintBeforeValue().equals("OFF")) ? true : false;
		boolean constraintBeforeOn	= (m_TLM.isConstraintEnabled() && m_TLM.getConstraintBeforeValue().equals("ON")) ? true : false;

		boolean indexBeforeOff		= (m_TLM.isIndexEnabled() && m_TLM.getIndexBeforeValue().equals("OFF")) ? true : false;
		boolean indexBeforeOn		= (m_TLM.isIndexEnabled() && m_TLM.getIndexBeforeValue().equals("ON")) ? true : false;

		dropCI(request, constraintBeforeOn || constraintBeforeOff, indexBeforeOn || indexBeforeOff, null);

		if (indexBeforeOn)
		{
			createIndexes2(request);
		}

		if (constraintBeforeOn)
		{
			createConstraints(request);
		}
	}

	//command to run to assure synchronized state of indexes/constraints from starting data loading
	public void syncCIPostLoad(CodegenRequest request, Index updateIndex) throws MdException
	{
		boolean constraintBeforeOff	= (m_TLM.isConstraintEnabled() && m_TLM.getConstraintBeforeValue().equals("OFF")) ? true : false;
		boolean constraintAfterOn		= (m_TLM.isConstraintEnabled() && m_TLM.getConstraintAfterValue().equals("ON")) ? true : false;
		boolean constraintAfterOff		= (m_TLM.isConstraintEnabled() && m_TLM.getConstraintAfterValue().equals("OFF")) ? true : false;
		boolean indexBeforeOff			= (m_TLM.isIndexEnabled() && m_TLM.getIndexBeforeValue().equals("OFF")) ? true : false;
		boolean indexAfterOn			= (m_TLM.isIndexEnabled() && m_TLM.getIndexAfterValue().equals("ON")) ? true : false;
		boolean indexAfterOff			= (m_TLM.isIndexEnabled() && m_TLM.getIndexAfterValue().equals("OFF")) ? true : false;

		// A kind set to ON afterwards is dropped first unless it was already dropped before
		// loading. Kinds set to OFF afterwards are dropped. For example, index before OFF and
		// after ON gives no drop and only a create.
		dropCI(request, ((constraintAfterOn && !constraintBeforeOff) || constraintAfterOff), (indexAfterOn && !indexBeforeOff) || indexAfterOff, null);

		if (indexAfterOn)
		{
			createIndexes2(request);
		}

		if (constraintAfterOn)
		{
			createConstraints(request);
		}
	}

	//dbms-specific code gen to drop a single index
	public void dropSingleIndex2(CodegenRequest request, Index index) throws MdException
	{
		String indexName = ((IndexCG) CodeGenUtil.getCodeGenClass(index)).getIndexName(request, true);
		request.addSourceCode("drop index ").addSourceCode(indexName).addSourceCode(" \n");
	}

	
	//dbms-specific code gen to drop foreign keys before the table is deleted
	public void dropFKeysBeforeTableDelete(CodegenRequest request) throws MdException
	{
		//default empty - to support engines requiring FK drop prior to table delete
	}
	
	//dbms-specific code gen to drop a single constraint
	public void dropSingleConstraint(CodegenRequest request) throws MdException
	{
		//default empty - to support engines requiring both index and fkey drops
	}
	
	//dbms-specific code gen to drop a single index
	public void dropSingleIndex(CodegenRequest request) throws MdException
	{
		// With quoting on, the name read from the catalog is trimmed and wrapped in double quotes
		// for the DBMS.
		if (request.getQuoting())
		{
			request.addSourceCode("drop index \"%trim(%bquote(&etls_indexName))\" \n"); // DANGER: Note the %bquote() wrapping the quoted multilabel index name
		}
		else
		{
			request.addSourceCode("drop index &etls_indexName \n");
		}
	}

	
	//Model source code to create a macro checking for object existence
	public void exist(CodegenRequest request) throws MdException
	{
		String dataSet = this.getDataLocation(request);
		request.addCommentLine(bundle.getString("DBMSSTORE.Exist.msg.notrans"));

		request.genTableExist(dataSet, "BOTH", "etls_tableExist");
	}



	//technique-specific code generation to determine connection options
	public String getAdditionalConnectionOptions(SASLibrary library, String options)
	{
		return "";
	}


	//technique-specific model source code to connect
	public void genConnect(CodegenRequest request)
	{
		SASLibrary library = null;
		String options		= "";
		String options2		= "";
		String loginString = "";
		Login login		= null;
		try
		{
			library = this.getBestDeployment(request).getLibrary();
			if (library == null)
			{
				return;
			}
			options	= MdModelUtil.getConnectionOptions(library);
			options2 = getAdditionalConnectionOptions(library, options);
			login	= MdModelUtil.getBestLogin(library);
			boolean wsEncodePW = Workspace.getWorkspace().getAppDefaultsFile().getPropertyBoolean("Workspace.EncodePasswords", true);
			loginString	= MdModelUtil.getBestLoginString(login, wsEncodePW);
			// A login that was created as a new object while finding the best login is removed
			// from the object store once its string has been built.
			if (login != null && login.isNewObject())
			{
				login.getObjectStore().removeObjectFromStore(login, null);
			}

		}
		catch (MdException exc)
		{
			throw new CodegenException(bundle.messageString("DBMSSTORE.NoConnectionInfo.msg.txt", exc.getMessage()));
		}

		if (m_Nick == null)
		{
			throw new CodegenException(bundle.getString("DBMSSTORE.NoLibraryEngine.msg.txt"));
		}

		request.addSourceCode("connect to " + m_Nick + "\n").addSourceCode("( \n").indent();

		if (options.length() > 0)
		{
			request.addSourceCode(options + "\n");
		}

		if (options2.length() > 0)
		{
			request.addSourceCode(options2 + "\n");
		}

		request.addSourceCode(loginString).addSourceCode("\n").unIndent().addSourceCode("); \n\n");
	}

		//technique-specific model source code to from select from connect statement

	public void genBeginSelectAllFromConnect(CodegenRequest request)
	{
		if (m_Nick == null)
		{
			request.throwException(bundle.getString("DBMSSTORE.NoLibraryEngine.msg.txt"));
		}

		if (m_Nick.length() > 0)
		{
			request.addSourceCode("select * from connection to ").addSourceCode(m_Nick).addSourceCode("\n(\n").indent();
		}
	}

	/**
	 * Same as above, but selects the given column text instead of *.
	 */
	public void genBeginSelectAllFromConnect(CodegenRequest request, StringBuffer columns) throws MdException
	{
		if (m_Nick == null)
		{
			request.throwException(bundle.getString("DBMSSTORE.NoLibraryEngine.msg.txt"));
		}

		if (m_Nick.length() > 0)
		{
			request.addSourceCode("select\n").indent().addSourceCode(columns).unIndent().addSourceCode("\nfrom connection to ").addSourceCode(m_Nick).addSourceCode("\n(\n").indent();
		}
	}

	public void genEndSelectAllFromConnect(CodegenRequest request)
	{
		if (m_Nick == null)
		{
			request.throwException(bundle.getString("DBMSSTORE.NoLibraryEngine.msg.txt"));
		}

		// Closes the parenthesis opened by the begin methods and pairs its unIndent with their
		// indent.
		if (m_Nick.length() > 0)
		{
			request.addSourceCode("\n);\n").unIndent();
		}
	}

	
	//technique-specific model source code to disconnect
	public void genDisconnect(CodegenRequest request)
	{
		if (m_Nick == null)
		{
			request.throwException(bundle.getString("DBMSSTORE.NoLibraryEngine.msg.txt"));

			return;
		}

		request.addSourceCode("disconnect from " + m_Nick + "; \n\n");
	}



	//technique-specific model source code to initiate execute
	public void genExecuteBegin(CodegenRequest request, String prefix)
	{
		request.addSourceCode(getExecuteBegin(prefix).toString()).indent();
	}

	public StringBuffer getExecuteBegin(String prefix)
	{
		StringBuffer executeCmd = new StringBuffer();
		executeCmd.append(prefix + "execute \n")
				.append(prefix + "( \n");
		return executeCmd;
	}


	//technique-specific model source code to close execute statement
	public void genExecuteEnd(CodegenRequest request, String prefix)
	{
		if (m_Nick == null)
		{
			request.throwException(bundle.getString("DBMSSTORE.NoLibraryEngine.msg.txt"));

			return;
		}

		request.unIndent().addSourceCode(prefix + ") by " + m_Nick + "; \n\n");
	}

		//technique-specific model source code to execute commit
	public void genExecuteCommit(CodegenRequest request, String prefix)
	{
		request.addSourceCode(prefix);
	}

	/**
	 * Hook for a table label; create adds a label option only when this is non-empty.
	 */
	public String getDataTableLabel()
	{
		return "";
	}

		//technique-specific model source code to delete all rows from a table via execute
	public void genDeleteAll(CodegenRequest request) throws MdException
	{
		String dataTable = getDataLocation(request, true, true);

		if (dataTable == null || dataTable.length() == 0)
		{
			throw new CodegenException(bundle.getString("DBMSSTORE.NoTableReference.msg.txt"));
		}

		request.addSourceCode("delete from " + dataTable + "\n");
	}

	
	//technique-specific model source code to delete all rows from a table via execute
	public void genDeleteAll2(CodegenRequest request) throws MdException
	{
		genDeleteAll(request);
	}

	
	//technique-specific model source code to truncate a table via execute
	public void genTruncate(CodegenRequest request) throws MdException
	{
		String dataTable = getDataLocation(request, true, true);

		if (dataTable == null || dataTable.length() == 0)
		{
			throw new CodegenException(bundle.getString("DBMSSTORE.NoTableReference.msg.txt"));
		}

		request.addSourceCode("truncate table " + dataTable + "\n");
	}

	
	//technique-specific model source code to generate model source code for column attributes
	public void genscols(CodegenRequest request) throws MdException
	{
		AssociationList columns = m_table.getColumns();

		if (columns.size() > 0)
		{
			for (int i = 0; i < columns.size(); i++)
			{
				Column col = (Column) columns.elementAt(i);
				ColumnCG cg = (ColumnCG) CodeGenUtil.getCodeGenClass(col);
				request.addSourceCode(cg.getColumnAttrib(request));
			}
		}
		else
		{
			throw new CodegenException(bundle.getString("DBMSSTORE.NoColumnsDefined.msg.txt"));
		}
	}

	//technique-specific code gen routine to create a single index
	public void genSingleIndex(CodegenRequest request, Index index) throws MdException
	{
		String indexOptions = getPreIndexOptions(index);
		String indexTableOptions  = this.getIndexTableOptions(request, index);
		String indexName = this.getIndexName(request, index);
		
		request.addSourceCode("create ");

		if (indexOptions.length() > 0)
		{
			request.addSourceCode(indexOptions.trim() + " ");
		}

		String dataSet	= this.getDataLocation(request, m_passthru, true);

		request.addSourceCode("index " + indexName + "\n")
		.indent()
		.addSourceCode("on " + dataSet + "\n").indent().addSourceCode("  (");

		if (indexTableOptions.length() > 0)
		{
			request.addSourceCode(indexTableOptions + "\n   ");
		}

		AssociationList columns = null;

		// Indexes owned by a plain PhysicalTable take their columns from getColumns(true); other
		// owners use getColumns().
		if (index.getOwningPhysicalTable().getCMetadataType().equalsIgnoreCase("PhysicalTable"))
		{
			columns = index.getColumns(true);
		}
		else
		{
			columns = index.getColumns();
		}

		if (!columns.isEmpty())
		{
			request.addSourceCode(request.makeColumnList(columns, true, "   ", m_passthru, ",", "")).addSourceCode(") \n").unIndent().unIndent();
		}
		else
		{
			throw new CodegenException(bundle.getString("DBMSSTORE.NoColumnsOnIndex.msg.txt"));
		}
	}

	
	//code gen routine to perform code condition checks regarding return code
	public void genCodeConditionCheck(CodegenRequest request, String role) throws MdException
	{
		if (m_classifierMap == null)
		{
			return;
		}

		AssociationList events = ((TransformationStep) m_classifierMap.getSteps(false).get(0)).getTriggeredEvents();

		for (int i = 0; i < events.size(); i++)
		{
			Event event = (Event) events.get(i);
			String eventRole = event.getEventRole();

			if (eventRole.equals(role))
			{
				if (role.equals("Condition4"))
				{
					request.addCommentLine(bundle.getString("DBMSSTORE.CodeConditionCheck.msg.notrans"));
					genGetNumRows(request, "&etls_lastTable", "send");
				}

				request.addCommentLine(bundle.getString("DBMSSTORE.CodeConditionLoader.msg.notrans"));

				request.addSourceCode("%macro etls_loaderCheck; \n").indent();

				String cond = event.getCondition().trim();
				request.addSourceCode(cond + "\n");

				request.addSourceCode("%do; \n").indent();

				if (event.getPropertySets().size() > 0)
				{
					AssociationList props = CodeConditionOptionsUtil.getActionsPropertySet(event, true).getSetProperties();

					for (int j = 0; j < props.size(); j++)
					{
						Property p = (Property) props.get(j);
						String action = CodeConditionOptionsUtil.getActionMacroCall(p, m_table, getBestDeployment(request).getLibrary().getName()).trim();
						request.addSourceCode(action);
					}
				}
				else
				{
					// A matching event with no property sets has no actions, which stops
					// generation.
					throw new CodegenException(bundle.getString("ReturnCodeCheck.NoPropertySets.msg.txt"));
				}

				request.addSourceCode("\n").unIndent().addSourceCode("%end; \n").unIndent()
				.addSourceCode("%mend etls_loaderCheck; \n").addSourceCode("%etls_loaderCheck; \n\n");
			}
		}
	}

	
	//technique-specific code gen routine to get column name for use in insert index
	public String getIndexColumnName(CodegenRequest request, Column column) throws MdException
	{
		ColumnCG cg = (com.ralnoro.codegen.ColumnCG) CodeGenUtil.getCodeGenClass(column);
		String columnName = cg.getColumnName(request, true);

		if (columnName == null || columnName.length() == 0)
		{
			throw new CodegenException(bundle.getString("DBMSSTORE.NoColumnName.msg.txt"));
		}

		return columnName;
	}

		//technique-specific code gen routine to get index name
	public String getIndexName(CodegenRequest request, Index index) throws MdException
	{
		IndexCG indexCG = (IndexCG) CodeGenUtil.getCodeGenClass(index);
		String indexName = indexCG.getIndexName(request, true);

		if (indexName == null || indexName.length() == 0)
		{
			throw new CodegenException(bundle.getString("DBMSSTORE.IndexNameUndefined.msg.txt"));
		}

		return indexName;
	}

		//technique-specific code generation to determine index table options
	public String getIndexTableOptions(CodegenRequest request, Index index)
	{
		return "";
	}


	//technique-specific code generation to determine user-specified pre index options
	public String getPreIndexOptions(Index index)
	{
		int unique		 = index.getIsUnique();
		int clustered		 = index.getIsClustered();
		StringBuffer options = new StringBuffer("");

		if (unique != 0)
		{
			options.append("UNIQUE ");
		}

		if (clustered != 0)
		{
			options.append(clusterWord);
		}

		return options.toString();
	}

	
	//technique-specific code generation to determine user-specified post index options
	public String getPostIndexOptions(Index index)
	{
		StringBuffer indexOptions = new StringBuffer("");

		try
		{
			AssociationList props = index.getProperties();

			for (int i = 0; i < props.size(); i++)
			{
				Property p = (Property) props.elementAt(i);

				if (i > 0)
				{
					indexOptions.append(" ");
				}

				indexOptions.append(p.getName() + " = \"" + p.getDefaultValue() + "\"");
			}
		}
		catch (Exception exc)
		{
			exc.printStackTrace();
		}

		return indexOptions.toString();
	}


	//technique-specific model source query of constraints
	public void queryConstraints(CodegenRequest request) throws MdException
	{
		String dataTable = getDataLocation(request, true, false);

		String dataSet = PhysicalTableCG.getTableName(dataTable);

		if (dataSet == null || dataSet.length() == 0)
		{
			throw new CodegenException(bundle.getString("DBMSSTORE.NoTableReference.msg.txt"));
		}

		String sql1 = null;
		String schema = getSchemaName(request, false);

		sql1 = " select 'P' as constType, 'NA' as constName \n";

		request.indent()
		.addSourceCode("from \n")
		.indent()
		.addSourceCode("( \n")

			/* Primary */
		.addSourceCode(sql1)
		.indent()
		.addSourceCode(" from connection to ").addSourceCode(this.getNickname()).addSourceCode("\n").indent()
		// The catalog query takes its arguments as quoted strings.
		.addSourceCode(" (DBMS::PrimaryKeys (\"\", \"" + schema + "\", \"" + dataSet + "\")) \n").unIndent().unIndent()

		.addSourceCode(");\n")
		.unIndent().unIndent();
	}


	//technique-specific model source query of indexes
	public void queryIndexes(CodegenRequest request) throws MdException
	{
		String dataTable = getDataLocation(request, true, true);
		String dataSet = PhysicalTableCG.getTableName(dataTable);

		if (dataSet == null || dataSet.length() == 0)
		{
			throw new CodegenException(bundle.getString("DBMSSTORE.NoTableReference.msg.txt"));
		}

		String schema = getSchemaName(request, true);

		request.indent()
		.addSourceCode("from \n")
		.indent()
		.addSourceCode("( \n")
		.addSourceCode(" select distinct index_name as idxname, \n").addSourceCode("        table_name as tabname \n").indent()
		.addSourceCode(" from connection to ").addSourceCode(getNickname()).addSourceCode("\n").indent()
		.addSourceCode(" (DBMS::Indexes (\"\", " + schema + ", " + dataSet + ")) \n").unIndent().unIndent()
		.addSourceCode(");\n")
		.unIndent().unIndent();
	}

		//technique-sepcific model return DBMS data set options to proper location
	public StringBuffer getDSOptions()
	{
		return getDSOptions(false);
	}

	/**
	 * Joins the options' data-table options and the target table options with one space, each
	 * trimmed. For example, "a=1" and "b=2" give "a=1 b=2", or " (a=1 b=2)" when wrapped. Any
	 * exception leaves the options built so far.
	 */
	public StringBuffer getDSOptions(boolean bWrapInParens)
	{
		StringBuffer options = new StringBuffer();

		try
		{
			if (m_TLO != null)
			{
				String tloOpts = m_TLO.getDataTableOptions();

				if (tloOpts != null && tloOpts.trim().length() > 0)
				{
					options.append(tloOpts.trim());
				}
			}

			String tOpts = getTargetTableOptions();

			if (tOpts != null && tOpts.trim().length() > 0)
			{
				if (options.length() > 0)
				{
					options.append(" ");
				}

				options.append(tOpts.trim());
			}
		}
		catch (Exception exc)
		{
		}

		if (bWrapInParens && options.length() > 0)
		{
			options.insert(0, " (").append(")");
		}

		return options;
	}

	//technique-specific model store. Keyword used for clustered indexes
	public void setClusterWord(String newClusterWord)
	{
		clusterWord = newClusterWord;
	}

	
	//technique-specific model. Return the constraint types that can be dropped
	public String getConstraintTypesDroppable() throws MdException
	{
		return m_constraintTypesDroppable;
	}

	
	//technique-specific model. Return true if not null columns are to be enforced as a constraint
	public boolean getNotNullIsConstraint() throws MdException
	{
		return m_notNullIsConstraint;

	}

	
	//technique-specific model store. Set the constraint types that can be dropped
	public void setConstraintTypesDroppable(String ctdArg)
	{
		m_constraintTypesDroppable = ctdArg;
	}

	
	//technique-specific model store - delimiter needed for multiple constraint creation.
	public void setAddKeyDelimiter(String addKeyDelimArg)
	{
		m_addKeyDelimiter = addKeyDelimArg;
	}

	//technique-specific model store - add key command prefix repeated instead of once for multiple constraint creation.
	public void setRepeatAddKeyCommand(boolean repeatAddCommandArg)
	{
		m_repeatAddKeyCommand = repeatAddCommandArg;
	}
		//technique-specific model store - one add key command per execute statement for multiple constraint creation.
	public void setAddOneKeyPerExecute(boolean nPerExecute)
	{
		m_addOneKeyPerExecute = nPerExecute;
	}


	//technique-specific model store.
	public void setNotNullIsConstraint(boolean bArg)
	{
		m_notNullIsConstraint = bArg;
	}

		//technique-specific model store.
	public void setNickname(CodegenRequest request)
	{
		SASLibrary library = getBestDeployment(request).getLibrary();
		if (library != null)
		{
			m_Nick = library.getEngine();
		}
	}

		//technique-specific model store.
	public void setMetadata()
	{
		m_table = (PhysicalTable) this.getMetadataClass();
	}
	
	//technique-specific model store.
	public String getNickname()
	{
		return m_Nick;
	}

		//technique-specific model store.
	public void setClassifierMap(ClassifierMap classifierMap)
	{
		m_classifierMap = classifierMap;
	}

	//technique-specific model store.
	public void setTLO(ClassifierMap classifierMap) throws MdException
	{
		m_TLO = new TableLoaderOptions(classifierMap);
	}


		//technique-specific model option to support delete all rows.
	public boolean getDeleteAllRowsSupport()
	{
		return true;
	}

		//technique-specific model option to support truncate.
	public boolean getTruncateSupport() throws MdException
	{
		return true;
	}

		//technique-specific model option to support indexes
	public boolean getIndexSupport()
	{
		return m_indexSupport;
	}

	
	//technique-specific model option to support indexes
	public void setIndexSupport(boolean support)
	{
		m_indexSupport = support;
	}


	//technique-specific model option to support constraints
	public boolean getConstraintSupport()
	{
		return m_constraintSupport;
	}

	
	//technique-specific model option to support constraints
	public void setConstraintSupport(boolean support)
	{
		m_constraintSupport = support;
	}

	
	//technique-specific model option to support pass-through
	public boolean getPassThroughSupport()
	{
		return true;
	}

	
	//technique-specific model option to support random access
	public void setRandomAccessSupport(boolean b)
	{
		m_randomAccessSupport = b;
	}
	public boolean getRandomAccessSupport()
	{
		return m_randomAccessSupport;
	}


	public void setTableAliasKeyword(String tableAliasKeywordArg)
	{
		m_tableAliasKeyword = tableAliasKeywordArg;
	}

	/**
	 * Returns the configured alias keyword for SQL use, and the default " as " otherwise.
	 */
	public String getTableAliasKeyword(boolean formatForSQL)
	{
		if (formatForSQL)
		{
			return m_tableAliasKeyword;
		}
		else
		{
			return DEFAULT_TABLE_ALIAS_KEYWORD;
		}
	}
}
