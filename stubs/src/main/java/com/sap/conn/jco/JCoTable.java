/*
 * Stand-in for the SAP JCo library, written from this project's callers (util/JcoUtil,
 * test/CallRfcDoCreateCAN, test/ModifyBOMSynTest), not recalled from the maker's library.
 * Only the members the project calls are here.
 */
package com.sap.conn.jco;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Rows of fields with a current row: appendRow makes the new row current, setRow picks one. */
public class JCoTable {
	private final String name;
	private final List<String> fields;
	private final List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
	private int row = -1;

	JCoTable(String name, List<String> fields) {
		this.name = name;
		this.fields = fields;
	}

	public void appendRow() {
		rows.add(new HashMap<String, String>());
		row = rows.size() - 1;
	}

	public int getNumRows() {
		return rows.size();
	}

	public void setRow(int index) {
		if (index < 0 || index >= rows.size())
			throw new IndexOutOfBoundsException(name + " has no row " + index);
		row = index;
	}

	/** Any value: null is blank, a Date becomes yyyyMMdd, anything else its text. */
	public void setValue(String field, Object value) {
		current(field).put(field, SapSystem.text(value));
	}

	public String getString(String field) {
		String v = current(field).get(field);
		return v == null ? "" : v;
	}

	void clear() {
		rows.clear();
		row = -1;
	}

	private Map<String, String> current(String field) {
		if (!fields.contains(field))
			throw new IllegalArgumentException(name + " has no field " + field);
		if (row < 0)
			throw new IllegalStateException(name + " has no current row");
		return rows.get(row);
	}
}
