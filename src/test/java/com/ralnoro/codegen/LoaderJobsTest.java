package com.ralnoro.codegen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static com.ralnoro.codegen.Generated.has;

import com.ralnoro.metadata.MdObjectFactory;
import com.ralnoro.metadata.MdObjectStore;
import com.ralnoro.metadata.PhysicalTable;

import org.junit.Test;

/**
 * The DBMS Loader, the SPD Server Loader, indexes and constraints after a transformation and the
 * status-handling actions of a loader step, on loaders/loaders.xml.
 */
public class LoaderJobsTest {
	private static final String SETTINGS = "/com/ralnoro/codegen/loaders/settings.properties";

	/** The generated program with runs of blanks made one blank. */
	private static String sas(String type, String id) throws Exception {
		Generated g = Generated.run(SETTINGS, type, id);
		assertEquals(g.source, CodegenRequest.CODEGEN_OK, g.rc);
		return g.source.replaceAll("\\s+", " ");
	}

	private static String failure(String stepId) throws Exception {
		Generated g = Generated.run(SETTINGS, "TransformationStep", "A5TEST01." + stepId);
		assertEquals(CodegenRequest.CODEGEN_FAILED, g.rc);
		return g.source.replaceAll("[\\s*]+", " ");
	}

	@Test
	public void dbmsLoaderJobUpdatesAppendsAndRefreshes() throws Exception {
		String sas = sas("Job", "A5TEST01.J11");
		has(sas,
				// Update IMPLICIT on a SAS table
				"update dw.ORDERS as m set amount = (select amount from &etls_lastTable as t where m.id=t.id)",
				"where not exists (select * from dw.ORDERS as m where m.id=t.id) ; /* Insert the new rows */ insert into dw.ORDERS (id, amount, region)",
				// Update PASSTHRU on a DB2 table: the key test names the target by its alias and the
				// temporary table in the DBMS schema, not the SAS libref
				"create table dbw.W0000000 (bulkload=YES) as select * from &etls_lastTable",
				"update ETL.ORDERS as m set amount = ETL.W0000000.amount, region = ETL.W0000000.region where m.id = ETL.W0000000.id",
				"delete from ETL.W0000000 where exists (select * from ETL.ORDERS as m where m.id = ETL.W0000000.id)",
				"insert into ETL.ORDERS (id, amount, region) select id, amount, region from ETL.W0000000",
				// Update BY and KEY
				"modify dw.ORDERS &etls_lastTable updatemode = nomissingcheck ; by id;",
				"modify dw.ORDERS key = id / unique;",
				// Append with drop index, Refresh with truncate: indexes dropped, rows deleted, indexes re-created
				"execute ( drop index &etls_indexName ) by DB2;",
				"execute ( delete from ETL.ORDERS ) by DB2;",
				"execute ( create index IX_REGION on ETL.ORDERS (region) ) by DB2;");
		assertFalse(sas, sas.contains("dbw.ORDERS.id"));
	}

	/** KEY update of a table with case-sensitive names: only the columns outside the index are renamed. */
	@Test
	public void keyUpdateOfAQuotedTableKeepsTheKeyColumns() throws Exception {
		has(sas("TransformationStep", "A5TEST01.S11G"), "set &etls_lastTable (rename=(amount = etls_temp0)) ; modify dw.Orders key = \"id\"n;");
	}

	@Test
	public void spdsLoaderJobTruncatesUpsertsAndIndexesInParallel() throws Exception {
		String sas = sas("Job", "A5TEST01.J12");
		has(sas,
				"%macro etls_loader; /* Macro options of the step */ %local SPDSBSRT; %let SPDSBSRT=YES;",
				"proc spdo lib=spd; truncate ORDERS; quit;",
				"proc datasets lib = spd nolist; modify ORDERS (asyncindex=YES); index create id / unique ; index create reg_amt = (region amount);"
						+ " modify ORDERS (asyncindex=YES); index create amount / nomiss ; quit;",
				"proc append base = spd.ORDERS ( UNIQUESAVE=REP ) data = &etls_lastTable (&SYSOPT) force;");
	}

	@Test
	public void oldSpdServerRemovesRowsAndChecksTheCreateConditionOnce() throws Exception {
		String sas = sas("TransformationStep", "A5TEST01.S12C");
		has(sas, "SPD Server 4.2 cannot truncate", "data spdold.ORDERS; set spdold.ORDERS; stop; run;");
		assertFalse(sas, sas.contains("proc spdo"));
		assertEquals(sas, 1, sas.split("%put NOTE: SPD table created;", -1).length - 1);
	}

