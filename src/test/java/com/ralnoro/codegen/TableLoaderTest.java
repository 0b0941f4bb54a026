/*
 * Builds a changed copy of the loader metadata in a temporary folder and points a settings file at
 * it. With those settings, each test either generates a job's SAS and checks it for expected
 * fragments, or builds a TableLoaderModel over a classifier map and checks its choice lists,
 * stored values and validation output. settings() is the common entry for both paths. Each sas()
 * or model() call therefore starts from the unchanged resource plus only the changes that call
 * passes. A test can call it several times to compare variants of one job.
 */
package com.ralnoro.codegen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static com.ralnoro.codegen.Generated.has;

import com.ralnoro.metadata.ClassifierMap;
import com.ralnoro.metadata.MdObjectFactory;
import com.ralnoro.metadata.MdObjectStore;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The Table Loader through its plug-in, and its options model the way the loader
 * panel uses it, on tableloader/loaders.xml: job JSAS loads a SAS table, job JDB a table of a DBMS
 * schema. A test changes stored values of a copy of the file: "Name=value" sets the value of the
 * property Name (a loader choice), "old=>new" replaces text (an engine, a plug-in class).
 */
public class TableLoaderTest {
	/**
	 * JUnit gives each test a fresh temporary folder and deletes it afterwards, so the copies
	 * written by settings() do not carry over from one test to the next.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Applies each change to the text of the resource in order and writes the result to a new
	 * folder. A change holding "=>" is a literal replacement of every occurrence. Any other change
	 * is "Name=value": it rewrites the DefaultValue of every element whose Name attribute equals
	 * Name. For example, "Style=Update" turns Name="Style" DefaultValue="…" into Name="Style"
	 * DefaultValue="Update".
	 */
	private String settings(String... changes) throws Exception {
		// The resource is read through its URI as a path, so it has to be a file on disk, and each
		// call reads it again from the start.
		String xml = new String(Files.readAllBytes(Paths.get(getClass().getResource("tableloader/loaders.xml").toURI())),
				StandardCharsets.UTF_8);
		for (String change : changes) {
			// The limit of 2 splits only at the first "=>", so the new text may itself contain
			// "=>". A change such as "Platform=z/OS" has no "=>" and yields one part, so it takes
			// the property branch.
			String[] p = change.split("=>", 2);
			// In the property branch the name is the text before the first "=" and the value is
			// everything after it. For "nomissingcheck=nomissingcheck", the name and the value are
			// both nomissingcheck.
			String changed = p.length == 2 ? xml.replace(p[0], p[1])
					: xml.replaceAll("(Name=\"" + change.split("=")[0] + "\" DefaultValue=\")[^\"]*\"", "$1" + change.split("=", 2)[1] + "\"");
			// Fails the test if the change left the text as it was. This happens on a misspelled
			// name, on old text that is not in the file, or on setting a value already stored.
			// Without this check, a test could pass against unchanged metadata.
			assertFalse(change, changed.equals(xml));
			// Later changes work on the result of earlier ones, so one replacement can target text
			// that a previous one inserted.
			xml = changed;
		}
		// Each call gets its own folder, so several settings in one test never overwrite each
		// other's loaders.xml.
		File dir = tmp.newFolder();
		Files.write(new File(dir, "loaders.xml").toPath(), xml.getBytes(StandardCharsets.UTF_8));
		File file = new File(dir, "settings.properties");
		// The repository entry names the copy written beside it by its bare file name, and the
		// application server entry is fixed for every test.
		Files.write(file.toPath(), "Metadata.Repository=loaders.xml\nWorkspace.AppServer=A5TEST01.SRV00001\n".getBytes());
		// Generated.run and Generated.useSettings both take this path as their settings argument.
		return file.getPath();
	}

	/** The SAS of a job, blanks squeezed; the run must succeed. */
	private String sas(String job, String... changes) throws Exception {
		// A run that does not end with CODEGEN_OK fails here, and the generated source is the
		// assertion message, so the failure shows what was produced.
		Generated g = Generated.run(settings(changes), "Job", job);
		assertEquals(g.source, CodegenRequest.CODEGEN_OK, g.rc);
		// Squeezing every run of white space to one blank lets the expected fragments ignore line
		// breaks and indentation.
		return g.source.replaceAll("\\s+", " ");
	}

