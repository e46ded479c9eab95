// Stand-in for the PLM server's Java API (com.agile.api), written for this project: only the members the project uses.
package com.agile.api;

public interface ICell {
	String getName() throws APIException;
	String getAPIName() throws APIException;
	Integer getId() throws APIException;
	Object getValue() throws APIException;
	void setValue(Object value) throws APIException;
	Object getOldValue() throws APIException;
	IAttribute getAttribute() throws APIException;
	IDataObject getReferent() throws APIException;
	int getDataType() throws APIException;
}
