/*
 * Generates the SAS of jobs, single steps and feature maps from the transforms repository and
 * checks each result for expected fragments. Every test goes through one helper that asserts the
 * return code it is given, so failing generations are checked the same way as successful ones. On
 * a failure the expected fragment is the error message in the generated text. The data transfer
 * test runs three jobs to cover the three server arrangements around a transfer.
 */
package com.ralnoro.codegen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static com.ralnoro.codegen.Generated.has;

import org.junit.Test;

/**
 * The transform jobs (extract, append, splitter, data transfer, column mapping, mining results) of
 * transforms/repository.xml, each step reaching its transform through the plug-in class of its CLASS
 * property, generated the way the example program does it.
 */
public class TransformJobsTest {
	/**
	 * A path to the settings resource; one test also passes a second settings file for the same
	 * step.
	 */
	private static final String SETTINGS = "/com/ralnoro/codegen/transforms/settings.properties";

	/** The generated SAS with every run of white space made one blank. */
	private static String sas(String settings, String type, String id, int rc) throws Exception {
		// The expected return code is a parameter, so a test for a failing step still gets back
		// the generated text, with its error message, to search.
		Generated g = Generated.run(settings, type, id);
		// The source is the assertion message, so a wrong return code shows the generated text.
		assertEquals(g.source, rc, g.rc);
		// Squeezing white space lets each expected fragment be written on one line with single
		// blanks.
		return g.source.replaceAll("\\s+", " ");
	}

	@Test
	public void extractSelectsDistinctRowsOfTheRowSelectorIntoAView() throws Exception {
		has(sas(SETTINGS, "Job", "A5TEST01.JOB4", CodegenRequest.CODEGEN_OK),
				"proc sql; create view sales.CUST_NORTH as select distinct id as cust_id length = 8, name length = 40 "
						+ "from &SYSLAST (where=(id gt 0)) where region = 'N'; quit; %let SYSLAST = sales.CUST_NORTH; %rcSet(&sqlrc);");
	}

	@Test
	public void extractOfAMapWithoutFeatureMapsFails() throws Exception {
		has(sas(SETTINGS, "TransformationStep", "A5TEST01.STP4E", CodegenRequest.CODEGEN_FAILED),
				"The mapping has no column mappings.");
		// The same step generates with a different message under the second settings file.
		has(sas("/com/ralnoro/codegen/transforms/settings913.properties", "TransformationStep", "A5TEST01.STP4E", CodegenRequest.CODEGEN_FAILED),
				"The extract has no column mappings.");
	}

	@Test
	public void appendChecksEachSourceMapsTheSecondAndStacksBoth() throws Exception {
		has(sas(SETTINGS, "Job", "A5TEST01.JOB5", CodegenRequest.CODEGEN_OK),
				"%macro etls_tableExists; %let dbxrc = %eval(%sysfunc(exist(sales.SALES_S, DATA)) or %sysfunc(exist(sales.SALES_S, VIEW))); "
						+ "%if &dbxrc = 0 %then %do; %macro etls_sendFile(",
				"%etls_sendFile (filename = %str(/logs/append.txt), message = %str(source table missing)); %end; "
						+ "%mend etls_tableExists; %etls_tableExists;",
				"create view work.W0000001 as select amt as amount length = 8, prod as product length = 10 from sales.SALES_S (where=(amt gt 0)); quit;",
				"data sales.SALES_ALL; set sales.SALES_N work.W0000001; keep amount product; run; %rcSet(&syserr);");
	}

	@Test
	public void splitterWritesEachConditionAsAnIfBeforeItsOutput() throws Exception {
		has(sas(SETTINGS, "Job", "A5TEST01.JOB6", CodegenRequest.CODEGEN_OK),
				"delete ORD_BIG; delete ORD_NORTH; delete ORD_ALL; quit;",
				"data sales.ORD_BIG sales.ORD_NORTH sales.ORD_ALL; set &SYSLAST; if amount > 1000 then output sales.ORD_BIG; "
						+ "if region = 'N' then output sales.ORD_NORTH; output sales.ORD_ALL; run; %rcSet(&syserr);");
	}