	/**
	 * Installs the changed settings before the object store is created, then loads the classifier
	 * map by its id and wraps it the way the loader panel does.
	 */
	private TableLoaderModel model(String map, String... changes) throws Exception {
		Generated.useSettings(settings(changes));
		MdObjectStore store = MdObjectFactory.createObjectStore(null, "panel");
		return new TableLoaderModel((ClassifierMap) MdObjectFactory.createComplexMetadataObject(store, null, null, "ClassifierMap", map));
	}

	@Test
	public void sasTableIsReplacedWithItsIndexesAndConstraints() throws Exception {
		// Uses the stored choices unchanged, so it shows what the SAS job generates by default.
		String s = sas("A5TEST01.JSAS");
		has(s, "libname mart BASE \"/data/mart\";",
				"%let etls_tableExist = %eval(%sysfunc(exist(mart.ORDERS, DATA)) or %sysfunc(exist(mart.ORDERS, VIEW)));",
				"set etls_commands(where=(upcase(type)=\"FOREIGN KEY\")) end=eof; command='ic delete '||trim(name)||';';",
				"proc datasets lib = mart nolist nodetails; delete ORDERS; quit;",
				"data mart.ORDERS (label = 'Orders'); attrib id length = 8; attrib name length = $20; attrib amount length = 8; stop; run;",
				"modify ORDERS; index create name; quit;",
				"ic create not null (id); ic create primary key (id); quit;",
				"proc append base = mart.ORDERS data = &etls_lastTable (&SYSOPT) force; run;",
				"%mend etls_loader; %etls_loader;");
	}

	/** Replace by truncate, indexes off before the load and on after, constraints with a new table. */
	@Test
	public void eachTargetEngineWritesItsOwnSql() throws Exception {
		// The replacement stops right after the opening quote, and the loop appends the engine
		// name and the closing quote. For example, the DB2 row gives
		// Engine="SQLSVR"=>Engine="DB2".
		String sqlsvr = "Engine=\"SQLSVR\"=>Engine=\"";
		String login = "( datasrc=whse user=\"dwuser\" password=\"{sas002}AB12\" );";
		// Each row starts with the engine name. For a row whose next entry starts with
		// "Platform=", that entry is a property change, not an expected fragment. All remaining
		// entries are expected fragments. The two DB2 rows differ only by the z/OS platform, which
		// switches the index query from syscat to sysibm.
		String[][] engines = {
				{ "SQLSVR", "connect to SQLSVR " + login, "execute ( truncate table dbo.orders ) by SQLSVR;",
						"from connection to SQLSVR (DBMS::Indexes (\"\", \"dbo\", \"orders\"))",
						"drop index \"%trim(%bquote(&etls_indexTable))\".\"%trim(%bquote(&etls_indexName))\"",
						"alter table dbo.orders add primary key (id) ) by SQLSVR;", "create index ix_name on dbo.orders (name) ) by SQLSVR;" },
				{ "DB2", "Platform=z/OS", "connect to DB2 ( datasrc=whse );", "execute ( delete from dbo.ORDERS ) by DB2;",
						"select name as idxname, tbname as tabname from sysibm.sysindexes where tbname = 'ORDERS' );",
						"drop index &etls_indexName ) by DB2;", "create index ix_name on dbo.ORDERS (name) ) by DB2;" },
				{ "DB2", "connect to DB2 " + login, "from syscat.indexes where tabname = 'ORDERS' and indschema=tabschema );" },
				{ "EXCEL", "data dw.orders (dbcommit=1000); attrib", "proc datasets lib = dw nolist nodetails; delete orders; quit;" },
				{ "INFORMIX", "connect to INFORMIX " + login, "execute ( delete from dbo.orders ) by INFORMIX;" },
				{ "MYSQL", "execute ( truncate table dbo.orders ) by MYSQL;",
						"from connection to MYSQL (DBMS::Indexes (\"\", \"\", \"orders\")) );", "drop index &etls_indexName on orders ) by MYSQL;" },
				{ "SYBASE", "connect to SYBASE " + login, "execute ( truncate table orders ) by SYBASE;",
						"from connection to SYBASE (DBMS::Indexes (\"\", \"dbo\", \"orders\")) ) having systemAdded ne '9999999999';",
						"drop index %bquote(&etls_indexName) ) by SYBASE;" },
				{ "TERADATA", "/* Loader CI Selections: 'INIT','ASIS','OFF','ON' */", "execute ( delete from dbo.orders ALL ) by TERADATA; execute (commit) by TERADATA;",
						"from DBC.IndicesX where TableName eq 'orders' and IndexName ne ' ' );", "drop index &etls_indexName on dbo.orders ) by TERADATA;",
						"create index ix_name (\"name\") on dbo.orders ) by TERADATA;" } };
		// Each engine gets its own settings built from the original resource, so the engine
		// changes never pile up.
		for (String[] e : engines) {
			List<String> changes = new ArrayList<String>();
			// SQLSVR is the stored engine. Replacing it with itself would leave the text unchanged
			// and trip the check in settings(), so its row adds no change.
			if (!e[0].equals("SQLSVR"))
				changes.add(sqlsvr + e[0] + "\"");
			if (e[1].startsWith("Platform="))
				changes.add(e[1]);
			String s = sas("A5TEST01.JDB", changes.toArray(new String[0]));
			// Skips the engine and, when present, the platform change: the fragments start at
			// index 2 for the z/OS row and at index 1 for the others.
			has(s, Arrays.copyOfRange(e, e[1].startsWith("Platform=") ? 2 : 1, e.length));
			// For these two engines, the text "index" and "alter table" must appear nowhere in the
			// generated SAS.
			if (e[0].equals("EXCEL") || e[0].equals("INFORMIX"))
				assertFalse(s, s.contains("index") || s.contains("alter table"));
		}
		// The libref is part of the old text, so only the mart library switches from BASE to SPDE.
		String spde = sas("A5TEST01.JSAS", "Libref=\"mart\" Engine=\"BASE\"=>Libref=\"mart\" Engine=\"SPDE\"");
		has(spde, "libname mart SPDE \"/data/mart\";", "modify ORDERS; index create name; quit;");
		// On SPDE the index is still created, but no integrity constraint is.
		assertFalse(spde, spde.contains("ic create"));
	}

