// Stand-in for the PLM server's Java API (com.agile.api), written for this project: only the members the project uses.
package com.agile.api;

public interface PropertyConstants {
	Integer PROP_CHANGE_CONTROLLED = 701;
	Integer PROP_LIST = 702;
}
