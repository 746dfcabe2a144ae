/*
 * Drives PDFGeneration directly in this JVM. run splits a '#' batch line and sets the fields from
 * it, then the tests check the written PDF and the updates recorded in logs/Email_3_3001_1.txt. A
 * keystore is made once for the class with keytool, and each test gets a fresh output folder whose
 * logs and estamp subfolders exist before any run. updates() rebuilds each recorded statement with
 * its values in place, so a test can look for texts such as MDXGXGEN='F'.
 */
package Generation;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import inetsoft.report.ReportSheet;
import inetsoft.report.XSessionManager;
import inetsoft.report.io.Builder;

import java.io.File;
import java.io.FileInputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.encryption.InvalidPasswordException;
import org.apache.pdfbox.pdmodel.interactive.digitalsignature.PDSignature;
import org.apache.pdfbox.text.PDFTextStripper;
import org.bouncycastle.asn1.ASN1InputStream;
import org.bouncycastle.asn1.cms.ContentInfo;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.SignerInformation;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoVerifierBuilder;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import support.TestEnv;

/** PDFGeneration run in this JVM, set up as RunInstance sets it up for one batch line. */
class PDFGenerationTest {

	/**
	 * Static, so one temporary folder and one keystore serve every test of the class.
	 */
	@TempDir
	static Path keys;
	static File keystore;

	@TempDir
	Path out;

