/*
 * Checks FolderCreation's folder building inside a fresh temporary folder. A run folder path is
 * base, product, channel, a mode section, the mode, the date, then PR_ and a five-digit number, so
 * each call makes a new numbered folder. createBatchFolder empties a folder that already exists,
 * while createBatchFolder1 leaves its contents in place.
 */
package GarlaLin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Set;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class FolderCreationTest {

	@TempDir
	Path dir;

	@Test
	void getFolderCountIsEveryEntryPlusOne() throws Exception {
		// No entries plus one, padded to five digits; files count as well as folders.
		assertEquals("00001", FolderCreation.getFolderCount(dir.toString()));
		Files.createDirectory(dir.resolve("PR_00001"));
		Files.createFile(dir.resolve("report.csv"));
		assertEquals("00003", FolderCreation.getFolderCount(dir.toString()));
	}

	@Test
	void createPdfFolderBuildsTheRunFolderOfTheMode() throws Exception {
		// The null entry makes no subfolder; only BRANCH01 and logs appear in the run folder.
		ArrayList<String> folders = new ArrayList<>(Arrays.asList("BRANCH01", null));
		String base = dir.toString();
		String cgen = FolderCreation.createPdfFolder("SAVINGS", "PDF", "CGEN", "Email", "30-11-2026", base, folders, "3");
		assertEquals(base + "/SAVINGS/Email/Generate/CGEN/30-11-2026/PR_00001", cgen);
		assertEquals(Set.of("BRANCH01", "logs"), Set.of(new File(cgen).list()));
		// Same arguments again: the date folder now holds PR_00001, so the count moves on to
		// 00002.
		assertEquals(base + "/SAVINGS/Email/Generate/CGEN/30-11-2026/PR_00002",
				FolderCreation.createPdfFolder("SAVINGS", "PDF", "CGEN", "Email", "30-11-2026", base, folders, "3"));
		// CREGEN and SREGEN go under Re-Generate and CGEN under Generate, while PreProduction-1
		// drops the mode level altogether.
		assertEquals(base + "/SAVINGS/Print/Re-Generate/CREGEN/30-11-2026/PR_00001",
				FolderCreation.createPdfFolder("SAVINGS", "PDF", "CREGEN", "Print", "30-11-2026", base, folders, "3"));
		assertEquals(base + "/SAVINGS/Print/Re-Generate/SREGEN/30-11-2026/PR_00001",
				FolderCreation.createPdfFolder("SAVINGS", "PDF", "SREGEN", "Print", "30-11-2026", base, folders, "3"));
		assertEquals(base + "/SAVINGS/Email/PreProduction/30-11-2026/PR_00001",
				FolderCreation.createPdfFolder("SAVINGS", "PDF", "PreProduction-1", "Email", "30-11-2026", base, folders, "3"));
		// any other hyphenated mode goes where its first segment goes
		assertEquals(base + "/SAVINGS/Print/Generate/SGEN/30-11-2026/PR_00001",
				FolderCreation.createPdfFolder("SAVINGS", "PDF", "SGEN-2", "Print", "30-11-2026", base, folders, "3"));
	}

	@Test
	void createOutputFolderIsDatedToday() throws Exception {
		// createOutputFolder takes no date and uses today's in dd-MM-yyyy.
		String today = new SimpleDateFormat("dd-MM-yyyy").format(new Date());
		assertEquals(dir + "/SAVINGS/Print/Generate/SGEN/" + today + "/PR_00001",
				FolderCreation.createOutputFolder("SAVINGS", dir.toString(), "SGEN", "Print"));
		assertEquals(dir + "/SAVINGS/Print/Re-Generate/SREGEN/" + today + "/PR_00001",
				FolderCreation.createOutputFolder("SAVINGS", dir.toString(), "SREGEN", "Print"));
	}

	@Test
	void createBatchFolderEmptiesAnExistingFolderAndCreateBatchFolder1KeepsIt() throws Exception {
		Files.createFile(dir.resolve("Email_3_3001_1.batch"));
		FolderCreation.createBatchFolder1(dir.toString());
		assertEquals(1, dir.toFile().list().length);
		FolderCreation.createBatchFolder(dir.toString());
		assertEquals(0, dir.toFile().list().length);
		// A missing path with a trailing slash is created together with its parents.
		FolderCreation.createBatchFolder(dir.resolve("new/Email/").toString());
		assertTrue(dir.resolve("new/Email").toFile().isDirectory());
	}
}
