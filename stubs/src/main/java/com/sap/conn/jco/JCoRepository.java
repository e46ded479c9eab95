/*
 * Stand-in for the SAP JCo library, written from this project's callers (util/JcoUtil,
 * test/CallRfcDoCreateCAN, test/ModifyBOMSynTest), not recalled from the maker's library.
 * Only the members the project calls are here.
 */
package com.sap.conn.jco;

public class JCoRepository {
	JCoRepository() {
	}

	/** A new, empty function on every call; null for a function the SapSystem does not have. */
	public JCoFunction getFunction(String name) throws JCoException {
		String[] lists = SapSystem.FUNCTIONS.get(name);
		return lists == null ? null : new JCoFunction(name, lists);
	}
}
