/*
 * Stand-in for the SAP JCo library, written from this project's callers (util/JcoUtil,
 * test/CallRfcDoCreateCAN, test/ModifyBOMSynTest), not recalled from the maker's library.
 * Only the members the project calls are here.
 */
package com.sap.conn.jco;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class JCoDestinationManager {
	/** Reads the file &lt;name&gt;.jcoDestination in the working folder (the one JcoUtil.connect writes). */
	public static JCoDestination getDestination(String name) throws JCoException {
		File file = new File(name + ".jcoDestination");
		if (!file.isFile())
			throw new JCoException("Destination " + name + " does not exist: no file " + file.getAbsolutePath());
		Properties properties = new Properties();
		try (InputStream in = new FileInputStream(file)) {
			properties.load(in);
		} catch (IOException e) {
			throw new JCoException("Cannot read " + file.getAbsolutePath() + ": " + e);
		}
		return new JCoDestination();
	}
}
