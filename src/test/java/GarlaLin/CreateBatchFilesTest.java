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
import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.encryption.InvalidPasswordException;
import org.apache.pdfbox.text.PDFTextStripper;
import org.junit.jupiter.api.Test;

import support.TestEnv;
import support.TestEnv.Result;

/** Statement generation runs of GarlaLin.CreateBatchFiles, each in its own JVM. */
class CreateBatchFilesTest {

	static final String TEMPLATE = new File("src/test/resources/example/statement.txt").getAbsolutePath();
	static final Path BATCHES = TestEnv.OUTPUT.resolve("BATCHFILES/SAVINGS/generation").resolve(new SimpleDateFormat("dd-MM-yyyy").format(new Date()));

	static List<String> batchLines(String channel) throws Exception {
		List<String> lines = new ArrayList<>();
		for (File f : BATCHES.resolve(channel).toFile().listFiles()) {
			lines.addAll(Files.readAllLines(f.toPath()));
		}
		return lines;
	}

	static String text(Path pdf, String password) throws Exception {
		try (PDDocument doc = Loader.loadPDF(pdf.toFile(), password)) {
			return new PDFTextStripper().getText(doc);
		}
	}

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
		try (Connection con = TestEnv.resetDatabase("src/test/resources/example/example.sql")) {
			Result usage = TestEnv.run("GarlaLin.CreateBatchFiles", "3-SAVINGS", "2026-11-30 10:00:00", "3001", "CGEN");
			assertEquals(1, usage.exitCode());
			assertTrue(usage.output().contains("Please provide all required arguments ..Check process document"));

			Result invalid = TestEnv.run("GarlaLin.CreateBatchFiles", "3-SAVINGS", "2026-11-30 10:00:00", "9999", "CGEN", TEMPLATE);
			assertTrue(invalid.output().contains("Invalid SRT or Process ID"), invalid.output());
			assertFalse(TestEnv.OUTPUT.resolve("BATCHFILES").toFile().exists());

			Result run = TestEnv.run("GarlaLin.CreateBatchFiles", "3-SAVINGS", "2026-11-30 10:00:00", "3001", "CGEN", TEMPLATE);
			assertEquals(0, run.exitCode(), run.output());

			// MLTBATCHSIZE 1: one customer a file, the last file of each channel left empty
			assertEquals(3, BATCHES.resolve("Email").toFile().list().length);
			assertEquals(Set.of("C1#A1001#P1#JOHN0380#Email#PDF#Y#N#BRANCH01#SAVINGS#N#null#null",
					"C2#A1002#P2#MARY1291#Email#PDF#Y#N#BRANCH01#SAVINGS#N#null#null"), Set.copyOf(batchLines("Email")));
			assertEquals(List.of("C3#A1003#P3#null#Print#PDF#N#N#BRANCH02#SAVINGS#N#null#null"), batchLines("Print"));

			Path email = TestEnv.OUTPUT.resolve("SAVINGS/Email/Generate/CGEN/30-11-2026/PR_00001");
			Path print = TestEnv.OUTPUT.resolve("SAVINGS/Print/Generate/CGEN/30-11-2026/PR_00001");
			assertThrows(InvalidPasswordException.class, () -> text(email.resolve("A1001.pdf"), ""));
			assertTrue(text(email.resolve("A1001.pdf"), "JOHN0380").contains("Statement of account A1001\nDelivered by Email\nProcess 3001 of product 3"));
			assertTrue(text(email.resolve("A1002.pdf"), "MARY1291").contains("Statement of account A1002"));
			assertTrue(text(print.resolve("A1003.pdf"), "").contains("Statement of account A1003\nDelivered by Print"));
			assertEquals(Set.of("ACNTNO:A1001#PWD:JOHN0380", "ACNTNO:A1002#PWD:MARY1291"),
					Set.copyOf(Files.readAllLines(email.resolve("logs/password.txt"))));

			assertEquals("G,Y,null,1,CFG3", row(con, "select MDXGXGEN,FXGEN,FXTXTXGEN,CNTXPG,IXCFGXEM from DXPRDTNXDTLSXM where CRN='A1001'"));
			assertEquals("G,Y,null,1,CFG3", row(con, "select MDXGXGEN,FXGEN,FXTXTXGEN,CNTXPG,IXCFGXEM from DXPRDTNXDTLSXM where CRN='A1002'"));
			assertEquals("G,null,Y,1,CFG3", row(con, "select MDXGXGEN,FXGEN,FXTXTXGEN,CNTXPG,IXCFGXEM from DXPRDTNXDTLSXM where CRN='A1003'"));
			assertEquals("3,0,0,1,2,1,0,0,2,2,1", row(con, "select GNRTDXSTMTXTTL,MSDXGNRXACNTXTTL,AVLBLXGENXTTL,TOTXPRNT,TOTXEM,PRNTXTTL,"
					+ "MSDXPRNTXTTL,EMXGENXMSDXTTL,EMXGENXTTL,PDFXPGEXEML,PDFXPGEXPRNT from CXPRCSXDTLS where IXPRCS=3001"));
			assertEquals("C", row(con, "select FXPRCSXGEN from CXPRCSXM where IXPRCS=3001"));

			// the Print statements and their report reach the hot folder, the Email ones don't
			File[] hot = TestEnv.HOTFOLDER.resolve("SAVINGS").toFile().listFiles();
			assertEquals(2, hot.length);
			File report = hot[0].getName().endsWith(".csv") ? hot[0] : hot[1];
			assertTrue(report.getName().matches("SAVINGS_\\d{8}_\\d{6}\\.csv"), report.getName());
			assertEquals(List.of("Cust_Id,Customer_Name,Print_Stmt_Name", "C3|PAULBROWN|A1003.pdf"), Files.readAllLines(report.toPath()));
			assertTrue(TestEnv.HOTFOLDER.resolve("SAVINGS/A1003.pdf").toFile().isFile());
		}
	}
}
