/*
 * Generates jobs built from macro-based transforms in the generated repository and checks the
 * order and content of the %let statements and SAS code they produce. JOB00001 is generated once
 * for the class and its result is shared by five tests; the remaining tests generate their own
 * jobs. inOrder requires each fragment to start after the start of the previous one.
 */
package com.ralnoro.codegen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static com.ralnoro.codegen.Generated.inOrder;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Generated (macro) transforms: jobs of src/test/resources/com/ralnoro/codegen/generated/repository.xml, run
 * the way the example runs a job. The lookup reads data/regions.csv through the SAS server stand-in.
 */
public class GeneratedTransformTest {
	/**
	 * Holds the JOB00001 result, filled once before any test. Only the first test checks its rc.
	 */
	private static Generated summary;

	@BeforeClass
	public static void generate() throws Exception {
		summary = Generated.run("/com/ralnoro/codegen/generated/settings.properties", "Job", "A5TEST01.JOB00001");
	}

	@Test
	public void tablesUnderTheirPartnerNamesThenDeleteThenMacroCode() {
		assertEquals(summary.source, CodegenRequest.CODEGEN_OK, summary.rc);
		// The table variables come first under their partner names, then the old target is
		// deleted, then the option lets follow, and the transform's macro code and rcSet check
		// come last.
		inOrder(summary.source, "%let SRCDATA = sales.ORDERS;", "%let _OUTPUT = sales.ORDER_SUM;",
				"%let TGTDATA = sales.ORDER_SUM;", "proc datasets lib=sales", "delete ORDER_SUM;",
				"%let keep = region total;",
				"proc sql; create table &TGTDATA as select &groupcols, sum(amount) as total from &SRCDATA",
				"%rcSet(&syserr);");
	}

	@Test
	public void storedOptionsWinOverDefaultsAndColumnListsFollowTheRole() {
		String s = summary.source;
		assertTrue(s, s.contains("%let threshold = %nrquote(100);"));
		assertTrue(s, s.contains("%let note = ;"));
		// Stored option values are used instead of defaults, so the default title Untitled must
		// not appear anywhere.
		assertTrue(s, s.contains("%let title = %nrquote(Sales 50%% up);"));
		assertFalse(s, s.contains("Untitled"));
		// Column lists follow their role: a comma list qualified by table name for grouping, and a
		// blank-separated plain list for keeping.
		assertTrue(s, s.contains("%let groupcols = ORDERS.region, ORDERS.id;"));
		assertTrue(s, s.contains("%let keepcols = region amount;"));
	}

	@Test
	public void libraryAndTableDefaultsAreFoundOnTheMetadataServer() {
		String s = summary.source;
		// The lookup library's libname statement must come before the table option that uses it. A
		// name not found in metadata is passed on as given, after a comment.
		inOrder(s, "%let outlib = sales;", "libname looks BASE \"src/test/resources/com/ralnoro/codegen/generated/data\";",
				"%let regions = looks.REGIONS;");
		assertTrue(s, s.contains("was not found in metadata and is used as given */\n%let archive = arch;"));
	}

	@Test
	public void quotedTableNamesSwitchValidVarNameOnceAndRestoreItAfterTheCode() {
		String s = summary.source;
		// VALIDVARNAME is saved, switched to ANY before the first name literal, and restored after
		// the transform code. Equal first and last positions show it is saved only once, even
		// though two options use quoted names.
		inOrder(s, "%let etls_vvnOption = %sysfunc(getOption(VALIDVARNAME));", "options validVarname = ANY;",
				"%let oldregions = looks.\"Old_Regions\"n;", "%let reftable = looks.\"Old_Regions\"n;", "proc sql;",
				"options validVarname = &etls_vvnOption;");
		assertEquals(s, s.indexOf("%let etls_vvnOption"), s.lastIndexOf("%let etls_vvnOption"));
	}

	@Test
	public void lookupDefaultIsReadFromTheLibraryOnTheSASServer() {
		// regions.csv: W, S, N, E; the first 3 rows give the distinct values N, S, W
		assertTrue(summary.source, summary.source.contains("%let region = %nrquote(N);"));
	}

	@Test
	public void keptOutputsPositionalNamesAndLookupsOfMissingTables() throws Exception {
		Generated g = Generated.run("/com/ralnoro/codegen/generated/settings.properties", "Job", "A5TEST01.JOB00002");
		assertEquals(g.source, CodegenRequest.CODEGEN_OK, g.rc);
		// JOB00002 keeps its output, so no delete appears, and its tables are also published under
		// the positional names _INPUT0 and _OUTPUT0.
		inOrder(g.source, "%let _INPUT0 = sales.ORDERS;", "%let _OUTPUT = sales.ORDER_SUM;",
				"%let _OUTPUT0 = sales.ORDER_SUM;", "data &_OUTPUT0; set &_INPUT0; run;");
		assertFalse(g.source, g.source.contains("delete ORDER_SUM;"));
		// Old_Regions is in metadata but has no file on the server; ZONES is not in metadata
		assertTrue(g.source, g.source.contains("%let oldregion = %nrquote();"));
		assertTrue(g.source, g.source.contains("%let zone = %nrquote();"));
	}

	@Test
	public void requiredOptionWithoutValueFailsTheJob() throws Exception {
		Generated g = Generated.run("/com/ralnoro/codegen/generated/settings.properties", "Job", "A5TEST01.JOB00003");
		assertEquals(g.source, CodegenRequest.CODEGEN_FAILED, g.rc);
		// Generation stops before the transform body, so its where clause never appears.
		assertTrue(g.source, g.source.contains("The required option Filter condition has no value."));
		assertFalse(g.source, g.source.contains("where &condition"));
	}

	@Test
	public void prototypeWithoutParametersFailsTheJob() throws Exception {
		Generated g = Generated.run("/com/ralnoro/codegen/generated/settings.properties", "Job", "A5TEST01.JOB00004");
		assertEquals(g.source, CodegenRequest.CODEGEN_FAILED, g.rc);
		// The character class also removes asterisks, so a message wrapped across lines of a
		// comment box still matches as one sentence.
		assertTrue(g.source, g.source.replaceAll("[\\s*]+", " ").contains("The options of the generated transform gen.PlainCopy cannot be read from its prototype."));
	}
}
