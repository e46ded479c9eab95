// Stand-in for the PLM server's Java API (com.agile.api), written for this project: only the members the project uses.
package com.agile.api;

public interface IAgileSession {
	IAgileObject getObject(Object type, Object key) throws APIException;
	IAgileObject createObject(Object type, Object params) throws APIException;
	IAdmin getAdminInstance() throws APIException;
	IUser getCurrentUser() throws APIException;
	void close();
	void disableAllWarnings() throws APIException;
	void enableAllWarnings() throws APIException;
	void disableWarning(Integer id) throws APIException;
	void enableWarning(Integer id) throws APIException;
}
