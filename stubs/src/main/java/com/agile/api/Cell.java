// Stand-in for the PLM server (in-process, backed by one data file): not part of the real API.
package com.agile.api;

import java.util.ArrayList;
import java.util.Collection;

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
		return row != null && row.r.old.containsKey(a.id) ? row.r.old.get(a.id) : getValue();
	}

	public IAttribute getAttribute() {
		return a;
	}

	public IDataObject getReferent() {
		if (a.kind.equals("object")) return (IDataObject) getValue();
		return a.kind.equals("ref") && row != null ? row.getReferent() : null;
	}

	public int getDataType() {
		return a.dataType();
	}

	/** The reference designators a redline added or removed: none are kept by this stand-in. */
	public Collection<?> getRedlinedDifference() {
		return new ArrayList<Object>();
	}

	public String toString() {
		Object v = getValue();
		return v == null ? "" : v.toString();
	}
}
