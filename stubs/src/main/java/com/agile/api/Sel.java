// Stand-in for the PLM server (in-process, backed by one data file): not part of the real API.
package com.agile.api;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/** The value of a list or multilist attribute: the selected texts, compared by text. */
final class Sel implements IAgileList {
	final List<String> values;
	final ListDef list;

	Sel(List<String> values, ListDef list) {
		this.values = values;
		this.list = list;
	}

	private ListEntry entry(String v) {
		ListEntry e = list == null ? null : list.find(v);
		return e != null ? e : new ListEntry(null, v, v);
	}

	public Collection getChildNodes() {
		return new ArrayList<Object>();
	}

	public Object getValue() {
		return toString();
	}

	public void setValue(Object value) throws APIException {
		throw new APIException(1008, "A selection is changed through the attribute");
	}

	public String getAPIName() {
		return values.isEmpty() ? "" : entry(values.get(0)).apiName;
	}

	public String getDescription() {
		return values.isEmpty() ? "" : entry(values.get(0)).description;
	}

	public IAgileList addChild(Object value, String apiName) throws APIException {
		throw new APIException(1008, "A selection is changed through the attribute");
	}

	public boolean isObsolete() {
		return !values.isEmpty() && entry(values.get(0)).obsolete;
	}

	public void setObsolete(boolean obsolete) throws APIException {
		throw new APIException(1008, "A selection is changed through the attribute");
	}

	public IAgileList[] getSelection() {
		List<IAgileList> s = new ArrayList<IAgileList>();
		for (String v : values) s.add(entry(v));
		return s.toArray(new IAgileList[0]);
	}

	public boolean equals(Object o) {
		return o instanceof Sel && o.toString().equals(toString());
	}

	public int hashCode() {
		return toString().hashCode();
	}

	public String toString() {
		StringBuilder sb = new StringBuilder();
		for (String v : values) sb.append(sb.length() > 0 ? ";" : "").append(v);
		return sb.toString();
	}
}
