// Stand-in for the PLM server's Java API (com.agile.api), written for this project: only the members the project uses.
package com.agile.api;

public interface IAdminList {
	Integer ATT_NAME = 1;
	Integer ATT_DESCRIPTION = 2;
	Integer ATT_APINAME = 3;
	Integer ATT_ENABLED = 4;
	Integer ATT_CASCADED = 5;

	IAgileList getValues() throws APIException;
	void setValues(IAgileList values) throws APIException;
}
