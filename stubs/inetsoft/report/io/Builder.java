/*
 * Stand-in for the commercial report engine's readers and writers (not served by any registry).
 * A builder made on an input stream reads a text template, one report line per line; one made
 * on an output stream writes a report's lines as the text of a PDF, with PDFBox.
 */
package inetsoft.report.io;

import inetsoft.report.ReportSheet;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.apache.pdfbox.pdmodel.font.Standard14Fonts;

public class Builder {

	private static final float MARGIN = 50;
	private static final float FONT_SIZE = 11;
	private static final float LEADING = 14;

	private InputStream in;
	private OutputStream out;

	public static Builder getBuilder(int format, InputStream in) {
		Builder builder = new Builder();
		builder.in = in;
		return builder;
	}

	public static Builder getBuilder(int format, OutputStream out) {
		Builder builder = new Builder();
		builder.out = out;
		return builder;
	}

	/** Reads the template; dir (where the engine would resolve its resources) is not needed. */
	public ReportSheet read(String dir) throws IOException {
		List<String> lines = new ArrayList<>();
		try (BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8))) {
			String line;
			while ((line = reader.readLine()) != null) {
				lines.add(line);
			}
		}
		return new ReportSheet(lines);
	}

	public void write(ReportSheet report) throws IOException {
		try (PDDocument document = new PDDocument()) {
			PDType1Font font = new PDType1Font(Standard14Fonts.FontName.HELVETICA);
			PDPageContentStream content = null;
			float y = 0;
			for (String line : report.getLines()) {
				if (content == null || y < MARGIN) {
					if (content != null) {
						content.endText();
						content.close();
					}
					PDPage page = new PDPage(PDRectangle.A4);
					document.addPage(page);
					content = new PDPageContentStream(document, page);
					content.beginText();
					content.setFont(font, FONT_SIZE);
					y = page.getMediaBox().getHeight() - MARGIN;
					content.newLineAtOffset(MARGIN, y);
				}
				content.showText(line);
				content.newLineAtOffset(0, -LEADING);
				y -= LEADING;
			}
			if (content != null) {
				content.endText();
				content.close();
			} else {
				document.addPage(new PDPage(PDRectangle.A4));
			}
			document.save(out);
		}
	}
}
