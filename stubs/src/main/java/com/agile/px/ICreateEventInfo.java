// Stand-in for the PLM server's extension API (com.agile.px), written for this project: only the members the project uses.
package com.agile.px;

import com.agile.api.IDataObject;

public interface ICreateEventInfo extends IEventInfo {
	IDataObject getDataObject();
	String getNewNumber();
	Integer getNewSubclassId();
	Integer[] getAttributeIds();
	Object[] getCells();
}
