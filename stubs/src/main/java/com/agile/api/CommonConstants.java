// Stand-in for the PLM server's Java API (com.agile.api), written for this project: only the members the project uses.
package com.agile.api;

public interface CommonConstants {
	Integer ATT_PAGE_TWO_MULTILIST14 = 2400014;
	Integer ATT_PAGE_TWO_MULTILIST15 = 2400015;
	Integer ATT_PAGE_TWO_MULTITEXT44 = 2300044;
	Integer ATT_PAGE_TWO_MULTITEXT45 = 2300045;
}
