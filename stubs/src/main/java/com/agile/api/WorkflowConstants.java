// Stand-in for the PLM server's Java API (com.agile.api), written for this project: only the members the project uses.
package com.agile.api;

/** Kinds of reviewers on a workflow status. */
public final class WorkflowConstants {
	public static final WorkflowConstants USER_APPROVER = new WorkflowConstants("Approver");

	private final String name;

	private WorkflowConstants(String name) {
		this.name = name;
	}

	public String toString() {
		return name;
	}
}
