// Stand-in for the PLM server's Java API (com.agile.api), written for this project: only the members the project uses.
package com.agile.api;

import java.util.Iterator;

public interface ITable extends Iterable<Object> {
	Iterator<Object> iterator();
	ITwoWayIterator getTableIterator() throws APIException;
	ITwoWayIterator getReferentIterator() throws APIException;
	IRow createRow(Object param) throws APIException;
	void removeRow(IRow row) throws APIException;
	boolean remove(Object row);
	void clear();
	boolean isEmpty();
	int getNumRows() throws APIException;
	String getName() throws APIException;
}
