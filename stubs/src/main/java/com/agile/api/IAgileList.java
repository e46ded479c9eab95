// Stand-in for the PLM server's Java API (com.agile.api), written for this project: only the members the project uses.
package com.agile.api;

import java.util.Collection;

public interface IAgileList {
	Collection getChildNodes() throws APIException;
	Object getValue() throws APIException;
	void setValue(Object value) throws APIException;
	String getAPIName() throws APIException;
	String getDescription() throws APIException;
	IAgileList addChild(Object value, String apiName) throws APIException;
	boolean isObsolete() throws APIException;
	void setObsolete(boolean obsolete) throws APIException;
	IAgileList[] getSelection() throws APIException;
}
