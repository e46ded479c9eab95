// Stand-in for the PLM server's Java API (com.agile.api), written for this project: only the members the project uses.
package com.agile.api;

public interface IDataObject extends IAgileObject {
	Object getValue(Object attr) throws APIException;
	void setValue(Object attr, Object value) throws APIException;
	ICell getCell(Object attr) throws APIException;
	ICell[] getCells() throws APIException;
	ITable getTable(Object tableId) throws APIException;
	IAgileClass getAgileClass() throws APIException;
	Object getObjectId() throws APIException;
	void refresh() throws APIException;
}
