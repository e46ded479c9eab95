// Stand-in for the PLM server's Java API (com.agile.api), written for this project: only the members the project uses.
package com.agile.api;

public interface IAgileClass {
	String getName() throws APIException;
	String getAPIName() throws APIException;
	Object getId() throws APIException;
	IAgileClass getSuperClass() throws APIException;
	IAutoNumber[] getAutoNumberSources() throws APIException;
	IAttribute[] getAttributes() throws APIException;
}
