// Stand-in for the PLM server's Java API (com.agile.api), written for this project: only the members the project uses.
package com.agile.api;

public interface DeclarationConstants {
	Integer TABLE_ITEMS = 6020;
	Integer TABLE_SPECIFICATION = 6021;
	Integer TABLE_ITEMCOMPOSITION = 6022;
	Integer ATT_COVER_PAGE_DESCRIPTION = 1000002;
	Integer ATT_COVER_PAGE_WORKFLOW = 1000007;
	Integer ATT_COVER_PAGE_SUPPLIER = 1000010;
	Integer ATT_ITEMS_ITEM_NUMBER = 4060001;
	Integer ATT_PARENT_ROW = 4070001;
	Integer ATT_ITEM_COMPOSITION_SUBSTANCE_NAME = 4070002;
	Integer ATT_ITEM_COMPOSITION_DECLARED_PPM = 4070003;
	Integer ATT_ITEM_COMPOSITION_TEXT01 = 4070101;
}
