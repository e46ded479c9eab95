// Stand-in for the PLM server (in-process, backed by one data file): not part of the real API.
package com.agile.api;

import java.util.LinkedHashMap;
import java.util.Map;

/** A stored table row: its referent (or file), its values, redline flags and old values. */
final class RowRec {
	int id, flags;
	Rec ref;
	/** The change a redline row belongs to (null: none). */
	Rec change;
	String file;
	final Map<Integer, Object> vals = new LinkedHashMap<Integer, Object>();
	final Map<Integer, Object> old = new LinkedHashMap<Integer, Object>();
}