	@Test
	public void replacingRowsKeepsTheTableAndRebuildsTheIndexesAfterwards() throws Exception {
		// Three property changes in one run: rows are deleted instead of the table being replaced,
		// and indexes are switched off before the load and rebuilt after the append.
		has(sas("A5TEST01.JSAS", "ReplaceType=Delete", "IndexActionBefore=OFF", "IndexActionAfter=ON"),
				"%else %do; /* else table exists */ /*---- Delete all rows of the target table ----*/",
				"proc sql; reset noprint; delete * from mart.ORDERS ; quit;",
				"%if (&etls_tableExist = 1) %then %do; /* table exists */",
				"retain dropC 0 dropI 1; /* user choices */",
				"call execute('proc datasets nolist lib=mart;modify ORDERS;');",
				"force; run; %rcSet(&syserr); /*---- Create indexes ----*/ %put NOTE: Creating indexes; proc datasets lib = mart nolist; modify ORDERS; index create name;");
	}

	@Test
	public void dbmsTargetsInsertWithOptionsAndQueryTheirKeys() throws Exception {
		// Two separate runs of the DBMS job, each from the unchanged resource with only its own
		// choices.
		has(sas("A5TEST01.JDB", "Style=AppendToExisting", "NewRows=InsertSQL"),
				"insert into dw.orders (dbcommit=1000) (id, name, amount) select id, name, amount from &etls_lastTable ;");
		has(sas("A5TEST01.JDB", "ConstraintActionBefore=OFF"),
				"select 'P' as constType, 'NA' as constName from connection to SQLSVR (DBMS::PrimaryKeys (\"\", \"dbo\", \"orders\")) );");
	}

	@Test
	public void updateBySqlSetsMatchingRowsAndAddsNewOnes() throws Exception {
		// This update statement is expected in both runs below. Choosing Skip for new rows changes
		// only what happens to the unmatched rows, not the set clause.
		String set = "update mart.ORDERS as m set name = (select case when t.name=\"\" then m.name else t.name end from &etls_lastTable as t where m.id=t.id),";
		has(sas("A5TEST01.JSAS", "Style=Update"), "%let etls_hasUpdateIndex=0;", "%if (&etls_targetHasRows) %then %do; /* if has rows */ proc sql ;", set,
				"where id in (select distinct id from &etls_lastTable) ;",
				"create table etls_newrecords as select * from &etls_lastTable as t where not exists (select * from mart.ORDERS as m where m.id=t.id) ;",
				"%let etls_lastTable = &SYSLAST;", "proc append base = mart.ORDERS", "delete etls_newrecords;");
		// With NewRows=Skip, no etls_newrecords table may be built or deleted.
		String skip = sas("A5TEST01.JSAS", "Style=Update", "NewRows=Skip");
		has(skip, set, "%else %do; /* else no rows */ /*---- Append the rows to the target table ----*/");
		assertFalse(skip, skip.contains("etls_newrecords"));
	}

