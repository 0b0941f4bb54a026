/*
 * Generates the extract job of the example repository and an id that does not exist there. The
 * first is checked for its header line, libname statement, trans_rc setup and where clause. The
 * second must return CODEGEN_FAILED with the error box text.
 */
package com.ralnoro.codegen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The job of the example repository, generated the way the example program does it. */
public class ExampleJobTest {

	@Test
	public void extractJobReadsTheSourceWhereTheSelectorHolds() throws Exception {
		Generated g = Generated.run("example/settings.properties", "Job", "A5TEST01.JOB00001");
		assertEquals(CodegenRequest.CODEGEN_OK, g.rc);
		assertTrue(g.source, g.source.contains("* Job:           Northern customers (A5TEST01.JOB00001)"));
		assertTrue(g.source, g.source.contains("libname sales BASE \"/data/sales\";"));
		assertTrue(g.source, g.source.contains("%let trans_rc = 0;"));
		// Folding whitespace lets the proc sql statement be matched on one line, wherever the
		// generator breaks it.
		assertTrue(g.source, g.source.replaceAll("\\s+", " ").contains(
				"create table sales.CUST_NORTH as select id length = 8, name length = 40 from &SYSLAST where region = 'N';"));
	}

	@Test
	public void unknownJobEndsInTheErrorBox() throws Exception {
		Generated g = Generated.run("example/settings.properties", "Job", "A5TEST01.NOSUCHJOB");
		assertEquals(CodegenRequest.CODEGEN_FAILED, g.rc);
		assertTrue(g.source, g.source.contains("An error occurred during code generation."));
	}
}
