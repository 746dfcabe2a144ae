/*
 * Builds small PDFs through the report Builder and PDFBox, optionally encrypted, and checks that
 * CheckPDF answers false for text holding XXXXX, for the wrong password and for a file that is not
 * a PDF. It answers true only for a clean statement that opens.
 */
package Generation;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import inetsoft.report.ReportSheet;
import inetsoft.report.io.Builder;

import java.io.ByteArrayOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.encryption.AccessPermission;
import org.apache.pdfbox.pdmodel.encryption.StandardProtectionPolicy;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class CheckPDFTest {

	@TempDir
	Path dir;

	/**
	 * Renders the text with Builder export format 9 into memory, reloads it with PDFBox and saves
	 * it. A non-null password becomes the user password, beside a fixed owner password.
	 */
	String pdf(String name, String text, String password) throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		Builder.getBuilder(9, bytes).write(new ReportSheet(new ArrayList<>(List.of(text))));
		String file = dir.resolve(name).toString();
		try (PDDocument doc = Loader.loadPDF(bytes.toByteArray())) {
			if (password != null) {
				doc.protect(new StandardProtectionPolicy(password, "GlobalPwd1", new AccessPermission()));
			}
			doc.save(file);
		}
		return file;
	}

	@Test
	void isValidWithoutPasswordIsFalseForTheIdentifierOrAnUnreadableFile() throws Exception {
		CheckPDF check = new CheckPDF();
		assertFalse(check.isValidWithoutPassword(pdf("bad.pdf", "Account XXXXX1234 due", null), "3", null));
		assertTrue(check.isValidWithoutPassword(pdf("good.pdf", "Account 12341234 due", null), "3", null));
		// Plain text under a .pdf name cannot be parsed, and CheckPDF returns false instead of
		// throwing.
		Path notPdf = Files.writeString(dir.resolve("cut.pdf"), "Account 12341234 due");
		assertFalse(check.isValidWithoutPassword(notPdf.toString(), "3", null));
	}

	@Test
	void isValidReadsAProtectedStatementWithItsPassword() throws Exception {
		CheckPDF check = new CheckPDF();
		assertFalse(check.isValid(pdf("bad.pdf", "Account XXXXX1234 due", "JOHN0380"), "JOHN0380", "3", null));
		String good = pdf("good.pdf", "Account 12341234 due", "JOHN0380");
		assertTrue(check.isValid(good, "JOHN0380", "3", null));
		// A wrong password also gives false rather than an exception.
		assertFalse(check.isValid(good, "MARY1291", "3", null));
	}
}
