// Stand-in for the PLM server (in-process, backed by one data file): not part of the real API.
package com.agile.api;

import java.util.ArrayList;
import java.util.List;

/** A workflow: [workflow NAME] with its statuses in order, each with a status type and approvers. */
final class Flow implements IWorkflow {
	String name, apiName;
	final List<Status> statuses = new ArrayList<Status>();

	static final class Status implements IStatus {
		final String name;
		final StatusConstants type;
		final List<String> approvers = new ArrayList<String>();

		Status(String name, String type) {
			this.name = name;
			this.type = StatusConstants.of(type);
		}

		public String getName() {
			return name;
		}

		public StatusConstants getStatusType() {
			return type;
		}

		public String toString() {
			return name;
		}
	}

	Status status(String statusName) {
		for (Status s : statuses)
			if (s.name.equals(statusName)) return s;
		return null;
	}

	public String getName() {
		return name;
	}

	public String getAPIName() {
		return apiName;
	}

	public String toString() {
		return name;
	}
}
