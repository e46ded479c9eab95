/*
 * Gives readable names to generic ItemConstants BOM fields, so code reading redlined BOM rows can
 * refer to yield, operation code, supply type, supply subinventory and the other roles by name.
 */
package com.cyvivex.plm.tmpgp2;

import com.agile.api.ItemConstants;

public class RedlinedBomConstants {
    public static final Integer BaseIdCompPartOrSubCompPart = ItemConstants.ATT_BOM_BOM_LIST01;
    public static final Integer BaseIdRefMainPartNumber = ItemConstants.ATT_BOM_BOM_TEXT01;
    public static final Integer BaseIdYield = ItemConstants.ATT_BOM_BOM_NUMERIC01;
    public static final Integer BaseIdOpCode = ItemConstants.ATT_BOM_BOM_TEXT02;
    public static final Integer BaseIdSupplyType = ItemConstants.ATT_BOM_BOM_LIST03;
    public static final Integer BaseIdSupplyInv = ItemConstants.ATT_BOM_BOM_LIST02;
}
