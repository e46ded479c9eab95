// Stand-in for the PLM server (in-process, backed by one data file): not part of the real API.
package com.agile.api;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** A stored object: [object CLASS NUMBER] with its values, table rows, workflow state and revisions. */
final class Rec {
	ClassDef cls;
	String number, workflow, status;
	int objectId, nextRowId = 1;
	/** attribute id to value: String (text, date), List of String (lists), Rec (object), RowRec (row) */
	final Map<Integer, Object> vals = new LinkedHashMap<Integer, Object>();
	final Map<Integer, List<RowRec>> tables = new LinkedHashMap<Integer, List<RowRec>>();
	/** change number to the revision that change released */
	final Map<String, String> revs = new LinkedHashMap<String, String>();
	final Map<String, List<String>> approvers = new LinkedHashMap<String, List<String>>();
	List<String> comments = new ArrayList<String>();

	List<RowRec> rows(Integer tableId) {
		List<RowRec> r = tables.get(tableId);
		if (r == null) tables.put(tableId, r = new ArrayList<RowRec>());
		return r;
	}

	public String toString() {
		return number;
	}
}
