// Stand-in for the PLM server (in-process, backed by one data file): not part of the real API.
package com.agile.api;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/** One attribute of an object or of a row; its text form is its value. */
final class Cell implements IReferenceDesignatorCell {
	final Obj owner;
	final Row row;
	final AttrDef a;

	Cell(Obj owner, Row row, AttrDef a) {
		this.owner = owner;
		this.row = row;
		this.a = a;
	}

	public String getName() {
		return a.name;
	}

	public String getAPIName() {
		return a.apiName;
	}

	public Integer getId() {
		return a.id;
	}

	public Object getValue() {
		return owner.server().value(owner, row == null ? null : row.r, a);
	}

	public void setValue(Object value) throws APIException {
		if (row == null && a.kind.equals("workflow")) owner.setValue(a.name, value);
		else owner.server().set(owner, row == null ? null : row.r, a, value);
	}

	/** The value before the redline, when the row keeps one; otherwise the value. */
	public Object getOldValue() {
		if (row == null || !row.r.old.containsKey(a.id)) return getValue();
		RowRec was = new RowRec();
		was.ref = a.kind.equals("ref") ? (Rec) row.r.old.get(a.id) : row.r.ref;
		was.vals.putAll(row.r.old);
		return owner.server().value(owner, was, a);
	}

	public IAttribute getAttribute() {
		return a;
	}

	public IDataObject getReferent() {
		if (a.kind.equals("object")) return getValue() instanceof IDataObject ? (IDataObject) getValue() : null;
		return a.kind.equals("ref") && row != null ? row.getReferent() : null;
	}

	public int getDataType() {
		return a.dataType();
	}

	/** The reference designators a redline added or removed (all of them on a row the change added). */
	public Collection<?> getRedlinedDifference() {
		List<Object> l = new ArrayList<Object>();
		if (row == null) return l;
		List<String> now = designators(getValue());
		List<String> was = designators((row.r.flags & 1 << ItemConstants.FLAG_IS_REDLINE_ADDED) != 0 ? "" : getOldValue());
		for (String d : now)
			if (!was.contains(d)) l.add(new Diff(true, d));
		for (String d : was)
			if (!now.contains(d)) l.add(new Diff(false, d));
		return l;
	}

	private static List<String> designators(Object value) {
		List<String> l = new ArrayList<String>();
		for (String d : String.valueOf(value == null ? "" : value).split(","))
			if (d.trim().length() > 0) l.add(d.trim());
		return l;
	}

	static final class Diff implements IDiffElement {
		final boolean added;
		final String value;

		Diff(boolean added, String value) {
			this.added = added;
			this.value = value;
		}

		public boolean isAdded() {
			return added;
		}

		public boolean isRemoved() {
			return !added;
		}

		public Object getValue() {
			return value;
		}
	}

	public String toString() {
		Object v = getValue();
		return v == null ? "" : v.toString();
	}
}
