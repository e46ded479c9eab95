// Stand-in for the PLM server (in-process, backed by one data file): not part of the real API.
package com.agile.api;

import java.util.ArrayList;
import java.util.List;

/** A class or subclass of the data file: [class NAME]. Type, autonumbers and workflows come from the nearest class that names them. */
final class ClassDef implements IAgileClass {
	String name, apiName;
	Integer id;
	ClassDef parent;
	Integer type;
	final List<AutoNum> autoNumbers = new ArrayList<AutoNum>();
	final List<String> workflows = new ArrayList<String>();
	final List<AttrDef> attrs = new ArrayList<AttrDef>();
	String parentName, idText;

	public String getName() {
		return name;
	}

	public String getAPIName() {
		return apiName;
	}

	public Object getId() {
		return id;
	}

	public IAgileClass getSuperClass() {
		return parent;
	}

	public IAutoNumber[] getAutoNumberSources() {
		for (ClassDef c = this; c != null; c = c.parent)
			if (!c.autoNumbers.isEmpty()) return c.autoNumbers.toArray(new IAutoNumber[0]);
		return new IAutoNumber[0];
	}

	public IAttribute[] getAttributes() {
		return allAttrs().toArray(new IAttribute[0]);
	}

	int type() {
		for (ClassDef c = this; c != null; c = c.parent)
			if (c.type != null) return c.type;
		return 0;
	}

	List<String> workflows() {
		for (ClassDef c = this; c != null; c = c.parent)
			if (!c.workflows.isEmpty()) return c.workflows;
		return workflows;
	}

	/** Own attributes first, then those of the parent classes. */
	List<AttrDef> allAttrs() {
		List<AttrDef> all = new ArrayList<AttrDef>();
		for (ClassDef c = this; c != null; c = c.parent)
			all.addAll(c.attrs);
		return all;
	}

	boolean isA(ClassDef other) {
		for (ClassDef c = this; c != null; c = c.parent)
			if (c == other) return true;
		return false;
	}

	public String toString() {
		return name;
	}
}
