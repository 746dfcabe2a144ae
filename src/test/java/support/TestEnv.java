package support;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.TimeUnit;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.text.PDFTextStripper;

/**
 * The H2 database and the settings file the tests share. The settings file is written to the
 * fixed path the programs read; the one found there is put back when the test JVM ends.
 */
public final class TestEnv {

	public static final Path SETTINGS = Paths.get("/home/ccmsIdx/Applications/StmtGeneration/properties/CLICK_PSS_GEN.properties");
	public static final Path HOME = Paths.get("target", "it").toAbsolutePath();
	public static final Path OUTPUT = HOME.resolve("output");
	public static final Path HOTFOLDER = HOME.resolve("hotfolder");
	public static final String URL = "jdbc:h2:" + HOME.resolve("db").resolve("stmtgen") + ";MODE=Oracle;AUTO_SERVER=TRUE";
	public static final String JAVA = Paths.get(System.getProperty("java.home"), "bin", "java").toString();

	private static byte[] original;

	/** The shipped settings pointed at target/it, with "KEY=value" overrides, at the fixed path. */
	public static synchronized void writeSettings(String... overrides) throws IOException {
		Properties p = new Properties();
		try (Reader r = Files.newBufferedReader(Paths.get("properties", "CLICK_PSS_GEN.properties"))) {
			p.load(r);
		}
		p.setProperty("URL", URL);
		p.setProperty("CLCK_OUTPUT_PATH", OUTPUT.toString());
		p.setProperty("HOTFOLDER", HOTFOLDER.toString());
		p.setProperty("DESIGNER_CACHE", HOME.resolve("designercache").toString());
		p.setProperty("Mltjvminstance", JAVA + " -cp " + System.getProperty("java.class.path") + " Generation.RunInstance");
		for (String o : overrides) {
			String[] kv = o.split("=", 2);
			p.setProperty(kv[0], kv[1]);
		}
		if (original == null) {
			original = Files.exists(SETTINGS) ? Files.readAllBytes(SETTINGS) : new byte[0];
			Runtime.getRuntime().addShutdownHook(new Thread(() -> {
				try {
					if (original.length > 0) {
						Files.write(SETTINGS, original);
					} else {
						Files.deleteIfExists(SETTINGS);
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}));
		}
		Files.createDirectories(SETTINGS.getParent());
		try (Writer w = Files.newBufferedWriter(SETTINGS, StandardCharsets.ISO_8859_1)) {
			p.store(w, null);
		}
	}

	/** A connection to the emptied database, loaded with the schema and the given scripts. */
	public static Connection resetDatabase(String... scripts) throws Exception {
		Connection con = DriverManager.getConnection(URL, "sa", "stmtgen");
		try (Statement st = con.createStatement()) {
			st.execute("DROP ALL OBJECTS");
			st.execute("RUNSCRIPT FROM 'sql/schema.sql'");
			for (String script : scripts) {
				st.execute("RUNSCRIPT FROM '" + script + "'");
			}
		}
		return con;
	}

	/** The text of a PDF, opened with the password ("" for none). */
	public static String text(Path pdf, String password) throws Exception {
		try (PDDocument doc = Loader.loadPDF(pdf.toFile(), password)) {
			return new PDFTextStripper().getText(doc);
		}
	}

	/** Runs a main class in its own JVM on the test class path; returns its exit code and output. */
	public static Result run(String mainClass, String... args) throws Exception {
		List<String> cmd = new ArrayList<>(Arrays.asList(JAVA, "-cp", System.getProperty("java.class.path"), mainClass));
		cmd.addAll(Arrays.asList(args));
		Process process = new ProcessBuilder(cmd).redirectErrorStream(true).start();
		String out = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		process.waitFor(5, TimeUnit.MINUTES);
		return new Result(process.exitValue(), out);
	}

	public record Result(int exitCode, String output) {
	}
}
