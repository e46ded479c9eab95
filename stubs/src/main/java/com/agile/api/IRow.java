// Stand-in for the PLM server's Java API (com.agile.api), written for this project: only the members the project uses.
package com.agile.api;

public interface IRow extends IAgileObject {
	Object getValue(Object attr) throws APIException;
	void setValue(Object attr, Object value) throws APIException;
	ICell getCell(Object attr) throws APIException;
	ICell[] getCells() throws APIException;
	IDataObject getReferent() throws APIException;
	Integer getRowId() throws APIException;
	boolean isFlagSet(int flag) throws APIException;
}
