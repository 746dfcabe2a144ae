package Generation;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import inetsoft.report.ReportSheet;
import inetsoft.report.XSessionManager;
import inetsoft.report.io.Builder;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.security.cert.X509Certificate;
import java.util.List;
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
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** PDFGeneration run in this JVM, set up as RunInstance sets it up for one batch line. */
class PDFGenerationTest {

	static final String TEMPLATE = "Process ${PROCESS_ID} product ${PRODUCT_ID}\n"
			+ "GCIF ${GCIF} card ${PRIMARY_CARD_NO} ${CARD_TYPE}\nType ${TYPE} account ${ACCOUNT_NO} CIF ${CIF}\n";

	@TempDir
	static Path keys;
	static File keystore;

	@TempDir
	Path out;

	@BeforeAll
	static void makeKeystore() throws Exception {
		keystore = keys.resolve("statements.jks").toFile();
		Process keytool = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "keytool").toString(), "-genkeypair",
				"-keyalg", "RSA", "-alias", "statements", "-dname", "CN=Statements", "-keystore", keystore.toString(),
				"-storepass", "changeit", "-keypass", "changeit").inheritIO().start();
		assertEquals(0, keytool.waitFor());
	}

	static ReportSheet template(String text) throws Exception {
		return Builder.getBuilder(1, new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8))).read("");
	}

	/** Runs one batch line, as RunInstance hands it to a task, with output folder out. */
	void run(String productId, String line, ReportSheet report, String jksPassword, int minfilesize) {
		String[] str = line.split(Pattern.quote("#"));
		PDFGeneration pdfgeneration = new PDFGeneration();
		pdfgeneration.setCustomerId(str[0]);
		pdfgeneration.setAccountNo(str[1]);
		pdfgeneration.setProductionId(str[2]);
		pdfgeneration.setPassword(str[3]);
		pdfgeneration.setDeliveryChannel(str[4]);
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
		pdfgeneration.setOnlyBatchName("Email_3_3001_1.batch");
		pdfgeneration.setMinfilesize(minfilesize);
		pdfgeneration.setCurruptPDFIdentifier("XXXXX");
		pdfgeneration.run();
	}

	void run(String productId, String line) throws Exception {
		run(productId, line, template(TEMPLATE), "changeit", 500);
	}

	List<String> updates() throws Exception {
		Path file = out.resolve("logs/Email_3_3001_1.txt");
		return file.toFile().exists() ? Files.readAllLines(file) : List.of();
	}

	static String text(Path pdf, String password) throws Exception {
		try (PDDocument doc = Loader.loadPDF(pdf.toFile(), password)) {
			return new PDFTextStripper().getText(doc);
		}
	}

	@Test
	void signsPasswordProtectedStatement() throws Exception {
		Files.createDirectories(out.resolve("logs"));
		run("3", "C1#A1001#P1#JOHN0380#Email#PDF#Y#Y#B1#SAVINGS#N#null#null");

		byte[] file = Files.readAllBytes(out.resolve("A1001.pdf"));
		assertThrows(InvalidPasswordException.class, () -> Loader.loadPDF(file));
		try (PDDocument doc = Loader.loadPDF(file, "JOHN0380")) {
			assertTrue(new PDFTextStripper().getText(doc).contains("Type Email account A1001"));
			List<PDSignature> signatures = doc.getSignatureDictionaries();
			assertEquals(1, signatures.size());
			PDSignature signature = signatures.get(0);
			// the signature fills the front of its zero-padded /Contents
			ContentInfo contents = ContentInfo.getInstance(new ASN1InputStream(signature.getContents(file)).readObject());
			CMSSignedData cms = new CMSSignedData(new CMSProcessableByteArray(signature.getSignedContent(file)), contents);
			SignerInformation signer = cms.getSignerInfos().getSigners().iterator().next();
			KeyStore ks = KeyStore.getInstance(keystore, "changeit".toCharArray());
			assertTrue(signer.verify(new JcaSimpleSignerInfoVerifierBuilder().build((X509Certificate) ks.getCertificate("statements"))));
		}
		assertEquals(1, updates().size());
		assertTrue(updates().get(0).contains("FXGEN='Y'") && updates().get(0).contains("MDXGXGEN='G'"), updates().get(0));
	}

	@Test
	void wrongKeystorePasswordWritesNoStatementAndRecordsTheFailure() throws Exception {
		Files.createDirectories(out.resolve("logs"));
		run("3", "C1#A1001#P1#JOHN0380#Email#PDF#Y#Y#B1#SAVINGS#N#null#null", template(TEMPLATE), "wrong", 500);

		assertFalse(out.resolve("A1001.pdf").toFile().exists());
		assertEquals(1, updates().size());
		assertTrue(updates().get(0).contains("MDXGXGEN='F'") && updates().get(0).contains("password was incorrect"), updates().get(0));
	}
}
