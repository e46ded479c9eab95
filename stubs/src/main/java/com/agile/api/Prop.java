// Stand-in for the PLM server (in-process, backed by one data file): not part of the real API.
package com.agile.api;

/** A named property (of an attribute, or of the server node). */
final class Prop implements IProperty {
	final String name;
	final Object value;

	Prop(String name, Object value) {
		this.name = name;
		this.value = value;
	}

	public String getName() {
		return name;
	}

	public Object getValue() {
		return value;
	}

	public String toString() {
		return String.valueOf(value);
	}
}
