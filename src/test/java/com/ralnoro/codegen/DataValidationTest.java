/*
 * Generates the data validation jobs JOB1 to JOB10 of the validation repository and checks that
 * fragments of their SAS code are present. The fragments cover missing values, invalid values
 * checked through lookup informats, custom rules, duplicates, aborts with reports, view outputs,
 * jobs without rules, and rule sets that must stop generation. Each job goes through sas, which
 * folds every run of whitespace to one space. The expected fragments are therefore written on one
 * line with single blanks.
 */
package com.ralnoro.codegen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static com.ralnoro.codegen.Generated.has;

import org.junit.Test;

/**
 * Data validation: the jobs of validation/repository.xml, generated the way the example
 * program does it, through the plug-in SASDataValidation and DataValidationMetadataHandler.
 */
public class DataValidationTest {
	/**
	 * The leading slash makes Class.getResource look from the classpath root. If no resource is
	 * found, useSettings uses the string as a file path.
	 */
	private static final String SETTINGS = "/com/ralnoro/codegen/validation/settings.properties";

	/** The SAS of the job, blanks folded to one space. */
	private static String sas(String job) throws Exception {
		// Always a synchronous, full-scope run with no globals.
		Generated g = Generated.run(SETTINGS, "Job", "A5TEST01." + job);
		assertEquals(g.source, CodegenRequest.CODEGEN_OK, g.rc);
		// The pattern folds newlines and indentation alike, so "data x;\n   set y;" becomes "data
		// x; set y;".
		return g.source.replaceAll("\\s+", " ");
	}

	@Test
	public void missingValuesAreChangedOrMovedToTheDatedErrorTable() throws Exception {
		// In JOB1 the name rule changes a blank to unknown and only sets i_excp. The id rule also
		// sets i_move, which sends the row to work.etls_Errors. Those rows are appended to
		// CUST_ERR_&DATETIME, whose suffix is the run time with colons replaced by underscores.
		has(sas("JOB1"),
				"call symput(\"DATETIME\", translate(put(&runTime, datetime13.), \"_\", \":\"));",
				"data tgtlib.etls_CUSTOMERS (keep = id name country amount) work.etls_Errors (keep = id name country amount)",
				"if (name eq \"\") then do; /* Write the exception row */ x_column = \"name\"; x_type = \"Missing value\"; "
						+ "x_action = \"Change value to \"\"unknown\"\"\"; output work.etls_Exceptions; /* Set the exception flags */ "
						+ "i_excp = 1; /* Set column name to the replacement value */ name = \"unknown\"; end;",
				"if (id eq .) then do;",
				"i_excp = 1; i_move = 1; end; /* id is missing */ /* Rows flagged for moving go to the error table */ "
						+ "if (i_move) then output work.etls_Errors; /* All other rows go to the output table */ else output tgtlib.etls_CUSTOMERS;",
				"ETL_Error_JobRunTime = &runTime; run; /* Append the error rows to the error table */ "
						+ "proc append base = tgtlib.CUST_ERR_&DATETIME data = work.etls_Errors force;",
				"%makeReport; proc datasets lib = tgtlib nolist nowarn memtype = (data view); change etls_CUSTOMERS = CUSTOMERS; quit;");
	}

