/*
 * Generates jobs of the external repository that read, write and load delimited files described as
 * external tables. It checks the infile, file and put statements, the mapping into targets,
 * rsubmit for files on another server, and the failures for misplaced or incomplete steps. Most
 * tests run a whole job through job and match whitespace-folded source with assertHas. One test
 * drives ExternalTableCG directly on a request without an application server.
 */
package com.ralnoro.codegen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ralnoro.metadata.CMetadata;
import com.ralnoro.metadata.MdObjectFactory;
import com.ralnoro.workspace.AppServer;

import java.util.Collections;

import org.junit.Test;

/**
 * File Reader, File Writer and External Table Loader, each reached through the plug-in
 * class its step's CLASS names, on the external tables of external/repository.xml.
 */
public class ExternalFileJobsTest {
	/**
	 * A relative name is looked up first as a classpath resource beside Generated, then used as a
	 * file path.
	 */
	private static final String SETTINGS = "external/settings.properties";

	private static Generated job(String id) throws Exception {
		return Generated.run(SETTINGS, "Job", "A5TEST01." + id);
	}

	private static void assertHas(Generated g, String text) {
		// Folding every run of whitespace to one blank lets multi-line output match one-line
		// expectations.
		assertTrue(g.source, g.source.replaceAll("\\s+", " ").contains(text));
	}

	@Test
	public void fileReaderReadsTheFileIntoAWorkTableAndMapsItIntoTheTarget() throws Exception {
		// JOB14 reads the CSV into sales.etls_CUSTOMERS, with firstobs=2 skipping the header line.
		// proc sql then maps cust_name to name in the target.
		Generated g = job("JOB14");
		assertEquals(CodegenRequest.CODEGEN_OK, g.rc);
		assertHas(g, "data sales.etls_CUSTOMERS; infile '/data/in/customers.csv' dlm = ',' firstobs=2 dsd truncover;"
				+ " attrib id length = 8 informat = 8.; attrib cust_name length = $40 informat = $40.;"
				+ " attrib joined length = 8 format = date9. informat = date9. label = 'Joined on';"
				+ " input id cust_name joined; run; %rcSet(&syserr);");
		assertHas(g, "create table sales.CUSTOMERS as select id length = 8, cust_name as name length = 40,"
				+ " joined length = 8 from sales.etls_CUSTOMERS;");
	}

	@Test
	public void fileReaderReadsIntoAViewAndRenamesItWhenTheColumnsMatch() throws Exception {
		// JOB24 reads through a view named etls_ORDERS. The old ORDERS is deleted and the view is
		// renamed into place, so no proc sql mapping is generated.
		Generated g = job("JOB24");
		assertEquals(CodegenRequest.CODEGEN_OK, g.rc);
		assertHas(g, "data sales.etls_ORDERS / view = sales.etls_ORDERS; infile '/data/in/orders.txt' dlm = '|';");
		assertHas(g, "delete ORDERS; quit; proc datasets lib = sales nolist nowarn memtype = (data view);"
				+ " change etls_ORDERS = ORDERS; quit;");
		assertFalse(g.source, g.source.contains("proc sql"));
	}

	@Test
	public void fileReaderWritesATableWhenTheFileIsOnAnotherServer() throws Exception {
		// The file of JOB34 is read inside an rsubmit block to FileHost, and into a table rather
		// than a view.
		Generated g = job("JOB34");
		assertEquals(CodegenRequest.CODEGEN_OK, g.rc);
		assertHas(g, "rsubmit FileHost sysrputsync=yes;");
		assertHas(g, "data sales.etls_CODES; infile '/remote/codes.txt';");
	}

