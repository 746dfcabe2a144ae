/*
 * Stand-in for the commercial report engine's session manager (not served by any registry).
 * execute fills the placeholders ${NAME} of a report's lines with the values of the variables.
 */
package inetsoft.report;

import inetsoft.uql.VariableTable;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class XSessionManager {

	private static final Pattern PLACEHOLDER = Pattern.compile("\\$\\{(\\w+)\\}");

	private static final XSessionManager manager = new XSessionManager();

	public static XSessionManager getSessionManager() {
		return manager;
	}

	public void execute(ReportSheet report, VariableTable variables) {
		List<String> lines = report.getLines();
		for (int i = 0; i < lines.size(); i++) {
			Matcher m = PLACEHOLDER.matcher(lines.get(i));
			StringBuilder filled = new StringBuilder();
			while (m.find()) {
				String name = m.group(1);
				String value = variables.contains(name) ? String.valueOf(variables.get(name)) : m.group();
				m.appendReplacement(filled, Matcher.quoteReplacement(value));
			}
			m.appendTail(filled);
			lines.set(i, filled.toString());
		}
	}

	/** The stand-in caches no executed report, so there is nothing to clear. */
	public void clearCache() {
	}

	public void destroyReport(ReportSheet report) {
		if (report != null) {
			report.getLines().clear();
		}
	}
}