	@BeforeAll
	static void makeKeystore() throws Exception {
		keystore = keys.resolve("statements.jks").toFile();
		// Uses the keytool of the running JDK to make an RSA key pair under alias statements, with
		// changeit as both passwords. inheritIO shows its output, and a non-zero exit fails the
		// setup.
		Process keytool = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "keytool").toString(), "-genkeypair",
				"-keyalg", "RSA", "-alias", "statements", "-dname", "CN=Statements", "-keystore", keystore.toString(),
				"-storepass", "changeit", "-keypass", "changeit").inheritIO().start();
		assertEquals(0, keytool.waitFor());
	}

	@BeforeEach
	void makeFolders() throws Exception {
		// run points the log and estamp paths here, so both folders are made before each test.
		Files.createDirectories(out.resolve("logs"));
		Files.createDirectories(out.resolve("estamp"));
	}

	static ReportSheet template() throws Exception {
		// Builder type 1 parses the text template; every run that needs it reads a new
		// ReportSheet.
		return Builder.getBuilder(1, new FileInputStream("src/test/resources/example/variables.txt")).read("");
	}

	/** Runs one batch line, as RunInstance hands it to a task, with output folder out. */
	void run(String productId, String line, ReportSheet report, String jksPassword, int minfilesize) {
		// Fields by index: 0 customer, 1 account, 2 production id, 3 password, 4 channel, 6
		// password flag, 7 digital flag, 10 estamp flag, 11 primary card, 12 card type. Fields 5,
		// 8 and 9 are not read here.
		String[] str = line.split(Pattern.quote("#"));
		PDFGeneration pdfgeneration = new PDFGeneration();
		pdfgeneration.setCustomerId(str[0]);
		pdfgeneration.setAccountNo(str[1]);
		pdfgeneration.setProductionId(str[2]);
		pdfgeneration.setPassword(str[3]);
		pdfgeneration.setDeliveryChannel(str[4]);
		// The account names the file: 12.34 is written as 12_34.pdf.
		pdfgeneration.setPDFName(str[1]);
		pdfgeneration.setOutputpath(out.toString());
		pdfgeneration.setOutputFormat("PDF");
		pdfgeneration.setExportformat(9);
		pdfgeneration.setPasswordFlag(str[6]);
		pdfgeneration.setDigitalFlag(str[7]);
		pdfgeneration.setGlobalPWD("GlobalPwd1");
		pdfgeneration.setJksFile(keystore.toString());
		pdfgeneration.setJksFilepassword(jksPassword);
		pdfgeneration.setProductId(productId);
		pdfgeneration.setProcessid("3001");
		pdfgeneration.setSRTPath("statement.txt");
		pdfgeneration.setXsm(XSessionManager.getSessionManager());
		pdfgeneration.setReport(report);
		pdfgeneration.setLogpath(out.resolve("logs").toString());
		pdfgeneration.setEstampDir(out.resolve("estamp").toString());
		pdfgeneration.setEstampFlag(str[10]);
		pdfgeneration.setPrimarycardno(str[11]);
		pdfgeneration.setCardType(str[12]);
		// The batch name gives the log file name: Email_3_3001_1.batch records into
		// logs/Email_3_3001_1.txt.
		pdfgeneration.setOnlyBatchName("Email_3_3001_1.batch");
		// Output of at most this many bytes is failed. The test template passes 500 but not
		// 100000.
		pdfgeneration.setMinfilesize(minfilesize);
		pdfgeneration.setCurruptPDFIdentifier("XXXXX");
		pdfgeneration.run();
	}

	void run(String productId, String line) throws Exception {
		// The defaults are the variables template, the right keystore password and a 500-byte
		// minimum.
		run(productId, line, template(), "changeit", 500);
	}

	/** The recorded updates, each with its values put in the place of its parameters. */
	List<String> updates() throws Exception {
		// A missing log file means nothing was recorded and gives an empty list.
		Path file = out.resolve("logs/Email_3_3001_1.txt");
		List<String> updates = new ArrayList<>();
		for (String line : file.toFile().exists() ? Files.readAllLines(file) : List.<String>of()) {
			// A line is SQL with ? placeholders followed by URL-encoded values separated by ';'.
			// The limit -1 keeps empty trailing values. Each value is decoded, quoted and put in
			// place of the next ?, left to right: "update T set A=? where B=?;G;A1001" becomes
			// "update T set A='G' where B='A1001'". quoteReplacement keeps $ and \ in values
			// literal.
			String[] arr = line.split(";", -1);
			for (int i = 1; i < arr.length; i++) {
				arr[0] = arr[0].replaceFirst("\\?", Matcher.quoteReplacement("'" + URLDecoder.decode(arr[i], StandardCharsets.UTF_8) + "'"));
			}
			updates.add(arr[0]);
		}
		return updates;
	}

	@Test
	void signsPasswordProtectedStatement() throws Exception {
		run("3", "C1#A1001#P1#JOHN0380#Email#PDF#Y#Y#B1#SAVINGS#N#null#null");

		byte[] file = Files.readAllBytes(out.resolve("A1001.pdf"));
		// Password flag Y: without the password from field 3, PDFBox refuses to load the file.
		assertThrows(InvalidPasswordException.class, () -> Loader.loadPDF(file));
		try (PDDocument doc = Loader.loadPDF(file, "JOHN0380")) {
			assertTrue(new PDFTextStripper().getText(doc).contains("Type Email account A1001"));
			List<PDSignature> signatures = doc.getSignatureDictionaries();
			assertEquals(1, signatures.size());
			PDSignature signature = signatures.get(0);
			// the signature fills the front of its zero-padded /Contents
			ContentInfo contents = ContentInfo.getInstance(new ASN1InputStream(signature.getContents(file)).readObject());
			// The signed byte ranges are verified against the certificate under alias statements,
			// so the signature must come from this keystore.
			CMSSignedData cms = new CMSSignedData(new CMSProcessableByteArray(signature.getSignedContent(file)), contents);
			SignerInformation signer = cms.getSignerInfos().getSigners().iterator().next();
			KeyStore ks = KeyStore.getInstance(keystore, "changeit".toCharArray());
			assertTrue(signer.verify(new JcaSimpleSignerInfoVerifierBuilder().build((X509Certificate) ks.getCertificate("statements"))));
		}
		// One line run gives exactly one recorded update.
		assertEquals(1, updates().size());
		assertTrue(updates().get(0).contains("FXGEN='Y'") && updates().get(0).contains("MDXGXGEN='G'"), updates().get(0));
	}

	@Test
	void wrongKeystorePasswordWritesNoStatementAndRecordsTheFailure() throws Exception {
		run("3", "C1#A1001#P1#JOHN0380#Email#PDF#Y#Y#B1#SAVINGS#N#null#null", template(), "wrong", 500);

		assertFalse(out.resolve("A1001.pdf").toFile().exists());
		assertEquals(1, updates().size());
		assertTrue(updates().get(0).contains("MDXGXGEN='F'") && updates().get(0).contains("password was incorrect"), updates().get(0));
	}

	@Test
	void fillsTheReportVariablesOfEachProduct() throws Exception {
		// Each product fills different placeholders. Product 1 fills GCIF, 2 fills the card and
		// its type, 3 fills TYPE and ACCOUNT_NO, and 4 fills CIF. Anything a product does not fill
		// stays as literal ${...} text.
		run("1", "C1#A11#P1#pw#Email#PDF#N#N#B1#X#N#null#null");
		run("2", "C2#A22#P2#pw#Email#PDF#N#N#B1#X#N#4111#VISA");
		run("3", "C3#A33#P3#pw#Print#PDF#N#N#B1#X#N#null#null");
		run("4", "C4#12.34#P4#pw#Print#PDF#N#N#B1#X#N#null#null");

		assertTrue(TestEnv.text(out.resolve("A11.pdf"), "").contains("Process 3001 product 1\nGCIF A11 card ${PRIMARY_CARD_NO}"));
		assertTrue(TestEnv.text(out.resolve("A22.pdf"), "").contains("GCIF ${GCIF} card 4111 VISA\nType ${TYPE}"));
		assertTrue(TestEnv.text(out.resolve("A33.pdf"), "").contains("card ${PRIMARY_CARD_NO} ${CARD_TYPE}\nType Print account A33 CIF ${CIF}"));
		assertTrue(TestEnv.text(out.resolve("12_34.pdf"), "").contains("Type Print account ${ACCOUNT_NO} CIF 12.34"));
	}

	@Test
	void estampFlagWritesIntoTheEstampFolder() throws Exception {
		// Field 10 is Y, so the file goes to the estamp folder instead of the output folder.
		run("3", "C6#A66#P6#pw#Print#PDF#N#N#B1#X#Y#null#null");

		assertTrue(out.resolve("estamp/A66.pdf").toFile().isFile());
		assertFalse(out.resolve("A66.pdf").toFile().exists());
	}

	@Test
	void failedAndTooSmallStatementsAreRecorded() throws Exception {
		// output of at most MINFILESIZE bytes: no statement, a failure with the size
		run("3", "C1#A1001#P1#pw#Print#PDF#N#N#B1#X#N#null#null", template(), "changeit", 100000);
		assertFalse(out.resolve("A1001.pdf").toFile().exists());
		assertEquals(1, updates().size());
		assertTrue(updates().get(0).contains("FXTXTXGEN='F'") && updates().get(0).contains("MDXGXGEN='F'")
				&& updates().get(0).contains("size is too low"), updates().get(0));

		// a statement holding CURRUPT_PDF_IDENTIFIER
		run("3", "C5#XXXXX5#P5#pw#Email#PDF#Y#N#B1#X#N#null#null");
		// The account number holds XXXXX, so its text does too and the file is not kept.
		assertFalse(out.resolve("XXXXX5.pdf").toFile().exists());
		assertTrue(updates().get(1).contains("MDXGXGEN='F'") && updates().get(1).contains("data contains XXXXX"), updates().get(1));

		// a template that could not be read (RunInstance hands on null): every line fails
		run("3", "C7#A77#P7#pw#Print#PDF#N#N#B1#X#N#null#null", null, "changeit", 500);
		run("3", "C8#A88#P8#pw#Email#PDF#Y#N#B1#X#N#null#null", null, "changeit", 500);
		// Every failed line adds one update, appended in run order to the same log file.
		assertEquals(4, updates().size());
		for (String update : updates().subList(2, 4)) {
			assertTrue(update.contains("MDXGXGEN='F'") && update.contains("Error while generating PDF"), update);
		}
	}
}