	@Test
	public void fileOnAnotherServerIsReadIntoATableForARequestWithoutServer() throws Exception {
		Generated.useSettings(SETTINGS);
		// EXT3 comes from a separate store, noserver. With a null AppServer, generateSASTable
		// still writes a data step that reads /remote/codes.txt into work.codes.
		CMetadata table = MdObjectFactory.createComplexMetadataObject(MdObjectFactory.createObjectStore(null, "noserver"),
				null, null, "ExternalTable", "A5TEST01.EXT3");
		CodegenRequest request = new CodegenRequest(table, (AppServer) null, CodegenRequest.GENAll, true);
		((ExternalTableCG) CodeGenUtil.getCodeGenClass(table)).generateSASTable(request, "work.codes");
		String s = request.getSource().replaceAll("\\s+", " ");
		assertTrue(s, s.contains("data work.codes; infile '/remote/codes.txt';"));
	}

	@Test
	public void fileReaderRejectsASourceThatIsNoExternalTable() throws Exception {
		// JOB44 fails before any infile statement is written.
		Generated g = job("JOB44");
		assertEquals(CodegenRequest.CODEGEN_FAILED, g.rc);
		assertHas(g, "The source of the file reader is not an external table.");
		assertFalse(g.source, g.source.contains("infile"));
	}

	@Test
	public void externalTableIsNoSourceOfAnExtract() throws Exception {
		Generated g = job("JOB54");
		assertEquals(CodegenRequest.CODEGEN_FAILED, g.rc);
		assertHas(g, "An external table cannot be used as a source here.");
	}

	@Test
	public void fileWriterWritesTheMappedTableAndChecksItsConditions() throws Exception {
		// JOB15 is generated with the JOB_STATUS global set to Y.
		Generated g = Generated.run(SETTINGS, "Job", "A5TEST01.JOB15", CodegenRequest.GENAll, CodegenRequest.SYNCHRONOUS,
				Collections.singletonMap(CodegenRequest.JOB_STATUS, "Y"));
		assertEquals(CodegenRequest.CODEGEN_OK, g.rc);
		assertHas(g, "options VALIDVARNAME = ANY;");
		assertHas(g, "create view work.mapped as select");
		// A column name with a blank needs a name literal, which is why VALIDVARNAME is set to ANY
		// earlier in the code.
		assertHas(g, "\"name\"n as \"customer name\"n length = 40");
		assertHas(g, "%let SYSLAST = work.mapped; data _null_; set &SYSLAST;"
				+ " file '/data/out/customers.csv' dlm = ';' dsd lrecl=512;"
				+ " put id \"customer name\"n joined :yymmdd10.; run; %rcSet(&syserr);");
		// The record count starts at 0 and proc contents reads nobs from the target. For a file,
		// etls_table holds the path and etls_lib is left empty.
		assertHas(g, "%let etls_recordsBefore = 0;");
		assertHas(g, "proc contents data = sales.CUSTOMERS out = work.etls_contents(keep = nobs) noprint;");
		assertHas(g, "%let etls_table = %nrquote(/data/out/customers.csv); %let etls_lib = ;");
		assertHas(g, "%macro etls_writerCheck; %if &trans_rc eq 0 %then %do; %put NOTE: customers written; %end;"
				+ " %mend etls_writerCheck; %etls_writerCheck;");
		// The condition must test trans_rc; a constant %if 1 %then must not appear.
		assertFalse(g.source, g.source.contains("%if 1 %then"));
	}

	@Test
	public void fileWriterConditionWithoutActionsFails() throws Exception {
		// A return code condition without an action makes JOB25 fail.
		Generated g = job("JOB25");
		assertEquals(CodegenRequest.CODEGEN_FAILED, g.rc);
		assertHas(g, "A return code condition has no action.");
	}

	@Test
	public void externalTableLoaderWritesTheSourceToTheFile() throws Exception {
		Generated g = job("JOB16");
		assertEquals(CodegenRequest.CODEGEN_OK, g.rc);
		// JOB16 points SYSLAST at the source table and puts its two columns into the file with a
		// pipe delimiter.
		assertHas(g, "%let SYSLAST = %nrquote(sales.ORDERS); %let trans_rc = 0; data _null_; set &SYSLAST;"
				+ " file '/data/in/orders.txt' dlm = '|'; put order_id item; run;");
	}
}
