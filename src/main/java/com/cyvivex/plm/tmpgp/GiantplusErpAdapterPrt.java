/*
 * Turns a part request change into ERP interface statements and the matching Agile part updates.
 * runAdapterPart and runAdapterPartUpdate both call the private runAdapterPart with a flag. It
 * reads the part number, the dynamic, parameter and id texts and the site from the change, and
 * collects item, catalog and category statements in one BoundSqls. It then edits the part's
 * affected item row, lifecycle cells, sites table, revision and description before handing the
 * statements to GiantplusErpAdapterUtil.checkAndSubmit. runAdapterPartOBS follows the same order
 * with one deactivation statement and an Inactive lifecycle. checkMstExist and updatePartDesc2
 * open their own ERP connections and Agile session.
 */
package com.cyvivex.plm.tmpgp;

import com.agile.api.APIException;
import com.agile.api.ChangeConstants;
import com.agile.api.IAgileSession;
import com.agile.api.ICell;
import com.agile.api.IChange;
import com.agile.api.IItem;
import com.agile.api.IManufacturingSite;
import com.agile.api.ITable;
import com.agile.api.ItemConstants;
import com.agile.api.ManufacturingSiteConstants;
import com.cyvivex.plm.constants.AConstants;
import com.cyvivex.plm.tmpgp2.GiantplusErpAdapterUtil.BoundSqls;
import com.cyvivex.plm.util.AUtil;
import com.cyvivex.plm.utilobj.Ini;
import com.cyvivex.plm.utilobj.LogIt;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Calendar;

/**
 * ERP Adapter : PART 新料申請單 -> 通知ERP 於ERP建立產品資料 - Insert Item/Cat/Cat.Inv/Cat.MP 到INTERFACE
 * ERP Adapter : PART-UPDATE 料號資料更新申請單 -> 通知ERP 於ERP更新產品資料 - Update Item/Cat/Cat.Inv/Cat.MP 到INTERFACE
 * ERP Adapter : PART-OBS 料號作廢
 */
public class GiantplusErpAdapterPrt {

	// ERP Adapter : PART-UPDATE 執行
	public static void runAdapterPartUpdate(IChange chg, Ini config) throws Exception {
		// Passing true makes every item and category row use UPDATE and always writes the
		// organization 101 master row, whatever checkMstExist returns.
		runAdapterPart(chg, config, true);
	}

