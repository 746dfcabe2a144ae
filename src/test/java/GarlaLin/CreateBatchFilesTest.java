/*
 * Runs GarlaLin.CreateBatchFiles end to end in child JVMs against the shared H2 database and
 * checks what it leaves behind: batch files under today's generation folder, PDFs for each channel
 * and mode, password logs, the status columns of the process tables, and the hot folder copies of
 * Print output. Each test first deletes the whole test home and writes the settings, so no run
 * sees another run's files. The arguments come in one order: product id and name, run date,
 * process id, mode, and template path.
 */
package GarlaLin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.ResultSet;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Set;

import org.apache.commons.io.FileUtils;
import org.apache.pdfbox.pdmodel.encryption.InvalidPasswordException;
import org.junit.jupiter.api.Test;

import support.TestEnv;
import support.TestEnv.Result;

/** Statement generation runs of GarlaLin.CreateBatchFiles, each in its own JVM. */
class CreateBatchFilesTest {

	static final String TEMPLATE = new File("src/test/resources/example/statement.txt").getAbsolutePath();
	static final String EXAMPLE = "src/test/resources/example/example.sql";
	static final String RUNS = "src/test/resources/example/runs.sql";
	/**
	 * The run date. The PDF folders are named from it as 30-11-2026, while BATCHES is named from
	 * today's date.
	 */
	static final String DATE = "2026-11-30 10:00:00";
	/**
	 * The batch folder carries the date of the day the tests run, not DATE, so this path is built
	 * from new Date() when the class loads.
	 */
	static final Path BATCHES = TestEnv.OUTPUT.resolve("BATCHFILES/SAVINGS/generation").resolve(new SimpleDateFormat("dd-MM-yyyy").format(new Date()));

	/**
	 * Joins every batch file of one channel in listFiles order, which the file system does not
	 * fix, so tests compare through a Set unless a single line is expected.
	 */
	static List<String> batchLines(String channel) throws Exception {
		List<String> lines = new ArrayList<>();
		for (File f : BATCHES.resolve(channel).toFile().listFiles()) {
			lines.addAll(Files.readAllLines(f.toPath()));
		}
		return lines;
	}

	/**
	 * Reads only the first row and joins its columns with commas; a SQL NULL in a later column
	 * appends as null, giving values such as G,null,Y.
	 */
	static String row(Connection con, String sql) throws Exception {
		try (ResultSet rs = con.createStatement().executeQuery(sql)) {
			rs.next();
			StringBuilder sb = new StringBuilder(rs.getString(1));
			for (int i = 2; i <= rs.getMetaData().getColumnCount(); i++) {
				sb.append(',').append(rs.getString(i));
			}
			return sb.toString();
		}
	}

