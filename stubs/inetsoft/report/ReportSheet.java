/*
 * Stand-in for the commercial report engine's report (not served by any registry): the lines of
 * a text template, filled by XSessionManager.execute and written by Builder.
 */
package inetsoft.report;

import java.util.ArrayList;
import java.util.List;

public class ReportSheet implements Cloneable {

	private final List<String> lines;

	public ReportSheet(List<String> lines) {
		this.lines = lines;
	}

	public List<String> getLines() {
		return lines;
	}

	/** A copy with its own lines, so that each task fills its own. */
	@Override
	public Object clone() {
		return new ReportSheet(new ArrayList<>(lines));
	}
}