	@Test
	public void updateByModifyReplacesAndOutputsRows() throws Exception {
		// Both matching and new rows use modify by column, so one data step replaces the matched
		// rows and outputs the unmatched ones.
		has(sas("A5TEST01.JSAS", "Style=Update", "MatchingRows=ModifyByColumn", "NewRows=ModifyByColumn", "nomissingcheck=nomissingcheck"),
				"data mart.ORDERS; modify mart.ORDERS &etls_lastTable updatemode = nomissingcheck ; by id;",
				"if %sysrc(_DSENMR) eq _iorc_ then output;", "else if %sysrc(_SOK) eq _iorc_ then replace;");
		// The index of the modify is kept when the other indexes are dropped before the load.
		has(sas("A5TEST01.JSAS", "Style=Update", "MatchingRows=ModifyUsingIndex", "NewRows=Skip", "unique=Y",
				"IndexActionBefore=OFF", "IndexActionAfter=ON"),
				"else if dropI and upcase(type) eq 'INDEX' and name ne \"name\" then output;",
				"set &etls_lastTable (rename=(id = etls_temp0 amount = etls_temp1)) ; modify mart.ORDERS key = name / unique;",
				"if %sysrc(_SOK) eq _iorc_ then do; if etls_temp0 ne . then id = etls_temp0; if etls_temp1 ne . then amount = etls_temp1; replace;");
	}

	/**
	 * Indexes on before the load and off after, and constraints left as they are; the expected
	 * CISelected list carries these choices in that order.
	 */
	@Test
	public void indexesAndConstraintsAreSynchronisedWithTheModel() throws Exception {
		has(sas("A5TEST01.JSAS", "Style=AppendToExisting", "IndexActionBefore=ON", "IndexActionAfter=OFF", "ConstraintActionBefore=ASIS"),
				"data work.etls_CITemplate; set &etls_lastTable; stop; run;",
				"modify etls_CITemplate; index create name;",
				"%let CISelected='ASIS','ASIS','ON','OFF';",
				"in('ASIS') then %etls_CICreate(SKIP) else do; if CISelections(1,1)='ASIS'",
				"set etls_commands(where=(when in ('PRE1','PRE2'))) end=eof;",
				"force; run; %rcSet(&syserr); /*---- Drop indexes ----*/",
				"where upcase(libname) eq \"MART\" and upcase(memname) eq \"ORDERS\"",
				"drop index &etls_indexName from &etls_indexTable ;");
	}

	@Test
	public void loadTimeAndMatchColumnsAreChecked() throws Exception {
		// amount is a column of the table, and the run succeeds by setting it from the date and
		// time of the run in a view placed before the load.
		has(sas("A5TEST01.JSAS", "LoadTime=amount"), "data work.W0000000 / view=work.W0000000; set &SYSLAST (&SYSOPT);",
				"amount = input(\"&SYSDATE9 &SYSTIME\",DATETIME20.);", "%let SYSLAST = work.W0000000;");
		// name as the load time column makes generation fail, and the message is checked in the
		// unsqueezed source.
		Generated g = Generated.run(settings("LoadTime=name"), "Job", "A5TEST01.JSAS");
		assertEquals(CodegenRequest.CODEGEN_FAILED, g.rc);
		has(g.source, "The load time column name is not numeric.");
		// The literal change removes the one column reference that ends the ValueObjects list, so
		// the Update style is left with no key columns.
		g = Generated.run(settings("Style=Update", "<Column ObjRef=\"A5TEST01.T1\"/></ValueObjects>=></ValueObjects>"), "Job", "A5TEST01.JSAS");
		assertEquals(CodegenRequest.CODEGEN_FAILED, g.rc);
		// The message may be split across comment lines. Replacing each asterisk and the white
		// space around it with one blank joins the phrase so the fragment can match.
		has(g.source.replaceAll("\\s*\\*\\s*", " "), "No key columns are selected");
	}

