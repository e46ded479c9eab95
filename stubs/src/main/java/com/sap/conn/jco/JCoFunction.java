/*
 * Stand-in for the SAP JCo library, written from this project's callers (util/JcoUtil,
 * test/CallRfcDoCreateCAN, test/ModifyBOMSynTest), not recalled from the maker's library.
 * Only the members the project calls are here.
 */
package com.sap.conn.jco;

/** One call of a function: its lists are made once and filled in place by execute. */
public class JCoFunction {
	final String name;
	private final JCoParameterList imports;
	private final JCoParameterList exports;
	private final JCoParameterList tables;

	JCoFunction(String name, String[] lists) {
		this.name = name;
		imports = new JCoParameterList(lists[0], false);
		exports = new JCoParameterList(lists[1], false);
		tables = new JCoParameterList(lists[2], true);
	}

	public JCoParameterList getImportParameterList() {
		return imports;
	}

	public JCoParameterList getExportParameterList() {
		return exports;
	}

	public JCoParameterList getTableParameterList() {
		return tables;
	}

	public void execute(JCoDestination destination) throws JCoException {
		if (destination == null)
			throw new JCoException("No destination");
		SapSystem.execute(this);
	}
}
