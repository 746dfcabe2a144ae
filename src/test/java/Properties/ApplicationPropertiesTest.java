/*
 * Runs ApplicationProperties.main in a child JVM after DRIVER is set in the settings file, and
 * expects that value in its output.
 */
package Properties;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import support.TestEnv;

class ApplicationPropertiesTest {

	@Test
	void mainPrintsTheDriverOfTheSettingsFile() throws Exception {
		TestEnv.writeSettings("DRIVER=org.h2.Driver");
		String output = TestEnv.run("Properties.ApplicationProperties").output();
		assertTrue(output.contains("DRIVER: org.h2.Driver"), output);
	}
}
