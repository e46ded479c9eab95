// Stand-in for the PLM server's Java API (com.agile.api), written for this project: only the members the project uses.
package com.agile.api;

/** Status types; a workflow status names its type in the data file (Pending, Review, Released, ...). */
public final class StatusConstants {
	public static final StatusConstants TYPE_PENDING = new StatusConstants("Pending");
	public static final StatusConstants TYPE_REVIEW = new StatusConstants("Review");

	private final String name;

	StatusConstants(String name) {
		this.name = name;
	}

	static StatusConstants of(String name) {
		if (name.equalsIgnoreCase(TYPE_PENDING.name)) return TYPE_PENDING;
		if (name.equalsIgnoreCase(TYPE_REVIEW.name)) return TYPE_REVIEW;
		return new StatusConstants(name);
	}

	public boolean equals(Object o) {
		return o instanceof StatusConstants && ((StatusConstants) o).name.equalsIgnoreCase(name);
	}

	public int hashCode() {
		return name.toLowerCase().hashCode();
	}

	public String toString() {
		return name;
	}
}