	@Test
	void generatesEmailAndPrintStatementsOfAProcess() throws Exception {
		FileUtils.deleteDirectory(TestEnv.HOME.toFile());
		TestEnv.writeSettings("MLTBATCHSIZE=1");
		try (Connection con = TestEnv.resetDatabase(EXAMPLE)) {
			Result usage = TestEnv.run("GarlaLin.CreateBatchFiles", "3-SAVINGS", DATE, "3001", "CGEN");
			assertEquals(1, usage.exitCode());
			assertTrue(usage.output().contains("Please provide all required arguments ..Check process document"));

			// The process id is checked before any folder is made, so BATCHFILES must still be
			// missing after this run.
			Result invalid = TestEnv.run("GarlaLin.CreateBatchFiles", "3-SAVINGS", DATE, "9999", "CGEN", TEMPLATE);
			assertTrue(invalid.output().contains("Invalid SRT or Process ID"), invalid.output());
			assertFalse(TestEnv.OUTPUT.resolve("BATCHFILES").toFile().exists());

			Result run = TestEnv.run("GarlaLin.CreateBatchFiles", "3-SAVINGS", DATE, "3001", "CGEN", TEMPLATE);
			assertEquals(0, run.exitCode(), run.output());

			// MLTBATCHSIZE 1: one customer a file, the last file of each channel left empty
			assertEquals(3, BATCHES.resolve("Email").toFile().list().length);
			// Each line is a '#' record: customer, account, production id, password, channel,
			// format, password flag, digital flag, then three further fields, estamp flag, primary
			// card and card type. An empty value is written as the text null.
			assertEquals(Set.of("C1#A1001#P1#JOHN0380#Email#PDF#Y#N#BRANCH01#SAVINGS#N#null#null",
					"C2#A1002#P2#MARY1291#Email#PDF#Y#N#BRANCH01#SAVINGS#N#null#null"), Set.copyOf(batchLines("Email")));
			assertEquals(List.of("C3#A1003#P3#null#Print#PDF#N#N#BRANCH02#SAVINGS#N#null#null"), batchLines("Print"));

			// Both channels get PR_00001, the first numbered run folder under the DATE folder.
			Path email = TestEnv.OUTPUT.resolve("SAVINGS/Email/Generate/CGEN/30-11-2026/PR_00001");
			Path print = TestEnv.OUTPUT.resolve("SAVINGS/Print/Generate/CGEN/30-11-2026/PR_00001");
			// The Email statements have password flag Y, so an empty password fails and the fourth
			// batch field opens them; the Print one has flag N and opens with "".
			assertThrows(InvalidPasswordException.class, () -> TestEnv.text(email.resolve("A1001.pdf"), ""));
			assertTrue(TestEnv.text(email.resolve("A1001.pdf"), "JOHN0380").contains("Statement of account A1001\nDelivered by Email\nProcess 3001 of product 3"));
			assertTrue(TestEnv.text(email.resolve("A1002.pdf"), "MARY1291").contains("Statement of account A1002"));
			assertTrue(TestEnv.text(print.resolve("A1003.pdf"), "").contains("Statement of account A1003\nDelivered by Print"));
			// the password log names the accounts, not their passwords
			assertEquals(Set.of("ACNTNO:A1001#PWD:********", "ACNTNO:A1002#PWD:********"),
					Set.copyOf(Files.readAllLines(email.resolve("logs/password.txt"))));

			assertEquals("G,Y,null,1,CFG3", row(con, "select MDXGXGEN,FXGEN,FXTXTXGEN,CNTXPG,IXCFGXEM from DXPRDTNXDTLSXM where CRN='A1001'"));
			assertEquals("G,Y,null,1,CFG3", row(con, "select MDXGXGEN,FXGEN,FXTXTXGEN,CNTXPG,IXCFGXEM from DXPRDTNXDTLSXM where CRN='A1002'"));
			assertEquals("G,null,Y,1,CFG3", row(con, "select MDXGXGEN,FXGEN,FXTXTXGEN,CNTXPG,IXCFGXEM from DXPRDTNXDTLSXM where CRN='A1003'"));
			// Counters in select order for three statements with nothing missed: the totals split
			// as one Print and two Email.
			assertEquals("3,0,0,1,2,1,0,0,2,2,1", row(con, "select GNRTDXSTMTXTTL,MSDXGNRXACNTXTTL,AVLBLXGENXTTL,TOTXPRNT,TOTXEM,PRNTXTTL,"
					+ "MSDXPRNTXTTL,EMXGENXMSDXTTL,EMXGENXTTL,PDFXPGEXEML,PDFXPGEXPRNT from CXPRCSXDTLS where IXPRCS=3001"));
			assertEquals("C", row(con, "select FXPRCSXGEN from CXPRCSXM where IXPRCS=3001"));

			// the Print statements and their report reach the hot folder, the Email ones don't
			File[] hot = TestEnv.HOTFOLDER.resolve("SAVINGS").toFile().listFiles();
			// The hot folder holds the Print PDF and one CSV report. The report is picked by its
			// extension because listFiles order is not fixed.
			assertEquals(2, hot.length);
			File report = hot[0].getName().endsWith(".csv") ? hot[0] : hot[1];
			// The name is checked only by pattern: the product, then eight and six digits.
			assertTrue(report.getName().matches("SAVINGS_\\d{8}_\\d{6}\\.csv"), report.getName());
			assertEquals(List.of("Cust_Id|Customer_Name|Print_Stmt_Name", "C3|PAULBROWN|A1003.pdf"), Files.readAllLines(report.toPath()));
			assertTrue(TestEnv.HOTFOLDER.resolve("SAVINGS/A1003.pdf").toFile().isFile());
		}
	}