	// ERP Adapter : PART-OBS 執行
	public static void runAdapterPartOBS(IChange chg, Ini config) throws Exception {
		LogIt log = new LogIt("AdapterPart - Obs");
		// Each change gets its own log file, named after the change number.
		log.setLogFile("C:\\Agile\\" + chg.getName() + ".txt");
		log.log("▼ERP Adapter : PART 作廢開始");

		BoundSqls sqls = new BoundSqls();
		String tmp = "";

		log.log("\t|Change:" + chg + " , " + chg.getAgileClass().getName());

		// 料號
		String prt = chg.getValue(ChangeConstants.ATT_PAGE_THREE_TEXT09).toString().trim();
		log.log("\t|\t|料號=" + prt);

		// 廠區 (46 = Manufacturing Site)
		String site = chg.getValue(ChangeConstants.ATT_PAGE_THREE_TEXT03).toString().trim();
		// Object type 46 resolves the site named on page three; concatenating with "" turns a
		// missing ERP code into the text "null".
		IManufacturingSite ms = (IManufacturingSite) chg.getSession().getObject(46, site);
		// msCode is the site's ERP organization code, used as ORGANIZATION_ID in every site-level
		// statement.
		String msCode = ms.getValue(ManufacturingSiteConstants.ATT_GENERAL_INFO_SITE_ERP_CODE) + "";
		log.log("\t|\t|廠區=" + ms.getName() + "," + msCode);

		// ItemOBS
		tmp = genInsertPartObsSql(sqls, msCode, prt);
		// The contains check keeps the same statement from being queued twice in sqls.
		if (!sqls.contains(tmp)) {
			sqls.add(tmp);
		}
		log.log("\t|\t|產生Sql-Insert Item OBS:\t" + tmp);

		// 2 = Item
		IItem p = (IItem) chg.getSession().getObject(2, prt);
		// Lifecycle->Inactive:廠區狀態
		ICell c = p.getCell("Page Two." + site);
		// The part must have a Page Two cell named exactly after the site; without it the method
		// throws before any statement is submitted.
		if (c != null) {
			c.setValue("Inactive");
			log.log("\t|\t|更新廠區" + site + "生命週期為Inactive");
		} else {
			throw new Exception("ERR:" + site);
		}

		// 執行=sub
		GiantplusErpAdapterUtil.checkAndSubmit(chg, sqls, config, log);

		// 重新抓值
		chg.refresh();

		// 表單Description空白時補上: 廠區 料號申編單-類別: 料號
		String desc = chg.getValue(ChangeConstants.ATT_COVER_PAGE_DESCRIPTION).toString();
		// refresh reloads the change before the check. Only a blank description is filled, e.g.
		// site T1, type A, part P1 gives "T1 料號申編單-A: P1"; a failing set is printed and ignored so
		// the adapter still finishes.
		if (desc.trim().length() == 0) {
			String prjType = chg.getValue(ChangeConstants.ATT_PAGE_THREE_LIST01).toString();
			desc = site + " 料號申編單-" + prjType + ": " + prt;
			try {
				chg.setValue(ChangeConstants.ATT_COVER_PAGE_DESCRIPTION, desc);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		log.log("▲ERP Adapter : PART 作廢完成");
	}

	// 產生ItemObs SQL
	private static String genInsertPartObsSql(BoundSqls sqls, String msCode, String prtNum) {
		// Placeholders are filled in template order: the unquoted ORGANIZATION_ID gets msCode, and
		// the quoted SEGMENT1 literal gets the part number.
		return sqls
				.bind("UPDATE INV.MTL_SYSTEM_ITEMS_B SET PURCHASING_ENABLED_FLAG='N', CUSTOMER_ORDER_ENABLED_FLAG='N', BOM_ENABLED_FLAG='N', BUILD_IN_WIP_FLAG='N', "
						+ "INVENTORY_ITEM_STATUS_CODE='Inactive', OBJECT_VERSION_NUMBER = OBJECT_VERSION_NUMBER +1, RECIPE_ENABLED_FLAG='N',PROCESS_EXECUTION_ENABLED_FLAG='N',INTERNAL_ORDER_ENABLED_FLAG='N' "
						+ "WHERE ORGANIZATION_ID =? AND   SEGMENT1 = '?' ", msCode, prtNum);
	}

	// ERP Adapter : PART 執行
	public static void runAdapterPart(IChange chg, Ini config) throws Exception {
		runAdapterPart(chg, config, false);
	}

	// ERP Adapter : PART / PART-UPDATE 執行
	private static void runAdapterPart(IChange chg, Ini config, boolean isPartUpdate) throws Exception {
		// The logger name gets an -UPDATE suffix on the update path, so the two runs can be told
		// apart in the log.
		LogIt log = new LogIt("AdapterPart" + (isPartUpdate ? "-UPDATE" : ""));

		log.setLogFile("C:\\Agile\\" + chg.getName() + ".txt");
		log.log("▼ERP Adapter : PART 開始");

		BoundSqls sqls = new BoundSqls();
		String tmp = "";
		int tmpi = 0;

		log.log("\t|Change:" + chg + " , " + chg.getAgileClass().getName());

		// 料號
		String prt = chg.getValue(ChangeConstants.ATT_PAGE_THREE_TEXT09).toString().trim();
		log.log("\t|\t|料號=" + prt);

		// 動態欄位
		String dynamic = chg.getValue(ChangeConstants.ATT_PAGE_THREE_MULTITEXT10).toString();
		log.log("\t|\t|動態欄位--------------------------------------------------------");
		// Each line of the dynamic text is one catalog element, split later on ㄅ into sequence,
		// element name and value. Empty lines are skipped, but the 1-based counter still counts
		// them.
		String[] dyArray = dynamic.split("\\n");
		tmpi = 1;
		for (String dy : dyArray) {
			if (dy.length() > 0) {
				log.log("\t|\t|\t|" + (tmpi) + "-\t" + dy);
			}
			tmpi++;
		}

		// 參數欄位
		String para = chg.getValue(ChangeConstants.ATT_PAGE_THREE_MULTITEXT20).toString();
		// split drops trailing empty strings, so a trailing separator gets "null" to keep the last
		// slot: "aㄅbㄅ" gives [a, b, null] instead of [a, b].
		if (para.endsWith("ㄅ")) {
			para += "null";
		}
		String[] paraArray = para.split("ㄅ");
		log.log("\t|\t|參數欄位--------------------------------------------------------");
		tmpi = 0;
		for (String pa : paraArray) {
			// Each raw value is mapped by its position; the item statement reads slots 1 to 26, so
			// the text must hold at least 27 fields.
			tmp = GiantplusErpAdapterUtil.getGpParameterId(chg.getSession(), tmpi, pa);
			// 無對應值時給null，第9、21欄給空字串
			paraArray[tmpi] = tmp.length() > 0 ? tmp : (tmpi == 9 || tmpi == 21 ? "" : "null");
			log.log("\t|\t|\t|" + (tmpi) + "-\t==>mapping(" + tmpi + ")=\t[" + tmp + "]\t" + paraArray[tmpi] + "\t--"
					+ pa);

			tmpi++;
		}

		// id欄位
		String idInfo = chg.getValue(ChangeConstants.ATT_PAGE_THREE_MULTITEXT30).toString();
		// The -1 limit keeps trailing empty fields, so every id keeps its fixed index. Indexes 0
		// to 12 are read later, and an empty entry becomes the literal null.
		String[] idArray = idInfo.split("ㄅ", -1);
		log.log("\t|\t|id欄位--------------------------------------------------------");
		tmpi = 0;
		for (String id : idArray) {
			// 修正idArray
			idArray[tmpi] = (id.length() > 0 ? id : "null");
			log.log("\t|\t|\t|" + (tmpi) + "-\t" + idArray[tmpi] + "\t--" + id);
			tmpi++;
		}

		// The text from SYS_DATE_FORMAT must match the Oracle mask yyyy/mm/dd hh24:mi:ss. The
		// expression is pasted into the templates through %s, not bound.
		String todate = "to_date('" + AConstants.SYS_DATE_FORMAT.format(Calendar.getInstance().getTime())
				+ "','yyyy/mm/dd hh24:mi:ss')";
		log.log("\t|\t|SYSDATE=" + todate);

		// 廠區 (46 = Manufacturing Site)
		String site = chg.getValue(ChangeConstants.ATT_PAGE_THREE_TEXT03).toString().trim();
		IManufacturingSite ms = (IManufacturingSite) chg.getSession().getObject(46, site);
		String msCode = ms.getValue(ManufacturingSiteConstants.ATT_GENERAL_INFO_SITE_ERP_CODE) + "";
		log.log("\t|\t|廠區=" + ms.getName() + "," + msCode);

		// 組合品名=id欄位[1].動態欄位值...
		String prDes = idArray[1];

		// The item description is idArray[1] plus ".value" for each dynamic line whose third field
		// is non-empty. For example, "LCD" with lines "10ㄅSizeㄅ7" and "20ㄅColorㄅ" gives "LCD.7".
		for (String dy : dyArray) {
			if (dy.length() > 0) {
				String[] tmpA = dy.split("ㄅ");
				if (tmpA.length > 2 && tmpA[2].length() > 0) {
					prDes += "." + tmpA[2];
				}
			}
		}
		log.log("\t|\t|品名=" + prDes);

		// Check料號是否存在mst中,若不存在才需create 101這筆
		boolean isMstExist = checkMstExist(prt, config);
		log.log("\t|\t|判斷mst是否存在=" + isMstExist);

		// The list value is written unquoted-safe into ATTRIBUTE13 of every item row.
		String bonded = chg.getValue(ChangeConstants.ATT_PAGE_THREE_LIST02).toString();

		// Organization 101 is the master. Its create row is queued first, but only when the part
		// is neither in ERP nor pending in the interface, or on update.
		if (!isMstExist || isPartUpdate) {
			sqls.add(genInsertItemCreateSql(sqls, "101", todate, prDes, prt, idArray, paraArray, bonded, isPartUpdate));
		}

		// Insert Item/Cat/Cat.Inv/Cat.MP 到INTERFACE
		// Item
		tmp = genInsertItemCreateSql(sqls, msCode, todate, prDes, prt, idArray, paraArray, bonded, isPartUpdate);
		// The site-level item row is always queued, so a new part can yield two item rows: 101
		// first, then msCode.
		sqls.add(tmp);
		log.log("\t|\t|產生Sql-Insert Item:\t" + tmp);

		// Update 時 mst 要 update '品名'
		if (isPartUpdate) {
			// On update a separate row carries the rebuilt description to the master organization.
			tmp = "insert into APPS.MTL_SYSTEM_ITEMS_INTERFACE( ORGANIZATION_ID, DESCRIPTION, SEGMENT1, PROCESS_FLAG, TRANSACTION_TYPE, SET_PROCESS_ID ) values( 101, '?', '?', 1, 'UPDATE', 1 )";
			tmp = sqls.bind(tmp, prDes, prt);
			sqls.add(tmp);
			log.log("\t|\t|產生Sql-Update Must Item 品名:\t" + tmp);
		}
		// Cat (此為mst,故如果 已存在，則忽略此行)
		if (!isMstExist || isPartUpdate) {
			// 動態欄位
			for (String dy : dyArray) {
				// Catalog rows are written only with the master row. Lines with fewer than two
				// fields are skipped, and a missing value becomes empty.
				if (dy.length() > 0) {
					String[] tmpA = dy.split("ㄅ");
					if (tmpA.length > 1) {
						tmp = genInsertCatalogSql(sqls, prt, tmpA[0], tmpA[1], (tmpA.length > 2 ? tmpA[2] : ""), todate);
						sqls.add(tmp);
						log.log("\t|\t|產生Sql-Insert Catalog:\t" + tmp);
					}
				}
			}
		}

		// Cat.Inv 庫存與採購類別
		tmp = genInsertCategoryInventorySql(sqls, msCode, idArray, todate, prt, isPartUpdate);
		// Inventory and cost category rows are always queued; product type and size follow only
		// when their set id is present.
		sqls.add(tmp);
		log.log("\t|\t|產生Sql-Insert Categories Inventory:\t" + tmp);

		// Cat.Cos
		tmp = genInsertCategoryGpCostItemCategorySql(sqls, msCode, idArray, todate, prt, isPartUpdate);
		sqls.add(tmp);
		log.log("\t|\t|產生Sql-Insert Categories GpCostItemCategory:\t" + tmp);

		// Cat.MP 產品類別
		if (!"null".equals(idArray[2])) {
			tmp = genInsertCategoryProductTypeSql(sqls, msCode, idArray, todate, prt, isPartUpdate);
			sqls.add(tmp);
			log.log("\t|\t|產生Sql-Insert Categories ProductType:\t" + tmp);
		}

		// Cat.MP 產品尺寸
		if (!"null".equals(idArray[4])) {
			tmp = genInsertCategoryProductSizeSql(sqls, msCode, idArray, todate, prt, isPartUpdate);
			sqls.add(tmp);
			log.log("\t|\t|產生Sql-Insert Categories ProductSize:\t" + tmp);
		}

		// 2 = Item
		IItem p = (IItem) chg.getSession().getObject(2, prt);
		// The part is checked only after all statements are built, but before any Agile edit.
		if (p == null) {
			throw new Exception("料號不存在？" + prt);
		}

		try {
			// 料號加到Change affectedItems
			chg.getTable(ChangeConstants.TABLE_AFFECTEDITEMS).createRow(p);
			log.log("\t|\t|Part(" + prt + ")加到Change AffectedItem (" + chg.getName() + ")");
		} catch (APIException ae) {
			// Agile error 406 means the part is already an affected item, so reruns go on; any
			// other error aborts.
			if ("406".equals(ae.getErrorCode().toString())) {
				log.log("\t|\t|Part(" + prt + ")已經在Change AffectedItem (" + chg.getName() + ")");
			} else {
				throw ae;
			}
		}

		// Lifecycle->Active:廠區狀態
		ICell c = p.getCell("Page Two." + site);
		// The site's lifecycle cell must exist; otherwise the method throws before the ERP submit.
		if (c != null) {
			c.setValue("Active");
			log.log("\t|\t|更新廠區" + site + "生命週期為Active");
		} else {
			throw new Exception("ERR:" + site);
		}

		// MST 也要設
		c = p.getCell("Page Two.MST");
		// No null check is made here, so the part class needs a Page Two.MST cell.
		c.setValue("Active");

		// 廠區加到 Item Site
		ITable t = p.getTable(ItemConstants.TABLE_SITES);
		// 若已加(525錯誤)就不再加
		try {
			t.createRow(ms);
		} catch (APIException ae) {
			// Error 525 means the site row already exists, so a rerun skips it.
			if ("525".equals(ae.getErrorCode().toString())) {
				// 已存在
			} else {
				throw ae;
			}
		}

		// MST 也放入
		try {
			// The MST site is looked up by the same class id as the request's site.
			t.createRow(chg.getSession().getObject(ms.getAgileClass().getId(), "MST"));
		} catch (APIException ae) {
			if ("525".equals(ae.getErrorCode().toString())) {
				// 已存在
			} else {
				throw ae;
			}
		}

		log.log("\t|\t|將廠區加到Site頁籤");

		// Revision
		p.setRevision(chg);
		// 品名寫回Title Block Description
		p.setValue(ItemConstants.ATT_TITLE_BLOCK_DESCRIPTION, prDes);
		// The revision is tied to this change, and the title block gets the same description sent
		// to ERP.
		log.log("\t|\t|更新品名：" + prDes);

		// 執行=sub
		GiantplusErpAdapterUtil.checkAndSubmit(chg, sqls, config, log);

		// 重新抓值
		chg.refresh();

		// 表單Description空白時補上: 廠區 料號申編單-類別: 料號
		String desc = chg.getValue(ChangeConstants.ATT_COVER_PAGE_DESCRIPTION).toString();
		// Same blank-description fill as the obsolete path, done after submission and refresh.
		if (desc.trim().length() == 0) {
			String prjType = chg.getValue(ChangeConstants.ATT_PAGE_THREE_LIST01).toString();
			desc = site + " 料號申編單-" + prjType + ": " + prt;
			try {
				chg.setValue(ChangeConstants.ATT_COVER_PAGE_DESCRIPTION, desc);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		log.log("▲ERP Adapter : PART 完成");
	}

	// 產生Catalog SQL
	private static String genInsertCatalogSql(BoundSqls sqls, String itemNumber, String colseq, String colname, String colval,
			String todate) {
		// The date expression goes in through format first. bind then fills the element name,
		// value, sequence and item number; an empty sequence defaults to 10.
		return sqls.bind(String
				.format("insert into APPS.MTL_DESC_ELEM_VAL_INTERFACE(ELEMENT_NAME,LAST_UPDATE_DATE,LAST_UPDATED_BY,CREATION_DATE,CREATED_BY,"
						+ "LAST_UPDATE_LOGIN,ELEMENT_VALUE,DEFAULT_ELEMENT_FLAG,ELEMENT_SEQUENCE,PROCESS_FLAG,ITEM_NUMBER,SET_PROCESS_ID)"
						+ "values('?',%s,1150,%s,1150,-1,'?','Y',?,1,'?',1)", todate, todate), colname, colval,
						colseq.length() == 0 ? "10" : colseq, itemNumber);
	}

	// Cat.Inv SQL
	private static String genInsertCategoryInventorySql(BoundSqls sqls, String org, String[] idArray, String todate, String itemNumber,
			boolean isPartUpdate) {
		// Inventory categories use idArray 9 and 10; on create OLD_CATEGORY_ID is the fixed 1123.
		return genInsertCategorySql(sqls, org, idArray[9], idArray[10], todate, itemNumber, "Inventory", "UPDATE", "1123",
				isPartUpdate);
	}

	// Cat_Cos SQL
	private static String genInsertCategoryGpCostItemCategorySql(BoundSqls sqls, String org, String[] idArray, String todate,
			String itemNumber, boolean isPartUpdate) {
		// Cost categories use idArray 7 and 8, with fixed old id 2123 on create.
		return genInsertCategorySql(sqls, org, idArray[7], idArray[8], todate, itemNumber, "GP Cost Item Category", "UPDATE",
				"2123", isPartUpdate);
	}

	// Cat_Mp SQL
	private static String genInsertCategoryProductTypeSql(BoundSqls sqls, String org, String[] idArray, String todate,
			String itemNumber, boolean isPartUpdate) {
		// Product type uses idArray 2 and 3 in CREATE mode, with OLD_CATEGORY_ID left null.
		return genInsertCategorySql(sqls, org, idArray[2], idArray[3], todate, itemNumber, "Product_type", "CREATE", "null",
				isPartUpdate);
	}

	// Cat_Ps SQL
	private static String genInsertCategoryProductSizeSql(BoundSqls sqls, String org, String[] idArray, String todate,
			String itemNumber, boolean isPartUpdate) {
		// Product size uses idArray 4 and 5, like product type.
		return genInsertCategorySql(sqls, org, idArray[4], idArray[5], todate, itemNumber, "Product_size", "CREATE", "null",
				isPartUpdate);
	}

	// Update 時 OLD_CATEGORY_ID 以子查詢取得目前類別
	private static String genInsertCategorySql(BoundSqls sqls, String org, String categorySetId, String categoryId, String todate, String itemNumber,
			String categorySetName, String mode, String oldv, boolean isPartUpdate) {
		// On update OLD_CATEGORY_ID becomes a subquery for the item's current category in that set
		// and organization. This adds three placeholders after the six in the main template.
		oldv = isPartUpdate ? "(select mic.CATEGORY_ID from apps.MTL_SYSTEM_ITEMS_B msib,apps.mtl_item_categories mic where msib.INVENTORY_ITEM_ID = mic.INVENTORY_ITEM_ID and msib.organization_id = mic.organization_id and msib.SEGMENT1 = '?'"
				+ " and msib.organization_id = ? and mic.CATEGORY_SET_ID = ?)" : oldv;
		// Update forces UPDATE even for the CREATE-mode product categories.
		mode = isPartUpdate ? "UPDATE" : mode;
		String tmp = "";
		tmp = String
				.format("insert into APPS.MTL_ITEM_CATEGORIES_INTERFACE(CATEGORY_SET_ID,CATEGORY_ID,LAST_UPDATE_DATE,CREATION_DATE,CREATED_BY,"
						+ "LAST_UPDATE_LOGIN,PROGRAM_UPDATE_DATE,ORGANIZATION_ID,PROCESS_FLAG,CATEGORY_SET_NAME,ITEM_NUMBER,TRANSACTION_TYPE,SET_PROCESS_ID,OLD_CATEGORY_ID)"
						+ "values(?,?,%s,%s,1150,-1,%s,?,1,'?','?','?',1,%s)", todate, todate, todate, oldv);
		// The argument order must follow the placeholders: six for the row, then item number,
		// organization and set id for the subquery, nine in total.
		return isPartUpdate ? sqls.bind(tmp, categorySetId, categoryId, org, categorySetName, itemNumber, mode, itemNumber, org, categorySetId)
				: sqls.bind(tmp, categorySetId, categoryId, org, categorySetName, itemNumber, mode);
	}

	// Item SQL
	private static String genInsertItemCreateSql(BoundSqls sqls, String org, String todate, String itemDesc, String itemNumber,
			String[] idArray, String[] paraArray, String bonded, boolean isPartUpdate) {

		// The template has 37 placeholders, filled in order. Organization 101 gets ENG_ITEM_FLAG
		// 'Y' and null accounts; other organizations get an empty flag and idArray[11] for both
		// accounts.
		return sqls.bind(String
				.format("insert into APPS.MTL_SYSTEM_ITEMS_INTERFACE( ORGANIZATION_ID,LAST_UPDATE_DATE,LAST_UPDATED_BY,"
						+ "CREATION_DATE,CREATED_BY,LAST_UPDATE_LOGIN,DESCRIPTION,SEGMENT1,ENG_ITEM_FLAG,ITEM_CATALOG_GROUP_ID,"
						+ "REQUEST_ID,PROGRAM_APPLICATION_ID,PROGRAM_ID,PROGRAM_UPDATE_DATE,PROCESS_FLAG,TEMPLATE_ID,TRANSACTION_TYPE,SET_PROCESS_ID,"
						+ "PRIMARY_UOM_CODE,PLANNING_MAKE_BUY_CODE,INVENTORY_PLANNING_CODE,SOURCE_TYPE,"
						+ "MIN_MINMAX_QUANTITY,MAX_MINMAX_QUANTITY,"
						+ "MINIMUM_ORDER_QUANTITY,MAXIMUM_ORDER_QUANTITY,"
						+ "MRP_SAFETY_STOCK_CODE,PLANNER_CODE,"
						+ "FIXED_ORDER_QUANTITY,FIXED_DAYS_SUPPLY,FIXED_LOT_MULTIPLIER,WIP_SUPPLY_TYPE,"
						+ "PREPROCESSING_LEAD_TIME,FULL_LEAD_TIME,POSTPROCESSING_LEAD_TIME,FIXED_LEAD_TIME,"
						+ "VARIABLE_LEAD_TIME,MRP_PLANNING_CODE,ATO_FORECAST_CONTROL,END_ASSEMBLY_PEGGING_FLAG,"
						+ "ROUNDING_CONTROL_TYPE,ACCEPTABLE_EARLY_DAYS,AUTO_REDUCE_MPS,PLANNING_TIME_FENCE_CODE,"
						+ "PLANNING_TIME_FENCE_DAYS,ENCUMBRANCE_ACCOUNT,EXPENSE_ACCOUNT,ATTRIBUTE13) "
						+ "values( ?,%s,1150,%s,1150,-1,'?','?','?',?,"
						+ "-1,-1,-1,%s,1,?,'?',1,"
						+ "'?',?,?,?,?,"
						+ "?,?,"
						+ "?,?,"
						+ "'?',?,"
						+ "?,?,?,?,"
						+ "?,?,?,?,"
						+ "?,?,'?',"
						+ "?,?,?,'?',"
						+ "?,?,?,'?')", todate, todate, todate),
						org,
						itemDesc,
						itemNumber,
						"101".equals(org) ? "Y" : "",
						idArray[0],
						idArray[6],
						isPartUpdate ? "UPDATE" : "CREATE",
						idArray[12],
						paraArray[1],
						paraArray[2],
						paraArray[3],
						paraArray[4],
						paraArray[5],
						paraArray[6],
						paraArray[7],
						paraArray[8],
						paraArray[9],
						paraArray[10],
						paraArray[11],
						paraArray[12],
						paraArray[13],
						paraArray[14],
						paraArray[15],
						paraArray[16],
						paraArray[17],
						paraArray[18],
						paraArray[19],
						paraArray[20],
						paraArray[21],
						paraArray[22],
						paraArray[23],
						paraArray[24],
						paraArray[25],
						paraArray[26],
						"101".equals(org) ? "null" : idArray[11],
						"101".equals(org) ? "null" : idArray[11], bonded
				);
	}

	// 判斷料號是否已存在於101 (或已在Interface待處理)
	public static boolean checkMstExist(String itemNumber, Ini config) throws Exception {
		// Returns true if organization 101 already has the part, or if a pending interface row
		// (PROCESS_FLAG 1) exists, so a queued master row counts as existing.
		boolean ret = false;
		Connection conE = null;
		try {
			conE = AUtil.getOracleDbConn(config.getValue("ErpInterface", "driver"),
					config.getValue("ErpInterface", "url"), config.getValue("ErpInterface", "user"),
					config.getValue("ErpInterface", "pass"));
			PreparedStatement stmt = conE
					.prepareStatement("SELECT COUNT(*) FROM APPS.MTL_SYSTEM_ITEMS WHERE ORGANIZATION_ID = 101  AND SEGMENT1=?");
			stmt.setString(1, itemNumber);
			ResultSet rs = stmt.executeQuery();
			rs.next();
			ret = rs.getInt(1) > 0;
			// 正式檔沒有時,再查Interface中待處理的資料
			if (!ret) {
				// The interface table is checked only when the base table count is zero.
				stmt = conE
						.prepareStatement("select count(*) from APPS.MTL_SYSTEM_ITEMS_INTERFACE where ORGANIZATION_ID=101 and segment1=? and PROCESS_FLAG=1");
				stmt.setString(1, itemNumber);
				rs = stmt.executeQuery();
				rs.next();
				ret = rs.getInt(1) > 0;
			}
			// The connection is closed here, then again in finally, where errors are ignored.
			conE.close();
		} catch (Exception e1) {
			e1.printStackTrace();
			// The error is printed and rethrown, so runAdapterPart stops before queuing anything.
			throw e1;
		} finally {
			try {
				conE.close();
			} catch (Exception e2) {
			}
		}

		return ret;
	}

	// 重組品名並更新Agile料號/表單及ERP品名
	public static boolean updatePartDesc2(Ini config, String itemNumber, String dynamic, String idInfo,
			String changeNumber) throws Exception {

		String[] dyArray = dynamic.split("\\n");
		for (int i = 0; i < dyArray.length; i++) {
			// Each & becomes '||'&'||'. The escaped description is turned back into plain text
			// before use, so "A&B" comes out unchanged.
			dyArray[i] = dyArray[i].replaceAll("\\&", "'||'&'||'");
		}

		// This split has no -1 limit, so trailing empty ids are dropped; only idArray[1] is read.
		String[] idArray = idInfo.split("ㄅ");
		String prDes = idArray[1];

		for (String dy : dyArray) {
			if (dy.length() != 0) {
				String[] tmpA = dy.split("ㄅ");
				if (tmpA.length > 2 && tmpA[2].length() > 0) {
					prDes += "." + tmpA[2];
				}
			}
		}
		// 還原&
		String plainDes = prDes.replaceAll("\\'\\|\\|\\'\\&\\'\\|\\|\\'", "&");

		// update data
		IAgileSession session = null;
		try {
			// A separate Agile session is opened for this call and closed in finally, with close
			// errors ignored.
			session = AUtil.getAgileSession(config, "AgileAP");
			// 2 = Item
			IItem p = (IItem) session.getObject(2, itemNumber);
			p.setValue(ItemConstants.ATT_TITLE_BLOCK_DESCRIPTION, plainDes);

			// 3 = Change
			IChange chg = (IChange) session.getObject(3, changeNumber.replaceAll("_C", ""));
			// The change number drops every "_C", e.g. "P1_C" becomes "P1". The original dynamic
			// text, without escaping, is stored on the change.
			chg.setValue(ChangeConstants.ATT_PAGE_THREE_MULTITEXT10, dynamic);
		} catch (Exception e) {
			throw e;
		} finally {
			try {
				session.close();
			} catch (Exception e) {
			}
		}

		// erp db
		Connection connErp = null;

		try {
			// This writes the ERP base table directly with bound parameters. It matches on
			// segment1 alone, so every organization holding the part gets the new description and
			// ENG_ITEM_FLAG N.
			connErp = AUtil.getAgileDbConnection(config, "ErpInterface");
			// ENG_ITEM_FLAG需改為'N'
			PreparedStatement ps = connErp.prepareStatement(
					"UPDATE INV.MTL_SYSTEM_ITEMS_B SET ENG_ITEM_FLAG='N', description=? where segment1=?");
			ps.setString(1, plainDes);
			ps.setString(2, itemNumber);
			ps.execute();
		} catch (Exception e) {
			throw e;
		} finally {
			try {
				connErp.close();
			} catch (Exception ee) {
			}
		}

		// Failures surface only as exceptions; a normal return is always true.
		return true;
	}
}
