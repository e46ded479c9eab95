/*
 * Stand-in for the SAP JCo library, written from this project's callers (util/JcoUtil,
 * test/CallRfcDoCreateCAN, test/ModifyBOMSynTest), not recalled from the maker's library.
 * Only the members the project calls are here.
 * The key names are those in shared/notes/test-sap.md §2.1.
 */
package com.sap.conn.jco.ext;

/** Keys of the destination properties that JcoUtil.connect stores in a .jcoDestination file. */
public interface DestinationDataProvider {
	String JCO_ASHOST = "jco.client.ashost";
	String JCO_SYSNR = "jco.client.sysnr";
	String JCO_CLIENT = "jco.client.client";
	String JCO_USER = "jco.client.user";
	String JCO_PASSWD = "jco.client.passwd";
	String JCO_LANG = "jco.client.lang";
	String JCO_POOL_CAPACITY = "jco.destination.pool_capacity";
	String JCO_PEAK_LIMIT = "jco.destination.peak_limit";
}
