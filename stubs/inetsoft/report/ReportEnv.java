/*
 * Stand-in for the commercial report engine's environment (not served by any registry).
 * It only keeps the properties it is given; it checks no licence key.
 */
package inetsoft.report;

import java.util.Properties;

public class ReportEnv {

	private static final Properties properties = new Properties();

	public static void setProperty(String name, String value) {
		properties.setProperty(name, value);
	}
}
