// Stand-in for the PLM server's Java API (com.agile.api), written for this project: only the members the project uses.
package com.agile.api;

public interface IAttribute {
	String getName() throws APIException;
	String getAPIName() throws APIException;
	Object getId() throws APIException;
	IProperty getProperty(Object propertyId) throws APIException;
	IProperty[] getProperties() throws APIException;
}