	/** The DBMS Loader's pass-through and key updates on a MYSQL target. */
	@Test
	public void mysqlPassThroughUpdateNamesTheDbmsTable() throws Exception {
		// Three changes: the engine becomes MYSQL, the plug-in class is swapped, and a Properties
		// block is inserted into the Table Loader step, asking for a PASSTHRU update keyed on id.
		// The expected key test names the temporary table in the dbo schema.
		has(sas("A5TEST01.JDB", "Engine=\"SQLSVR\"=>Engine=\"MYSQL\"", "transforms.loader.TableLoader=>visuals.SASLoader",
				"\"A5TEST01.MDB\" Name=\"Table Loader\" IsActive=\"1\">=>\"A5TEST01.MDB\" Name=\"Table Loader\" IsActive=\"1\"><Properties>"
						+ "<Property Id=\"A5TEST01.U1\" Name=\"LoadType\" DefaultValue=\"Update\"/><Property Id=\"A5TEST01.U2\" Name=\"UpdateType\" DefaultValue=\"PASSTHRU\"/>"
						+ "<Property Id=\"A5TEST01.U3\" Name=\"KeyList\" DefaultValue=\"id\"/></Properties>"),
				"set name = dbo.W0000000.name, amount = dbo.W0000000.amount where m.id = dbo.W0000000.id",
				"delete from dbo.W0000000 where exists (select * from dbo.orders as m where m.id = dbo.W0000000.id)");
		// KEY update of a table with case-sensitive names: only the columns outside the index are renamed.
		has(sas("A5TEST01.JDB", "Engine=\"SQLSVR\"=>Engine=\"MYSQL\"", "transforms.loader.TableLoader=>visuals.SASLoader",
				"<Properties><Property Id=\"A5TEST01.PDO\"=><PropertySets><PropertySet Id=\"A5TEST01.Q1\" Name=\"DBMSNames\" SetRole=\"DBMSNames\"><Properties>"
						+ "<Property Id=\"A5TEST01.Q2\" Name=\"Case\" DefaultValue=\"Y\"/></Properties></PropertySet></PropertySets><Properties><Property Id=\"A5TEST01.PDO\"",
				"\"A5TEST01.MDB\" Name=\"Table Loader\" IsActive=\"1\">=>\"A5TEST01.MDB\" Name=\"Table Loader\" IsActive=\"1\"><Properties>"
						+ "<Property Id=\"A5TEST01.U1\" Name=\"LoadType\" DefaultValue=\"Update\"/><Property Id=\"A5TEST01.U2\" Name=\"UpdateType\" DefaultValue=\"KEY\"/>"
						+ "<Property Id=\"A5TEST01.U3\" Name=\"Index\" DefaultValue=\"ix_name\"/></Properties>"),
				"set &etls_lastTable (rename=(id = etls_id amount = etls_amount)) ; modify dw.\"orders\"n (dbcommit=1000) key = \"ix_name\"n;");
	}

	/**
	 * Each model reads the choices its target engine allows. The EXCEL model reuses the DBMS map
	 * with only the engine text changed.
	 */
	@Test
	public void modelOffersOnlyWhatTheEngineSupports() throws Exception {
		TableLoaderModel sas = model("A5TEST01.MSAS");
		assertEquals(Arrays.asList("AppendToExisting", "Replace", "Update"), sas.getLoadStyleModel().getValueList());
		assertEquals(Arrays.asList("Delete", "EntireTable"), sas.getReplaceTypeModel().getValueList());
		assertEquals(Arrays.asList("ModifyByColumn", "ModifyUsingIndex", "Skip", "SQLSet"), sas.getMatchingRowsModel().getValueList());
		assertEquals(Arrays.asList("ASIS", "INIT"), sas.getIndexBeforeModel().getValueList());
		// The first index choice is stored as ASIS but shown with this label.
		assertEquals("Leave off", sas.getIndexBeforeModel().getElementAt(0).toString());

		TableLoaderModel sqlsvr = model("A5TEST01.MDB");
		assertEquals(Arrays.asList("Delete", "Truncate", "EntireTable"), sqlsvr.getReplaceTypeModel().getValueList());
		// getSelectedValue returns the choice stored in the loader metadata, not the first entry
		// of the list.
		assertEquals("Truncate", sqlsvr.getReplaceTypeModel().getSelectedValue());
		assertEquals(Arrays.asList("ASIS", "OFF", "ON", "INIT"), sqlsvr.getIndexBeforeModel().getValueList());
		assertEquals("OFF", sqlsvr.getIndexBeforeModel().getSelectedValue());
		assertEquals(Arrays.asList("ASIS", "ON"), sqlsvr.getIndexAfterModel().getValueList());
		assertEquals(Arrays.asList("ASIS", "INIT"), sqlsvr.getConstraintBeforeModel().getValueList());

		TableLoaderModel excel = model("A5TEST01.MDB", "Engine=\"SQLSVR\"=>Engine=\"EXCEL\"");
		assertEquals(Arrays.asList("EntireTable"), excel.getReplaceTypeModel().getValueList());
		assertEquals(Arrays.asList("Skip", "SQLSet"), excel.getMatchingRowsModel().getValueList());
		assertEquals(Arrays.asList("ASIS"), excel.getIndexBeforeModel().getValueList());
	}

