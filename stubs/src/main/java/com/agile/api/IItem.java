// Stand-in for the PLM server's Java API (com.agile.api), written for this project: only the members the project uses.
package com.agile.api;

import java.util.Map;

public interface IItem extends IDataObject {
	Map<?, ?> getRevisions() throws APIException;
	String getRevision() throws APIException;
	void setRevision(Object change) throws APIException;
	void setManufacturingSite(IManufacturingSite site) throws APIException;
}
