// Stand-in for the PLM server (in-process, backed by one data file): not part of the real API.
package com.agile.api;

/** An autonumber source: prefix, zero-padded counter; every number handed out is used up and saved. */
final class AutoNum implements IAutoNumber {
	String name, prefix = "";
	int digits = 5, next = 1;
	Server server;

	public String getNextNumber() throws APIException {
		synchronized (server) {
			String n = String.valueOf(next++);
			while (n.length() < digits) n = "0" + n;
			server.save();
			return prefix + n;
		}
	}

	public String toString() {
		return name;
	}
}
