// Stand-in for the PLM server's Java API (com.agile.api), written for this project: only the members the project uses.
package com.agile.api;

public interface UserConstants {
	Integer CLASS_USER = 10042;
	Integer ATT_GENERAL_INFO_USER_ID = 1000012;
	Integer ATT_LOGIN_PASSWORD = 1000013;
	Integer ATT_SUPPLIER = 1000014;
	Integer ATT_GENERAL_INFO_HOME_ORGANIZATION = 1000015;
	Integer ATT_GENERAL_INFO_EMAIL = 1000016;
}
