// Stand-in for the PLM server (in-process, backed by one data file): not part of the real API.
package com.agile.api;

import java.util.HashSet;
import java.util.Set;

/** An admin list: [list NAME] with its values (a cascaded list holds "A|B" paths). */
final class ListDef implements IAdminList {
	String name, apiName, description = "";
	boolean enabled = true, cascaded;
	ListEntry root = new ListEntry(null, null, null);
	Server server;

	/** A working copy; changes take effect through setValues. */
	public IAgileList getValues() {
		return root.copy(null);
	}

	public void setValues(IAgileList values) throws APIException {
		if (!(values instanceof ListEntry) || ((ListEntry) values).parent != null)
			throw new APIException(1008, "setValues takes the list got from getValues");
		check((ListEntry) values, new HashSet<String>());
		synchronized (server) {
			root = (ListEntry) values;
			server.save();
		}
	}

	private static void check(ListEntry e, Set<String> apis) throws APIException {
		for (ListEntry c : e.children) {
			if (c.apiName != null && c.apiName.length() > 0 && !apis.add(c.apiName))
				throw new APIException(1004, "Duplicate API name " + c.apiName + " in the list");
			check(c, apis);
		}
	}

	/** The entry with that value (a "|" path in a cascaded list) or API name, or null. */
	ListEntry find(String text) {
		if (cascaded && text.indexOf("|") > 0) {
			ListEntry e = root;
			for (String part : text.split("\\|")) {
				e = e.child(part);
				if (e == null) return null;
			}
			return e;
		}
		return root.find(text);
	}

	public String toString() {
		return name;
	}
}
