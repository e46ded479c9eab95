// Stand-in for the PLM server's Java API (com.agile.api), written for this project: only the members the project uses.
package com.agile.api;

public interface SupplierConstants {
	Integer ATT_GENERAL_INFO_NUMBER = 1000001;
	Integer ATT_GENERAL_INFO_NAME = 1000004;
	Integer ATT_GENERAL_INFO_WEB_SUPPLIER = 1000005;
	Integer ATT_GENERAL_INFO_LIFECYCLE_PHASE = 1000006;
	Integer ATT_PAGE_THREE_LIST23 = 3200023;
	Integer ATT_PAGE_THREE_LIST24 = 3200024;
	Integer ATT_PAGE_THREE_LIST25 = 3200025;
}