	@Test
	public void indexesAfterAnExtractLeaveOutOnlyThoseOfTheKeys() throws Exception {
		// DB2: IX_ID matches both the primary and the unique key, IX_AMOUNT matches none.
		// SAS: only the index of the primary key is left out.
		String sas = sas("Job", "A5TEST01.J13");
		has(sas, "create table dbw.ORDER_FACTS as", "execute ( create index IX_AMOUNT on ETL.ORDER_FACTS (amount) ) by DB2;",
				"create table dw.ORDER_FACTS as", "proc datasets lib = dw nolist; modify ORDER_FACTS; index create amount; quit;");
		assertFalse(sas, sas.contains("IX_ID") || sas.contains("index create id"));
	}

	@Test
	public void tablePushedIntoDbmsLibraryGetsItsKeysAsConstraints() throws Exception {
		MdObjectStore store = MdObjectFactory.createObjectStore(null, "push");
		PhysicalTable table = (PhysicalTable) MdObjectFactory.createComplexMetadataObject(store, null, null, "PhysicalTable", "A5TEST01.SFACT");
		CodegenRequest request = Generated.push(SETTINGS, "A5TEST01.SC1", table, "A5TEST01.LDB");
		String sas = request.getSource().replaceAll("\\s+", " ");
		has(sas,
				"libname dbw DB2 datasrc=dwdb",
				"%macro etls_pushToDBMS();",
				"proc datasets lib = dbw nolist nodetails; delete ORDER_FACTS; quit;",
				"%let etls_tableExist = 0; proc append base = dbw.ORDER_FACTS data = stage.ORDER_FACTS force;",
				"execute ( create index IX_AMOUNT on ETL.ORDER_FACTS (amount) ) by DB2;",
				"execute ( alter table ETL.ORDER_FACTS add foreign key (region) references ETL.REGIONS add primary key (id) ) by DB2;",
				"%mend etls_pushToDBMS; %etls_pushToDBMS;");
	}

	/** Informix: the key clauses of one alter table are separated by commas, as are the columns of a key. */
	@Test
	public void tablePushedIntoInformixGetsItsKeysInOneAlterTable() throws Exception {
		MdObjectStore store = MdObjectFactory.createObjectStore(null, "push");
		PhysicalTable table = (PhysicalTable) MdObjectFactory.createComplexMetadataObject(store, null, null, "PhysicalTable", "A5TEST01.SPAIR");
		String sas = Generated.push(SETTINGS, "A5TEST01.SC1", table, "A5TEST01.LIFX").getSource().replaceAll("\\s+", " ");
		has(sas, "alter table pairs add constraint primary key (a, b) , add constraint unique (b) ) by INFORMIX;");
	}

	@Test
	public void statusHandlingActionsRunAfterTheirConditions() throws Exception {
		String sas = sas("Job", "A5TEST01.J20");
		has(sas,
				// Condition5 inside the create block, Condition4 after the append with the row count in send
				"%macro etls_loaderCheck; %if &syserr eq 0 %then %do; %put NOTE: table created; %end; %mend etls_loaderCheck; %etls_loaderCheck; %end; /* Table does not exist */",
				"call symput(\"send\", left(put(nobs,32.)));",
				"%if &send gt 0 %then %do; %macro etls_sendData(libref=, dataset=, message=);",
				"%etls_sendData (libref = %str(etlstat), dataset = %str(loads), message = %str(Rows loaded));",
				"%etls_sendJobStatus (libref = %str(etlstat), dataset = %str(jobs));",
				// Condition1 to 3 after the loader macro
				"%etls_sendEmail (address = %str(ops@example.com), message = %str(Orders loaded));",
				// the unnamed message field of the file action is named from the Actions group
				"%etls_sendFile (filename = %str(/logs/orders.txt), message = %str(Orders loaded, see the log));",
				"%let eventserver = http://broker.example.com:8111;",
				"%sendEvnt(OrdersLoadWarning, sentby = etlprocess, eventserver = &eventserver, props=dataset lib repos chgdate , vals=ORDERS##Warehouse##Loaders##&chgdate.##);",
				"%if &trans_rc gt 4 %then %do; /* Abort the job with return code %str(8) */ data _null_; abort return %str(8); run; %end;");
	}

	@Test
	public void emailFieldNamedAsItsDescriptionIsLeftOut() throws Exception {
		String sas = sas("TransformationStep", "A5TEST01.S12C");
		has(sas, "%etls_sendEmail (message = %str(Old SPD table loaded));");
		assertFalse(sas, sas.contains("Email Address ="));
	}

	@Test
	public void loaderErrorsStopTheGeneration() throws Exception {
		assertTrue(failure("SE1").contains("The load technique Merge is not valid"));
		assertTrue(failure("SE2").contains("The target table is not an SPD Server table."));
		assertTrue(failure("SE3").contains("The event broker named by the action was not found in metadata."));
		assertTrue(failure("SE4").contains("The service FTP service of the event broker named by the action has no HTTP listener."));
	}
}