	@Test
	public void modelWritesTheChoicesIntoTheStoreAndKeepsTheOthers() throws Exception {
		// Sets the stored no-missing-check and unique values first, so the store can be checked
		// later for values the panel did not touch.
		TableLoaderModel m = model("A5TEST01.MSAS", "nomissingcheck=nomissingcheck", "unique=Y");
		m.getLoadStyleModel().setSelectedValue(TableLoaderModel.LOADSTYLE_UPDATE);
		m.getMatchingRowsModel().setSelectedValue(TableLoaderModel.MODIFYUSINGINDEX);
		// The new-rows list depends on the matching-rows choice, so it is rebuilt after that
		// choice. With ModifyUsingIndex, only ModifyUsingIndex and Skip remain.
		m.resetNewRowsModel();
		assertEquals(Arrays.asList("ModifyUsingIndex", "Skip"), m.getNewRowsModel().getValueList());
		assertEquals(TableLoaderModel.MODIFYUSINGINDEX, m.getModifyPanel());
		// Writes the panel's choices into the metadata store, and the getters below read them back
		// from there.
		m.moveDataToStore();

		assertEquals("Update", m.getLoadStyleValue());
		assertEquals("ModifyUsingIndex", m.getMatchingRowsValue());
		assertEquals("ModifyUsingIndex", m.getNewRowsValue());
		// The index used by the modify is the one on the name column.
		assertEquals("name", m.getModifyUsingIndex().getName());
		assertTrue(m.getNoMissingCheck());
		assertTrue(m.getIndexUniqueValue());
		assertEquals(1, m.getSelectedMatchColumns().size());
	}

	@Test
	public void validationMessagesGoToStandardErrorWithoutAScreen() throws Exception {
		// Validation prints to standard error when there is no screen, so the test captures it in
		// a buffer with auto-flush on.
		PrintStream err = System.err;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		System.setErr(new PrintStream(out, true));
		try {
			TableLoaderModel m = model("A5TEST01.MSAS", "Style=Update");
			// Selects every column as a match column, which leaves SQL set no column to update, so
			// validation fails with the first message.
			List all = new ArrayList(m.getSelectedMatchColumns());
			all.addAll(m.getAvailableMatchColumns());
			m.setSelectedMatchColumns(all);
			assertFalse(m.validateData());
			// An empty selection fails with the second message.
			m.setSelectedMatchColumns(new ArrayList());
			assertFalse(m.validateData());
			TableLoaderModel dbms = model("A5TEST01.MDB", "Style=Update", "MatchingRows=ModifyByColumn");
			// The DBMS case passes validation but still prints the warning.
			assertTrue(dbms.validateData());
		} finally {
			// Restored in finally, so a failing assertion does not leave standard error redirected
			// for other tests.
			System.setErr(err);
		}
		// Compares the whole output in order. Carriage returns are removed so the comparison does
		// not depend on the platform's line separator.
		assertEquals("ERROR: SQL set needs at least one column that is not a match column.\n"
				+ "ERROR: The Update load style needs match columns. Select at least one.\n"
				+ "WARNING: Modify by column on a DBMS table needs the library assigned with REREAD_EXPOSURE=YES. The generated code reassigns the library with this option.\n",
				out.toString().replace("\r", ""));
	}
}