	@Test
	void retriesTheFailedCustomersOnceAsFGEN() throws Exception {
		FileUtils.deleteDirectory(TestEnv.HOME.toFile());
		TestEnv.writeSettings();
		// RUNS adds the rows for process 3002 on top of the example data.
		try (Connection con = TestEnv.resetDatabase(EXAMPLE, RUNS)) {
			Result run = TestEnv.run("GarlaLin.CreateBatchFiles", "3-SAVINGS", DATE, "3002", "CGEN", TEMPLATE);
			assertEquals(0, run.exitCode(), run.output());

			// the FGEN pass replaced the batch files with one holding the failed customer alone
			assertEquals(List.of("C5#XXXXX3005#P5#ROSE0190#Email#PDF#Y#N#null#SAVINGS#N#null#null"), batchLines("Email"));
			// A run folder under FGEN for the same date shows that the retry ran in that mode.
			assertTrue(TestEnv.OUTPUT.resolve("SAVINGS/Email/Generate/FGEN/30-11-2026/PR_00001/logs").toFile().isDirectory());
			assertEquals("G", row(con, "select MDXGXGEN from DXPRDTNXDTLSXM where CRN='A3004'"));
			// This customer's account holds XXXXX and is still F after its one retry, while A3004
			// ends as G.
			assertEquals("F", row(con, "select MDXGXGEN from DXPRDTNXDTLSXM where CRN='XXXXX3005'"));
			assertEquals("C", row(con, "select FXPRCSXGEN from CXPRCSXM where IXPRCS=3002"));
		}
	}

	@Test
	void generatesProducts1And2() throws Exception {
		FileUtils.deleteDirectory(TestEnv.HOME.toFile());
		try (Connection con = TestEnv.resetDatabase(EXAMPLE, RUNS)) {
			// product 1 runs on a pool of NoOfInstances: one of NoOfInstancesDaily (0) could not start
			TestEnv.writeSettings("NoOfInstances=1", "NoOfInstancesDaily=0");
			String variables = new File("src/test/resources/example/variables.txt").getAbsolutePath();
			// For product 1 the last argument is the template path; the product 2 run below gets
			// "unused" in its place.
			assertEquals(0, TestEnv.run("GarlaLin.CreateBatchFiles", "1-LOANS", DATE, "1001", "CGEN", variables).exitCode());
			// the password is the column of the last rule, read through CUST_NO; no e-mail configuration
			Path loans = TestEnv.OUTPUT.resolve("LOANS/Email/Generate/CGEN/30-11-2026/PR_00001/A1101.pdf");
			// The password is the value of the rule column for this customer.
			assertTrue(TestEnv.text(loans, "01021990").contains("Process 1001 product 1\nGCIF A1101"));
			assertEquals("G,null", row(con, "select MDXGXGEN,IXCFGXEM from DXPRDTNXDTLSXM where CRN='A1101'"));

			// The pool sizes are swapped, so each run can start only if its product uses the pool
			// that has one instance.
			TestEnv.writeSettings("NoOfInstances=0", "NoOfInstancesDaily=1");
			assertEquals(0, TestEnv.run("GarlaLin.CreateBatchFiles", "2-CARDS", DATE, "2001", "CGEN", "unused").exitCode());
			// each channel's template comes from PXADXSTXM by TYPEXSTMT
			Path cards = TestEnv.OUTPUT.resolve("CARDS");
			assertTrue(TestEnv.text(cards.resolve("Email/Generate/CGEN/30-11-2026/PR_00001/A2101.pdf"), "0380").contains("card 4111000011112222 VISA"));
			// The Print template of product 2 leaves ${ACCOUNT_NO} unfilled, so the placeholder
			// shows as literal text.
			assertTrue(TestEnv.text(cards.resolve("Print/Generate/CGEN/30-11-2026/PR_00001/A2102.pdf"), "").contains("Statement of account ${ACCOUNT_NO}"));
			// Product 2 runs also create ESTAMPING run folders, each with logs, for both channels.
			assertTrue(TestEnv.OUTPUT.resolve("ESTAMPING/CARDS/Email/Generate/CGEN/30-11-2026/PR_00001/logs").toFile().isDirectory());
			assertTrue(TestEnv.OUTPUT.resolve("ESTAMPING/CARDS/Print/Generate/CGEN/30-11-2026/PR_00001/logs").toFile().isDirectory());
			assertEquals("G,CFG2", row(con, "select MDXGXGEN,IXCFGXEM from DXPRDTNXDTLSXM where CRN='A2101'"));
		}
	}
}
