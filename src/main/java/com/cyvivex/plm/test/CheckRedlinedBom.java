package com.cyvivex.plm.test;

import com.agile.api.APIException;
import com.agile.api.ChangeConstants;
import com.agile.api.IAgileSession;
import com.agile.api.IChange;
import com.agile.api.IDataObject;
import com.agile.api.IItem;
import com.agile.api.IManufacturingSite;
import com.agile.api.INode;
import com.agile.api.IRow;
import com.agile.api.ITable;
import com.agile.api.ITwoWayIterator;
import com.agile.api.ItemConstants;
import com.agile.px.ActionResult;
import com.agile.px.ICustomAction;
import com.cyvivex.plm.utilobj.LogIt;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Checks each affected item that has a redlined BOM against the change's site, collecting every
 * problem as one line of the returned message.
 */
public class CheckRedlinedBom implements ICustomAction {

    @Override
    public ActionResult doAction(IAgileSession session, INode node, IDataObject obj) {
        StringBuffer checkResult = new StringBuffer();

        // obj must be an IChange; anything else throws ClassCastException, which is not caught
        // here.
        IChange change = (IChange) obj;
        LogIt log = new LogIt("CheckRedlinedBom");
        try {
            log.log(new StringBuilder(change.getAgileClass().getName()).append(":").append(change.getName()).toString());

            // 檢查使用指定廠別
            String specifiedSite = change.getValue("Page Three.廠區").toString();
            log.log("廠區=" + specifiedSite);

            // 取受影響物料
            ITable affItmTab = change.getTable(ChangeConstants.TABLE_AFFECTEDITEMS);
            ITwoWayIterator itr = affItmTab.getTableIterator();
            while (itr.hasNext()) {
                IRow affRow = (IRow) itr.next();
                // 檢查是否有異動redlined BOM
                boolean affItmHasRedlinedBom = affRow.isFlagSet(ChangeConstants.FLAG_AI_ROW_HAS_REDLINE_BOM);
                log.log(new StringBuilder("\t|受影響物料=").append(affItmHasRedlinedBom ? "■" : "□").append(" ").append(affRow.getValue(ChangeConstants.ATT_AFFECTED_ITEMS_ITEM_NUMBER).toString()).toString());
                // Rows without a redlined BOM are logged but not checked.
                if (!affItmHasRedlinedBom)
                    continue;

                // 是否有異動到不相符的廠別
                if (!specifiedSite.equals(affRow.getValue(ChangeConstants.ATT_AFFECTED_ITEMS_SITES).toString())) {
                    checkResult.append("●只能修改該表單所指定廠區").append(specifiedSite).append("的BOM:").append(affRow.getValue(ChangeConstants.ATT_AFFECTED_ITEMS_ITEM_NUMBER).toString())
                            .append(":").append(affRow.getValue(ChangeConstants.ATT_AFFECTED_ITEMS_SITES).toString()).append("\n");
                    continue;
                }

                // 取得redlined bom及檢查內容
                IItem parent = (IItem) affRow.getReferent();
                IManufacturingSite site = (IManufacturingSite) session.getObject(46, specifiedSite);
                // Revision and site are set before reading TABLE_REDLINEBOM so the table shows
                // this change's redlines for that site.
                parent.setRevision(change);
                parent.setManufacturingSite(site);
                ITable redlinedBomTab = parent.getTable(ItemConstants.TABLE_REDLINEBOM);

                // 不可有相同的正料
                List<String> compList = new ArrayList<String>();
                ITwoWayIterator itrRbt = redlinedBomTab.getTableIterator();
                while (itrRbt.hasNext()) {
                    IRow row = (IRow) itrRbt.next();
                    if (row.isFlagSet(ItemConstants.FLAG_IS_REDLINE_REMOVED) || !"主".equals(row.getValue(ItemConstants.ATT_BOM_BOM_LIST01).toString()))
                        continue;
                    String compItmNumber = row.getValue(ItemConstants.ATT_BOM_ITEM_NUMBER).toString().trim();
                    if (!compList.contains(compItmNumber))
                        compList.add(compItmNumber);
                    else {
                        checkResult.append("●不可同時存在相同主料:").append(compItmNumber).append("\n");
                    }
                }

                // 檢查各項目資料屬性
                itrRbt = redlinedBomTab.getTableIterator();
                Map<String, List<String>> subcompMap = new HashMap<String, List<String>>();
                while (itrRbt.hasNext()) {
                    IRow row = (IRow) itrRbt.next();
                    if (row.isFlagSet(ItemConstants.FLAG_IS_REDLINE_REMOVED))
                        continue;
                    String findnum = row.getValue(ItemConstants.ATT_BOM_FIND_NUM).toString().trim();
                    String compitm = row.getValue(ItemConstants.ATT_BOM_ITEM_NUMBER).toString().trim();
                    String refComp = row.getValue(ItemConstants.ATT_BOM_BOM_TEXT01).toString().trim();

                    // 代用料相關資料屬性
                    if ("代".equals(row.getValue(ItemConstants.ATT_BOM_BOM_LIST01).toString())) {
                        // 代用主料未填
                        if (refComp.length() == 0) {
                            checkResult.append("●代用主料未填:").append("(").append(findnum).append(")").append(compitm).append("\n");
                        }
                        // 代用主料必須存在於BOM
                        else {
                            if (!compList.contains(refComp)) {
                                checkResult.append("●代用主料必須存在於BOM:").append("(").append(findnum).append(")").append(compitm)
                                        .append("-代用主料=").append(refComp).append("\n");
                            }

                            // 同一主料不可存在相同代用料
                            List<String> subcompList = subcompMap.get(refComp);
                            if (subcompList == null) {
                                subcompList = new ArrayList<String>();
                            }
                            if (subcompList.contains(compitm)) {
                                checkResult.append("●同一主料不可存在相同代用料:").append("(").append(findnum).append(")").append(compitm)
                                        .append("-代用主料=").append(refComp).append("\n");
                            } else {
                                subcompList.add(compitm);
                                subcompMap.put(refComp, subcompList);
                            }
                        }
                    }

                    // 用量Qty須為數字型態
                    String qty = row.getValue(ItemConstants.ATT_BOM_QTY).toString();
                    // Qty must parse as a double: "1.5" and "1e3" pass, an empty string fails.
                    try {
                        Double.parseDouble(qty);
                    } catch (Exception e) {
                        checkResult.append("●用量Qty必須為數字型態:").append("(").append(findnum).append(")").append(compitm).append("-Qty=").append(qty).append("\n");
                    }

                    // 倉庫必須從正確廠區選擇
                    String inv = row.getValue(ItemConstants.ATT_BOM_BOM_LIST02).toString();
                    // An empty warehouse is allowed; otherwise it must start with the site text,
                    // so site P1 accepts P1-01.
                    if (inv.length() > 0 && !inv.startsWith(specifiedSite)) {
                        checkResult.append("●倉庫必須從正確廠區選擇:").append("(").append(findnum).append(")").append(compitm).append("-倉庫=").append(inv).append("\n");
                    }

                    // EBOM發行單的Operation Seq必須為1
                    if (change.getAgileClass().getName().startsWith("CO04")) {
                        String opseq = row.getValue(ItemConstants.ATT_BOM_BOM_TEXT02).toString().trim();
                        if (!"1".equals(opseq)) {
                            checkResult.append("●EBOM發行單的Operation Seq必須為1:").append("(").append(findnum).append(")").append(compitm).append("-op=").append(opseq).append("\n");
                        }
                    }

                    // 該料號不可與其代用主料相同
                    if (compitm.equals(refComp)) {
                        checkResult.append("●該料號不可與其代用主料相同:").append("(").append(findnum).append(")").append(compitm).append("-代用主料=").append(refComp).append("\n");
                    }

                    // 主料/替代料、料號、代用主料等欄位不允許單獨進行redline
                    if (row.isFlagSet(ItemConstants.FLAG_IS_REDLINE_MODIFIED)) {
                        // A modified row is reported once for each of item number, BOM text 01 and
                        // BOM list 01 whose value differs from its old value.
                        final int[] attrIds = { ItemConstants.ATT_BOM_ITEM_NUMBER, ItemConstants.ATT_BOM_BOM_TEXT01, ItemConstants.ATT_BOM_BOM_LIST01 };
                        for (int aid : attrIds)
                            if (!row.getCell(aid).getValue().equals(row.getCell(aid).getOldValue())) {
                                checkResult.append("●主料/替代料、料號、代用主料等欄位不允許單獨進行redline:").append("(").append(findnum).append(")").append(compitm)
                                        .append(":【").append(row.getCell(aid).getName()).append("】")
                                        .append(row.getCell(aid).getOldValue()).append("→").append(row.getCell(aid).getValue()).append("\n");

                            }
                    }
                }
            }
        } catch (APIException e) {
            // Only APIException becomes result -1; other exceptions propagate.
            e.printStackTrace();
            return new ActionResult(-1, e.toString());
        }
        System.out.println(checkResult.toString());
        // Always returns code 0; an empty message means every check passed.
        return new ActionResult(0, checkResult.toString());
    }
}
