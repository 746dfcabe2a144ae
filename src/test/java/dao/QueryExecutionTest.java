/*
 * Loads the schema and example into a separate in-memory H2 database for each compatibility mode
 * and checks QueryExecution's lookups. Delivery channels and password rules come back as '-' and
 * '#' joined strings in order. An unknown database type gives empty lists, and a missing process
 * or template gives an empty string.
 */
package dao;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.List;

import org.junit.jupiter.api.Test;

/** QueryExecution against H2 loaded with the schema and the example. */
class QueryExecutionTest {

	final QueryExecution query = new QueryExecution();

	static Connection database(String mode) throws Exception {
		// The mode also names the database, so the Oracle and MSSQLServer databases are separate.
		// Each lasts as long as its open connection does.
		Connection con = DriverManager.getConnection("jdbc:h2:mem:" + mode + ";MODE=" + mode, "sa", "");
		try (Statement st = con.createStatement()) {
			st.execute("RUNSCRIPT FROM 'sql/schema.sql'");
			st.execute("RUNSCRIPT FROM 'src/test/resources/example/example.sql'");
			// a rule that is neither "Start With" nor "End With"
			st.execute("INSERT INTO PXEMLXCRTRAXM VALUES (3, 1, 'NAME', 'Contains', 2)");
		}
		return con;
	}

	@Test
	void deliveryChannelsAndPasswordRulesForEachDatabaseType() throws Exception {
		List<String> channels = List.of("1-Email-PDF-Y-N", "2-Print-PDF-N-N");
		// The Contains rule added in database() is missing from this list: only the Start With and
		// End With rules come back.
		List<String> rules = List.of("1#NAME#NMXCUST#DXCSTMRXDTLS#Start With#4#+1", "2#DOB#BIRTHXDATE#DXCSTMRXDTLS#End With#4#-1");
		try (Connection con = database("Oracle")) {
			assertEquals(channels, query.GetAllDeliveryChannel(con, "3", "oracle"));
			assertEquals(rules, query.getPasswordLogic(con, "3", "oracle"));
			// The type db2 gives empty lists, not an error.
			assertEquals(List.of(), query.GetAllDeliveryChannel(con, "3", "db2"));
			assertEquals(List.of(), query.getPasswordLogic(con, "3", "db2"));
		}
		try (Connection con = database("MSSQLServer")) {
			assertEquals(channels, query.GetAllDeliveryChannel(con, "3", "mssql"));
			assertEquals(rules, query.getPasswordLogic(con, "3", "mssql"));
		}
	}

	@Test
	void processTemplateAndFailedCustomerLookups() throws Exception {
		try (Connection con = database("Oracle")) {
			assertEquals("3001", query.getProcessIDVal(con, "3", "3001"));
			// Product 2 has no process 3001, which gives "".
			assertEquals("", query.getProcessIDVal(con, "2", "3001"));
			// Product 3 has a template for EMAIL and none for Print.
			assertEquals("statement.txt", query.getSrtPathCreditCard(con, "3", "", "EMAIL"));
			assertEquals("", query.getSrtPathCreditCard(con, "3", "", "Print"));

			assertFalse(query.checkFailedDataAvailability("3001", con, "3"));
			// One F customer in process 3001 is enough to turn the check true.
			con.createStatement().executeUpdate("UPDATE DXPRDTNXDTLSXM SET MDXGXGEN='F' WHERE CRN='A1002'");
			assertTrue(query.checkFailedDataAvailability("3001", con, "3"));
		}
	}
}