	@Test
	public void invalidValuesAreCheckedWithAnInformatOfTheLookupColumn() throws Exception {
		// JOB2 builds an informat from each lookup column. Every key gets label 1 and the other
		// range gets -1, so a value counts as valid only when input returns 1. For the numeric id,
		// the key is left(put(id,32.)) both when the informat is built and when it is applied.
		String sas = sas("JOB2");
		has(sas,
				"varnum = varnum(dsid, \"code\");",
				"set srclib.COUNTRIES end = eof; start = code; label = 1; fmtName = \"_0iFMT\"; type = \"I\"; default = 2;",
				"do; start = \"\"; label = 1; output; start = \"-9999999\"; hlo = \"O\"; label = -1; output; end;",
				"proc format cntlin = work.etls_fmtData library = work;",
				"%if &etls_hasRows = 0 %then %do; %put ERROR: The lookup table srclib.VALID_IDS has no rows; %goto error; %end;",
				"set srclib.VALID_IDS end = eof; start = left(put(id,32.)); label = 1; fmtName = \"_1iFMT\";",
				"do; start = \"-9999999\"; hlo = \"O\";",
				"etls_valid_flg = input(country, _0iFMT.); if (etls_valid_flg ne 1) then do;",
				"x_action = \"Change value to 'XX'\"; output work.etls_Exceptions; country = \"XX\"; end;",
				"etls_valid_flg = input(left(put(id,32.)), _1iFMT.);");
		// Blanks are valid countries: an empty country table is no error.
		assertFalse(sas, sas.contains("srclib.COUNTRIES has no rows"));
	}

	@Test
	public void customRuleAssignsAnExpressionOrTranslatesThroughTheLookup() throws Exception {
		// JOB3 caps amount at 1000 and reports it. Its else branch translates country through a
		// character format whose other-range label ?? marks values with no match, and it keeps the
		// old value in tempC for the note. The final table is created by proc sql with explicit
		// lengths.
		has(sas("JOB3"),
				"set srclib.COUNTRIES end=eof; start = code; label = iso; fmtName = \"$_0cFMT\"; type = \"C\"; default = 2; hlo = \"\"; output; "
						+ "if eof then do; hlo = \"O\"; start = \"-999999\"; label = \"??\"; output; end; run;",
				"if (amount > 1000) then do; amount = 1000; x_column = \"\"; x_type = \"Big amount: True\"; "
						+ "x_action = \"Report exception\"; output work.etls_Exceptions; i_excp = 1; end; /* if (amount > 1000) */",
				"else do; tempC = country; country = put(country, $_0cFMT.); if country eq \"??\" then do; x_column = \"country\"; "
						+ "x_type = \"Translation not found\"; x_action = \"\"; x_note = \"country = \" || tempC;",
				"create table tgtlib.CUSTOMERS as select id length = 8, name length = 40, country length = 2, amount length = 8 from tgtlib.etls_CUSTOMERS;");
	}

	@Test
	public void duplicatesAreMovedWithinTheSourceAndAgainstTheLoadedTarget() throws Exception {
		// JOB4 checks duplicates twice. First, in the source sorted by id, only the first row of
		// each id group is kept. Second, a row whose name and country group is not both first and
		// last is moved to the errors. Rows matching the loaded target on name and country are
		// moved as well, but only when the target exists. Otherwise only x_row is dropped.
		has(sas("JOB4"),
				"proc sort data = work.etls_Source; by id; run;",
				"if first.id then output work.etls_W_CHECKED; /* Keep the first row of each duplicate group */ "
						+ "else output work.etls_Errors; /* Move the row to the error table */",
				"data work.etls_W_CHECKED (keep = id name country amount x_row)",
				"if not (first.country and last.country) then do;",
				"output work.etls_Dups; output work.etls_Errors; /* Move the row to the error table */ i_excp = 1; end;",
				"%let etls_exist = %sysfunc(exist(tgtlib.CUSTOMERS, DATA)); %if &etls_exist > 0 %then %do;",
				"select t.id, t.name, t.country, t.amount, x_row from tgtlib.CUSTOMERS as t inner join &etls_Source as s "
						+ "on t.name = s.name and t.country = s.country ;",
				"proc append base = tgtlib.CUST_ERR data = work.etls_Errors (drop = x_row) force;",
				"merge &etls_Source (drop = x_row) work.etls_Errors (in=inDups); by name country; if inDups then delete; run;",
				"%else %do; /* Target table does not exist */ data work.etls_W_CHECKED; set work.etls_W_CHECKED (drop = x_row); run; %end;",
				"change etls_W_CHECKED = W_CHECKED;",
				"%let SYSLAST = %nrquote(work.W_CHECKED);");
	}

