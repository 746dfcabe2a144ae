/*
 * Checks DBConnection against the shared H2 database. The settings are written and loaded once and
 * the example rows loaded. One test expects a single DBConnection to refuse a second connection
 * until disConnect, and the other expects a wrong PASSWORD to surface as SQLException.
 */
package DataSource;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import Properties.ApplicationProperties;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Base64;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import support.TestEnv;

/** DBConnection with the Base64 USER and PASSWORD of the settings file. */
class DBConnectionTest {

	/**
	 * One shared instance for every test; loadProperties rereads the settings file, so it has to
	 * follow each writeSettings.
	 */
	static final ApplicationProperties props = ApplicationProperties.getInstance();

	@BeforeAll
	static void database() throws Exception {
		TestEnv.writeSettings();
		props.loadProperties();
		// Only the loaded rows are needed here, so the returned connection is closed at once.
		TestEnv.resetDatabase("src/test/resources/example/example.sql").close();
	}

	@Test
	void queriesOnOneConnectionAtATime() throws Exception {
		DBConnection db = new DBConnection();
		ResultSet rs = db.queryresult("select CRN from DXPRDTNXDTLSXM order by CRN", props);
		assertTrue(rs.next());
		assertEquals("A1001", rs.getString(1));
		// The query above left its connection open, so asking again throws before disConnect frees
		// it.
		SQLException second = assertThrows(SQLException.class, () -> db.getConnection(props));
		assertEquals("Already Connected", second.getMessage());
		db.disConnect();
		db.getConnection(props);
		db.disConnect();
	}

	@Test
	void wrongPasswordEndsInSQLException() throws Exception {
		TestEnv.writeSettings("PASSWORD=" + Base64.getEncoder().encodeToString("wrong".getBytes()));
		props.loadProperties();
		try {
			assertThrows(SQLException.class, () -> new DBConnection().getConnection(props));
		} finally {
			// The default settings are put back even if the assertion fails, so later tests in
			// this JVM get the right password.
			TestEnv.writeSettings();
			props.loadProperties();
		}
	}
}
