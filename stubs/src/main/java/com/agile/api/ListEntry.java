// Stand-in for the PLM server (in-process, backed by one data file): not part of the real API.
package com.agile.api;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/** One value of an admin list (the root holds the top-level values). */
final class ListEntry implements IAgileList {
	String value, apiName, description = "";
	boolean obsolete;
	ListEntry parent;
	final List<ListEntry> children = new ArrayList<ListEntry>();

	ListEntry(ListEntry parent, String value, String apiName) {
		this.parent = parent;
		this.value = value;
		this.apiName = apiName;
	}

	ListEntry copy(ListEntry newParent) {
		ListEntry e = new ListEntry(newParent, value, apiName);
		e.description = description;
		e.obsolete = obsolete;
		for (ListEntry c : children) e.children.add(c.copy(e));
		return e;
	}

	ListEntry child(String v) {
		for (ListEntry c : children)
			if (c.value.equals(v)) return c;
		return null;
	}

	ListEntry find(String text) {
		for (ListEntry c : children) {
			if (text.equals(c.value) || text.equals(c.apiName)) return c;
			ListEntry f = c.find(text);
			if (f != null) return f;
		}
		return null;
	}

	String path() {
		return parent == null || parent.parent == null ? value : parent.path() + "|" + value;
	}

	public Collection getChildNodes() {
		return new ArrayList<ListEntry>(children);
	}

	public Object getValue() {
		return value;
	}

	public void setValue(Object v) {
		value = String.valueOf(v);
	}

	public String getAPIName() {
		return apiName;
	}

	public String getDescription() {
		return description;
	}

	/** A "|" path adds under the existing entries of its leading parts (made when missing). */
	public IAgileList addChild(Object v, String api) {
		String[] parts = String.valueOf(v).split("\\|");
		ListEntry e = this;
		for (int i = 0; i < parts.length - 1; i++) {
			ListEntry c = e.child(parts[i]);
			if (c == null) e.children.add(c = new ListEntry(e, parts[i], parts[i]));
			e = c;
		}
		ListEntry added = new ListEntry(e, parts[parts.length - 1], api);
		e.children.add(added);
		return added;
	}

	public boolean isObsolete() {
		return obsolete;
	}

	public void setObsolete(boolean obsolete) {
		this.obsolete = obsolete;
	}

	public IAgileList[] getSelection() {
		return new IAgileList[] { this };
	}

	public String toString() {
		return value;
	}
}
