// Stand-in for the PLM server's Java API (com.agile.api), written for this project: only the members the project uses.
package com.agile.api;

public interface IQuery extends IAgileObject {
	void setCaseSensitive(boolean caseSensitive) throws APIException;
	void setCriteria(String criteria) throws APIException;
	ITable execute() throws APIException;
}
