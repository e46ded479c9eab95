// Stand-in for the PLM server's Java API (com.agile.api), written for this project: only the members the project uses.
package com.agile.api;

import java.util.Map;

/**
 * Declares the workflow operations of a routable object: its workflow and status, status changes,
 * approvers, reviewers and audit.
 */
public interface IRoutable extends IDataObject {
	IWorkflow getWorkflow() throws APIException;
	IWorkflow[] getWorkflows() throws APIException;
	void setWorkflow(IWorkflow workflow) throws APIException;
	IStatus getStatus() throws APIException;
	IStatus getDefaultNextStatus() throws APIException;
	void changeStatus(IStatus status, boolean auditRelease, String comment, boolean notifyOriginator, boolean notifyCCB,
			Object[] notifyList, Object[] approvers, Object[] observers, boolean urgent) throws APIException;
	void changeStatus(IStatus status, boolean auditRelease, String comment, boolean notifyOriginator, boolean notifyCCB,
			Object[] notifyList, Object[] approvers, Object[] observers, Object[] acknowledgers, boolean urgent) throws APIException;
	void removeApprovers(IStatus status, Object[] approvers, Object[] observers, String comment) throws APIException;
	ISignoffReviewer[] getReviewers(IStatus status, WorkflowConstants kind) throws APIException;
	Map<?, ?> audit() throws APIException;
}
