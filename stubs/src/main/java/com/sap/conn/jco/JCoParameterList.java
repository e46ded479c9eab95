/*
 * Stand-in for the SAP JCo library, written from this project's callers (util/JcoUtil,
 * test/CallRfcDoCreateCAN, test/ModifyBOMSynTest), not recalled from the maker's library.
 * Only the members the project calls are here.
 */
package com.sap.conn.jco;

import java.util.Arrays;
import java.util.List;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The fields, structures or tables of one side of a function. Built from a spec such as
 * "PE_RESULT PE_RETURN(TYPE ID NUMBER MESSAGE)": a bare name is a field, a name with a field
 * list in brackets is a structure, or a table in a table list. Unknown names throw.
 */
public class JCoParameterList {
	private final Map<String, Object> params = new LinkedHashMap<String, Object>();

	JCoParameterList(String spec, boolean tables) {
		Matcher m = Pattern.compile("(\\w+)(?:\\(([^)]*)\\))?").matcher(spec);
		while (m.find()) {
			String name = m.group(1);
			if (m.group(2) == null) {
				params.put(name, "");
			} else {
				List<String> fields = Arrays.asList(m.group(2).trim().split("\\s+"));
				params.put(name, tables ? new JCoTable(name, fields) : new JCoStructure(name, fields));
			}
		}
	}

	/** Any value: null is blank, a Date becomes yyyyMMdd, anything else its text. */
	public void setValue(String name, Object value) {
		param(name, String.class);
		params.put(name, SapSystem.text(value));
	}

	public String getString(String name) {
		return param(name, String.class);
	}

	public JCoStructure getStructure(String name) {
		return param(name, JCoStructure.class);
	}

	public JCoTable getTable(String name) {
		return param(name, JCoTable.class);
	}

	private <T> T param(String name, Class<T> kind) {
		Object p = params.get(name);
		if (!kind.isInstance(p))
			throw new IllegalArgumentException("No " + kind.getSimpleName() + " parameter " + name + " in " + params.keySet());
		return kind.cast(p);
	}
}
