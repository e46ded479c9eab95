/*
 * Stand-in for the SAP JCo library, written from this project's callers (util/JcoUtil,
 * test/CallRfcDoCreateCAN, test/ModifyBOMSynTest), not recalled from the maker's library.
 * Only the members the project calls are here.
 */
package com.sap.conn.jco;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class JCoStructure {
	private final String name;
	private final List<String> fields;
	private final Map<String, String> values = new HashMap<String, String>();

	JCoStructure(String name, List<String> fields) {
		this.name = name;
		this.fields = fields;
	}

	public String getString(String field) {
		check(field);
		String v = values.get(field);
		return v == null ? "" : v;
	}

	void set(String field, Object value) {
		check(field);
		values.put(field, SapSystem.text(value));
	}

	private void check(String field) {
		if (!fields.contains(field))
			throw new IllegalArgumentException(name + " has no field " + field);
	}
}