	@Test
	public void abortReportsTheExceptionsByEmailAndToATableFirst() throws Exception {
		// JOB5 defines makeReport to mail the exceptions and append them to CUST_EXCP. It resets
		// m_abort to 0, then sets it from i_abort with call symput. When m_abort is 1, the report
		// is made before a data step ends the job with return code 8000.
		has(sas("JOB5"),
				"%macro makeReport; %if (&m_excp eq 1) %then %do; /* Send the exception report by e-mail */ "
						+ "filename report email \"dq@example.com\" subject= \"Data validation exception report\";",
				"x_datetime = datetime(); set work.etls_Exceptions; run; proc append base = tgtlib.CUST_EXCP data = work.etls_Exceptions force;",
				"%let m_abort = 0;",
				"x_action = \"Abort job \"; output work.etls_Exceptions; /* Set the exception flags */ i_excp = 1; i_abort = 1;",
				"call symput(\"m_abort\", put(i_abort, 1.));",
				"%if (&m_abort eq 1) %then %do; %makeReport; %put ERROR: The job is aborted by the data validation rules; "
						+ "/* Abort the job with return code 8000 */ data _null_; abort return 8000; run; %end; %makeReport;");
	}

	@Test
	public void customRuleThatAbortsOnOneBranchMovesTheRowsOfTheOther() throws Exception {
		// In JOB10 one rule branch aborts while the else branch sets i_move. The error table
		// append and the abort check are therefore both generated.
		has(sas("JOB10"),
				"else do; i_move = 1; end; /* else */ /* Rows flagged for moving go to the error table */ "
						+ "if (i_move) then output work.etls_Errors; /* All other rows go to the output table */ else output tgtlib.etls_CUSTOMERS;",
				"proc append base = tgtlib.CUST_ERR data = work.etls_Errors force;",
				"%if (&m_abort eq 1) %then %do; %makeReport;");
	}

	@Test
	public void viewOutputWritesNoExceptionReport() throws Exception {
		// JOB6 writes a view. makeReport is defined empty with a note explaining why, yet the
		// abort check still calls it, and the target is created with create view.
		String sas = sas("JOB6");
		has(sas,
				"%put NOTE: No exception report is made because the output is a view;",
				"%macro makeReport; %mend makeReport;",
				"data tgtlib.etls_CUST_V (keep = id name) work.etls_Errors (keep = id name); set &etls_Source end=eof;",
				"%if (&m_abort eq 1) %then %do; %makeReport;",
				"create view tgtlib.CUST_V as select id length = 8, name length = 40 from tgtlib.etls_CUST_V;");
		// The abort check must not report from an exception table that no step wrote.
		assertFalse(sas, sas.contains("work.etls_Exceptions"));
	}

	@Test
	public void withoutRulesTheTargetCopiesSyslast() throws Exception {
		// JOB7 has no rules: the target is a plain copy of SYSLAST followed by the rcSet check,
		// and no etls_Validate code appears.
		String sas = sas("JOB7");
		has(sas, "/* No validation rules are defined, so the source is passed on unchanged */ data tgtlib.CUSTOMERS; set &SYSLAST; run; %rcSet(&syserr);");
		assertFalse(sas, sas.contains("etls_Validate"));
	}

	@Test
	public void incompleteRulesStopTheGeneration() throws Exception {
		// Each pair holds a job id and the message that the failed generation must write into the
		// source. rc must be CODEGEN_FAILED.
		String[][] cases = {
				{"JOB8", "An invalid value check has no lookup table."},
				{"JOB9", "No permanent target table follows the data validation."}};
		for (String[] c : cases) {
			Generated g = Generated.run(SETTINGS, "Job", "A5TEST01." + c[0]);
			assertEquals(g.source, CodegenRequest.CODEGEN_FAILED, g.rc);
			assertTrue(g.source, g.source.contains(c[1]));
		}
	}
}
