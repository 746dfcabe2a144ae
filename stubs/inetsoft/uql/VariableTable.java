/*
 * Stand-in for the commercial report engine's table of report variables (not served by any
 * registry).
 */
package inetsoft.uql;

import java.util.HashMap;
import java.util.Map;

public class VariableTable {

	private final Map<String, Object> values = new HashMap<>();

	public void put(String name, Object value) {
		values.put(name, value);
	}

	public Object get(String name) {
		return values.get(name);
	}

	public boolean contains(String name) {
		return values.containsKey(name);
	}
}