	@Test
	public void dataTransferDownloadsUploadsOrMakesAViewByTheServersOfTheStepsAround() throws Exception {
		// Download: the local target is deleted first, then a remote block sets SYSLAST to the
		// remote output and downloads it.
		String download = sas(SETTINGS, "Job", "A5TEST01.JOB7D", CodegenRequest.CODEGEN_OK);
		has(download, "libname sales BASE \"/data/sales\"; proc datasets lib = sales nolist nowarn memtype = (data view); delete L_IN; quit;",
				"rsubmit Remote sysrputsync=yes; %macro etls_remoteMacro; libname rdata BASE \"/srv/rdata\"; "
						+ "%let SYSLAST = %nrquote(rdata.R_OUT); proc download data = &SYSLAST out = sales.L_IN status = no; run; %rcSet(&syserr);",
				"%mend etls_remoteMacro; %etls_remoteMacro; endrsubmit;");

		String upload = sas(SETTINGS, "Job", "A5TEST01.JOB7U", CodegenRequest.CODEGEN_OK);
		has(upload, "%let Remote = remote.example.com 7551; signon Remote;",
				"libname rdata BASE \"/srv/rdata\"; proc datasets lib = rdata nolist nowarn memtype = (data view); delete R_IN; quit; "
						+ "%let SYSLAST = %nrquote(sales.L_OUT); proc upload data = &SYSLAST out = rdata.R_IN; run;");
		// The upload job must contain no download step at all.
		assertFalse(upload, upload.contains("download"));

		String none = sas(SETTINGS, "Job", "A5TEST01.JOB7N", CodegenRequest.CODEGEN_OK);
		has(none, "/* Source and target are on the same server, so no transfer is needed */",
				"%let SYSLAST = %nrquote(rdata.R_OUT); data rdata.R_IN / view = rdata.R_IN; set &SYSLAST ; run;");
		// When both steps run on one server, only a view is made, and neither transfer procedure
		// may appear.
		assertFalse(none, none.contains("proc upload") || none.contains("proc download"));

		// A transfer step that directly follows another transfer step makes generation fail.
		has(sas(SETTINGS, "TransformationStep", "A5TEST01.S7E1", CodegenRequest.CODEGEN_FAILED),
				"A transfer step cannot directly follow another transfer step.");
	}

	@Test
	public void columnMappingRenamesDerivesLabelsFormatsAndSetsUnmappedColumnsMissing() throws Exception {
		has(sas(SETTINGS, "Job", "A5TEST01.JOB8", CodegenRequest.CODEGEN_OK),
				"data _null_; put \"NOTE: The target columns dept have no source column and are set to missing\"; run;",
				"create table sales.STAFF_LIST as select emp_id as id length = 8, first length = 30 label = 'First name', "
						+ "(trim(first) || ' ' || last) as full_name length = 41 label = 'Full name', "
						+ "salary length = 8 format = comma12.2, \"\" as dept length = 10, load_dt from &SYSLAST;");
		// a feature map generated on its own: a derived one, then a one-to-one one
		assertEquals("trim(first) || ' ' || last as full_name length = 41 label = 'Full name'",
				sas(SETTINGS, "FeatureMap", "A5TEST01.F83", CodegenRequest.CODEGEN_OK).trim());
		// A feature map generated on its own gives only its column expression. The text is trimmed
		// because squeezing can leave a leading or trailing blank.
		assertEquals("first length = 30", sas(SETTINGS, "FeatureMap", "A5TEST01.F82", CodegenRequest.CODEGEN_OK).trim());
	}

	@Test
	public void miningResultsMapTheModelInputsAndScoreWithTheStoredCode() throws Exception {
		has(sas(SETTINGS, "Job", "A5TEST01.JOB17", CodegenRequest.CODEGEN_OK),
				"create view work.score_in as select income as inc length = 8, age length = 8, id from &SYSLAST (where=(status='OPEN')); quit; "
						+ "%let SYSLAST = work.score_in;",
				"data sales.SCORED (keep = id p_good model scored_at scored_on) ; set &SYSLAST; model = \"CREDIT_V3\"; "
						+ "scored_at = datetime(); scored_on = date(); p_good = 1 / (1 + exp(0.5 - 0.00002 * inc - 0.01 * age)); "
						+ "run; %rcSet(&syserr);");
		// no mapping view: the source options go on the set statement
		has(sas(SETTINGS, "TransformationStep", "A5TEST01.STP17N", CodegenRequest.CODEGEN_OK),
				"; set &SYSLAST (where=(inc gt 0)); model = ");
		// A mining step with an input column of the model left unmapped fails generation.
		has(sas(SETTINGS, "TransformationStep", "A5TEST01.STP17E", CodegenRequest.CODEGEN_FAILED),
				"A required input column of the mining model has no column mapping.");
	}
}
