// Stand-in for the PLM server's Java API (com.agile.api), written for this project: only the members the project uses.
package com.agile.api;

/**
 * Attribute ids of this stand-in: tab digit (1 title block / cover page / general info, 2 Page Two,
 * 3 Page Three, 4 table rows), kind digit (1 text, 2 list, 3 multitext, 4 multilist), then a number.
 * The same slot has the same id in every constants class. Table ids are 6001 and up.
 */
public interface CommonConstants {
	Integer ATT_PAGE_TWO_MULTILIST14 = 2400014;
	Integer ATT_PAGE_TWO_MULTILIST15 = 2400015;
	Integer ATT_PAGE_TWO_MULTITEXT44 = 2300044;
	Integer ATT_PAGE_TWO_MULTITEXT45 = 2300045;
	Integer ATT_PAGE_THREE_TEXT01 = 3100001;
	Integer ATT_PAGE_THREE_LIST01 = 3200001;
	Integer ATT_PAGE_THREE_LIST02 = 3200002;
	Integer ATT_PAGE_THREE_LIST03 = 3200003;
	Integer ATT_PAGE_THREE_LIST04 = 3200004;
	Integer ATT_PAGE_THREE_LIST05 = 3200005;
	Integer ATT_PAGE_THREE_LIST07 = 3200007;
	Integer ATT_PAGE_THREE_LIST23 = 3200023;
	Integer ATT_RELATIONSHIPS_TEXT01 = 4010101;
}
