/*
 * Gives meaningful names to generic BOM attribute IDs (list, text and numeric fields) so that
 * redlined-BOM code can read columns such as yield, op code and supply type by role.
 */
package com.cyvivex.plm.tmpgp;

import com.agile.api.ItemConstants;

public class RedlinedBomConstants {
    public static final Integer BaseIdCompPartOrSubCompPart=ItemConstants.ATT_BOM_BOM_LIST01;
    public static final Integer BaseIdRefMainPartNumber=ItemConstants.ATT_BOM_BOM_TEXT01;
    public static final Integer BaseIdYield=ItemConstants.ATT_BOM_BOM_NUMERIC01;
    public static final Integer BaseIdOpCode=ItemConstants.ATT_BOM_BOM_TEXT02;
    public static final Integer BaseIdSupplyType=ItemConstants.ATT_BOM_BOM_LIST03;
    public static final Integer BaseIdSupplyInv=ItemConstants.ATT_BOM_BOM_LIST02;
}
