/*
 * Stand-in for the SAP JCo library, written from this project's callers (util/JcoUtil,
 * test/CallRfcDoCreateCAN, test/ModifyBOMSynTest), not recalled from the maker's library.
 * Only the members the project calls are here.
 */
package com.sap.conn.jco;

/** A destination read from its file; every destination reaches the one in-process SapSystem. */
public class JCoDestination {
	JCoDestination() {
	}

	public JCoRepository getRepository() throws JCoException {
		return new JCoRepository();
	}
}
