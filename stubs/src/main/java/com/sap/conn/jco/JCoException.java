/*
 * Stand-in for the SAP JCo library, written from this project's callers (util/JcoUtil,
 * test/CallRfcDoCreateCAN, test/ModifyBOMSynTest), not recalled from the maker's library.
 * Only the members the project calls are here.
 */
package com.sap.conn.jco;

/** A failed connection or call: a missing destination, a broken data file, or an ABAP exception. */
public class JCoException extends Exception {
	private static final long serialVersionUID = 1L;

	JCoException(String message) {
		super(message);
	}
}
