package Generation;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.ResultSet;

import org.apache.commons.io.FileUtils;
import org.junit.jupiter.api.Test;

import support.TestEnv;
import support.TestEnv.Result;

/** Generation.RunInstance run alone on one batch file, in its own JVM. */
class RunInstanceTest {

	@Test
	void rendersABatchFileAndAppliesItsUpdates() throws Exception {
		FileUtils.deleteDirectory(TestEnv.HOME.toFile());
		TestEnv.writeSettings();
		Path batch = Files.createDirectories(TestEnv.HOME).resolve("Email_3_3001_1.batch");
		// a name such as O'NEILL gives a password with a quote
		Files.writeString(batch, "C1#A1001#P1#O'NE0380#Email#PDF#Y#N#BRANCH01#SAVINGS#N#null#null\n");
		String template = new File("src/test/resources/example/statement.txt").getAbsolutePath();
		try (Connection con = TestEnv.resetDatabase("src/test/resources/example/example.sql")) {
			Path out = TestEnv.OUTPUT.resolve("run");
			Result run = TestEnv.run("Generation.RunInstance", batch.toString(), template, out.toString(), "3001", "3");
			assertEquals(0, run.exitCode(), run.output());
			assertTrue(TestEnv.text(out.resolve("A1001.pdf"), "O'NE0380").contains("Statement of account A1001"));
			try (ResultSet rs = con.createStatement().executeQuery("select MDXGXGEN,TMPLCTNXSTMTFAX from DXPRDTNXDTLSXM where CRN='A1001'")) {
				rs.next();
				assertEquals("G", rs.getString(1));
				assertEquals("O'NE0380", rs.getString(2));
			}

			// a mistyped process id: the updates are not applied, and the exit status says so
			Result typo = TestEnv.run("Generation.RunInstance", batch.toString(), template, TestEnv.OUTPUT.resolve("typo").toString(), "30O1", "3");
			assertEquals(1, typo.exitCode(), typo.output());
		}
	}
}
