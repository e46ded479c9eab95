package com.cyvivex.plm.tmpgp2;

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
 * Static entry points only; no state is kept between calls, and each run builds its own log and
 * SQL list.
 */
public class GiantplusErpAdapterPrt {

	/**
	 * Obsoletes the part at the change's site: queues one ERP UPDATE, sets the part's site
	 * lifecycle cell to Inactive, then submits the SQL. Throws before anything is submitted if
	 * that cell is missing, and afterwards fills a blank cover-page description.
	 */
	public static void runAdapterPartOBS(IChange change, Ini ini) throws Exception {
		LogIt log = new LogIt("AdapterPart - Obs");
		// Every run for the same change logs to the same file, named after the change.
		log.setLogFile("C:\\Agile\\" + change.getName() + ".txt");
		log.log("▼ERP Adapter : PART 作廢開始");
   
    	BoundSqls sqls = new BoundSqls();
    	String tmp = "";
    	
		//變更單號、變更大類和變更子類
 		log.log("\t|Change:" + change + " , " + change.getAgileClass().getName());
		//-----取得變更單資訊----------------------------------------------
		//料號
		String partNumber = change.getValue(ChangeConstants.ATT_PAGE_THREE_TEXT09).toString().trim();
		log.log("\t|\t|料號=" + partNumber);
		//-------------------------
		//廠區 (46 = Manufacturing Site)
 		String siteName = change.getValue(ChangeConstants.ATT_PAGE_THREE_TEXT03).toString().trim();
		IManufacturingSite site = (IManufacturingSite) change.getSession().getObject(46, siteName);
		// Concatenating with an empty string turns the site's ERP code into text; a missing code
		// becomes the text null.
		String orgId = site.getValue(ManufacturingSiteConstants.ATT_GENERAL_INFO_SITE_ERP_CODE) + "";
		log.log("\t|\t|廠區=" + site.getName() + "," + orgId);
		//-------------------------
		//----------------------------------------------------------------
		// 生成該廠區 Item Inactive Sql

		//-----產生SQL
		//OBS Item SQL
		tmp = genInsertPartObsSql(sqls, orgId, partNumber);
		// The statement is queued only if an identical string is not already in the list.
		if (!sqls.contains(tmp)) {
			sqls.add(tmp);
		}
		log.log("\t|\t|產生Sql-Insert Item OBS:\t" + tmp);
		
	    //----------------------------------------------------------------
		//更新該廠區lifecycle為Inactive (2 = Item)
		IItem part = (IItem) change.getSession().getObject(2, partNumber);
		// The lifecycle is kept per site in a Page Two attribute named after the site; a null cell
		// aborts the run before checkAndSubmit is reached.
		ICell partSiteLifecycle = part.getCell("Page Two." + siteName);
		if (partSiteLifecycle != null) {
			partSiteLifecycle.setValue("Inactive");
			log.log("\t|\t|更新廠區" + siteName + "生命周期為Inactive");
			
			//----判斷sql是否執行成功，不成功就不作變更----------------------------
			GiantplusErpAdapterUtil.checkAndSubmit(change, sqls, ini, log);
		} else {
			throw new Exception("ERR:" + siteName);
		}
		//---再次取得變更單資訊，新增變更單標題---------------------------------------------
		change.refresh();
		String desc = change.getValue(ChangeConstants.ATT_COVER_PAGE_DESCRIPTION).toString();
		if (desc.trim().length() == 0) {
			// Example: site A1, LIST01 value New and part 123 give "A1 料號申編單-New: 123". A failure
			// to write it is printed and does not abort the run.
			desc = siteName + " 料號申編單-" + change.getValue(ChangeConstants.ATT_PAGE_THREE_LIST01).toString() + ": " + partNumber;
			try {
				change.setValue(ChangeConstants.ATT_COVER_PAGE_DESCRIPTION, desc);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		log.log("▲ERP Adapter : PART 作廢完成");

	}
	//生成該廠區 Item Inactive Sql
	private static String genInsertPartObsSql(BoundSqls sqls, String orgId, String partNumber) {
		return sqls.bind("UPDATE INV.MTL_SYSTEM_ITEMS_B SET " +
				"PURCHASING_ENABLED_FLAG='N', " +
				"CUSTOMER_ORDER_ENABLED_FLAG='N', " +
				"BOM_ENABLED_FLAG='N', " +
				"BUILD_IN_WIP_FLAG='N', " +
				"INVENTORY_ITEM_STATUS_CODE='Inactive', " +
				"OBJECT_VERSION_NUMBER = OBJECT_VERSION_NUMBER +1, " +
				"RECIPE_ENABLED_FLAG='N'," +
				"PROCESS_EXECUTION_ENABLED_FLAG='N'," +
				"INTERNAL_ORDER_ENABLED_FLAG='N' " +
				"WHERE ORGANIZATION_ID =? AND   SEGMENT1 = '?' ", orgId, partNumber);

	}

	/**
	 * 料號更新
	 */
	public static void runAdapterPartUpdate(IChange change, Ini ini) throws Exception {
		// Same flow as creation, but item and category rows use UPDATE, MST rows are always
		// generated, and an extra MST description row is queued.
		runAdapterPart(change, ini, true);		
	}
	
	/**
	 * 料號生成
	 */
	public static void runAdapterPart(IChange change, Ini ini) throws Exception {
		
		// Creation entry point; MST item and catalog rows are generated only when checkMstExist
		// finds no MST row.
		runAdapterPart(change, ini, false);
	}
	
	/**
	 * 料號生成或更新
	 */
	private static void runAdapterPart(IChange change, Ini ini, boolean isPartUpdate) throws Exception {
		// All SQL is built first. Then the part is added to the affected items, its site and MST
		// lifecycles are set Active, both sites are added to its Sites table, and its description
		// is written on the change's revision. Only then is the SQL submitted, so any exception
		// before checkAndSubmit leaves it unsent.
		LogIt log = new LogIt("AdapterPart" + (isPartUpdate ? "-UPDATE" : ""));
		log.setLogFile("C:\\Agile\\" + change.getName() + ".txt");
		log.log("▼ERP Adapter : PART 開始");
   
    	BoundSqls sqls = new BoundSqls();
    	String tmp = "";
    	int tmpi = 0;
    	
		//變更單號、變更大類和變更子類
 		log.log("\t|Change:" + change + " , " + change.getAgileClass().getName());
		//-----取得變更單資訊----------------------------------------------
		//料號
		String partNumber = change.getValue(ChangeConstants.ATT_PAGE_THREE_TEXT09).toString().trim();
		log.log("\t|\t|料號=" + partNumber);
		//-------------------------
		//變更單動態欄位
		String dynAttrs = change.getValue(ChangeConstants.ATT_PAGE_THREE_MULTITEXT10).toString();
		log.log("\t|\t|動態欄位--------------------------------------------------------");
 		String[] dynAttr = dynAttrs.split("\\n");
 		tmpi = 1;
 		for (String da : dynAttr) {
 			if (da.length() > 0) {
 				log.log("\t|\t|\t|" + tmpi + "-\t" + da);
 			}
 			tmpi++;
 		}
		//-------------------------
		//變更單參數欄位
 		String paraAttrs = change.getValue(ChangeConstants.ATT_PAGE_THREE_MULTITEXT20).toString();
 		if (paraAttrs.endsWith("\u3105")) paraAttrs += "null";
 		String[] paraAttr = paraAttrs.split("\u3105");
 		log.log("\t|\t|參數欄位--------------------------------------------------------");
 		tmpi = 0;
 		for (String pa : paraAttr) {
 			tmp = GiantplusErpAdapterUtil.getGpParameterId(change.getSession(), tmpi, pa);
 			// Each raw value is mapped through getGpParameterId by its index. An empty mapping
 			// becomes the SQL literal null, except indexes 9 and 21, which fill the quoted
 			// PLANNER_CODE and END_ASSEMBLY_PEGGING_FLAG slots and become an empty string instead.
 			// genInsertItemCreateSql reads indexes 1 to 26, so at least 27 fields are needed.
 			paraAttr[tmpi] = tmp.length() > 0 ? tmp : ((tmpi == 9 || tmpi == 21) ? "" : "null");
			log.log("\t|\t|\t|" + tmpi + "-\t==>mapping(" + tmpi + ")=\t[" + tmp + "]\t" + paraAttr[tmpi] + "\t--" + pa);
			tmpi++;
 		}
		//-------------------------
		//變更單動態欄位 id
 		String idAttrs = change.getValue(ChangeConstants.ATT_PAGE_THREE_MULTITEXT30).toString();
 		// The -1 limit keeps trailing empty fields so positions stay fixed, and each empty field
 		// becomes the literal null. Index 12 is read later, so fewer than 13 fields ends in an
 		// ArrayIndexOutOfBoundsException.
 		String[] idAttr = idAttrs.split("\u3105", -1);
 		log.log("\t|\t|id欄位--------------------------------------------------------");
 		tmpi = 0;
 		for (String id : idAttr) {
 			idAttr[tmpi] = (id.length() > 0) ? id : "null";
			log.log("\t|\t|\t|" + tmpi + "-\t" + idAttr[tmpi] + "\t--" + id);
			tmpi++;
 		}
 		
 		//----------------------------------------------------------------
 		//取得系統時間
 		String todate = "to_date('" + AConstants.SYS_DATE_FORMAT.format(Calendar.getInstance().getTime()) + "','yyyy/mm/dd hh24:mi:ss')";
 		log.log("\t|\t|SYSDATE=" + todate);
 		
		//----------------------------------------------------------------
		//廠區 (46 = Manufacturing Site)
 		String siteName = change.getValue(ChangeConstants.ATT_PAGE_THREE_TEXT03).toString().trim();
		IManufacturingSite site = (IManufacturingSite) change.getSession().getObject(46, siteName);
		String orgId = site.getValue(ManufacturingSiteConstants.ATT_GENERAL_INFO_SITE_ERP_CODE) + "";
		log.log("\t|\t|廠區=" + site.getName() + "," + orgId);
		
		//品名
		String partDesc = idAttr[1];
 		for (String da : dynAttr) {
 			if (da.length() > 0) {
 				String[] tmpA = da.split("\u3105");
 				if (tmpA.length > 2 && tmpA[2].length() > 0) {
 					partDesc = partDesc + "." + tmpA[2];
 				}
 			}
 		}
		log.log("\t|\t|品名=" + partDesc);
		//判斷MST是否存在
		boolean isMstExist = checkMstExist(partNumber, ini);
		log.log("\t|\t|判斷mst是否存在=" + isMstExist);
		//PART:課稅種類
		String bonded = change.getValue(ChangeConstants.ATT_PAGE_THREE_LIST02).toString();
		if (!isMstExist || isPartUpdate) { // MST SQL	
			//-----產生SQL
			//MST Item SQL
			sqls.add(genInsertItemCreateSql(sqls, "101", todate, partDesc, partNumber, idAttr, paraAttr, bonded, isPartUpdate));
			
		}
		//----------------------------------------------------------------
		//各別廠區SQL
		//-----產生SQL
		//MO Item SQL
		tmp = genInsertItemCreateSql(sqls, orgId, todate, partDesc, partNumber, idAttr, paraAttr, bonded, isPartUpdate);
		sqls.add(tmp);
		log.log("\t|\t|產生Sql-Insert Item:\t" + tmp);
		
		if (isPartUpdate) {
			//-----產生SQL
			//Update Must Item 品名 SQL
			tmp = sqls.bind("insert into APPS.MTL_SYSTEM_ITEMS_INTERFACE( ORGANIZATION_ID, DESCRIPTION, SEGMENT1, PROCESS_FLAG, TRANSACTION_TYPE, SET_PROCESS_ID ) values( 101, '?', '?', 1, 'UPDATE', 1 )", partDesc, partNumber);
			sqls.add(tmp);
			log.log("\t|\t|產生Sql-Update Must Item 品名:\t" + tmp);
		}
		if (!isMstExist || isPartUpdate) { // MST SQL	
			//-----產生SQL
			//MST Catalog SQL
			for (String da : dynAttr) {
				if (da.length() > 0) {
	 				String[] tmpA = da.split("\u3105");
	 				// Lines with fewer than two fields are skipped; a missing value binds as an
	 				// empty string.
	 				if (tmpA.length > 1) {
						// elemSeq, elemName, elemVal
						tmp = genInsertCatalogSql(sqls, partNumber, tmpA[0], tmpA[1], tmpA.length > 2 ? tmpA[2] : "", todate);
						sqls.add(tmp);
						log.log("\t|\t|產生Sql-Insert Catalog:\t" + tmp);
	 				}
				}
			}
		}
		
		//----------------------------------------------------------------
		//id register
		
		//-----產生SQL 
		//inventory SQL
		tmp = genInsertCategoryInventorySql(sqls, orgId, idAttr, todate, partNumber, isPartUpdate);
		sqls.add(tmp);
		log.log("\t|\t|產生Sql-Insert Categories Inventory:\t" + tmp);

		//-----產生SQL 
		//GP Cost Item Category SQL
		tmp = genInsertCategoryGpCostItemCategorySql(sqls, orgId, idAttr, todate, partNumber, isPartUpdate);
		sqls.add(tmp);
		log.log("\t|\t|產生Sql-Insert Categories GpCostItemCategory:\t" + tmp);

		//-----產生SQL 
		//ProductType SQL
		if (!"null".equals(idAttr[2])) {
			tmp = genInsertCategoryProductTypeSql(sqls, orgId, idAttr, todate, partNumber, isPartUpdate);
			sqls.add(tmp);
			log.log("\t|\t|產生Sql-Insert Categories ProductType:\t" + tmp);
		}

		//-----產生SQL 
		//ProductSize SQL
		if (!"null".equals(idAttr[4])) {
			tmp = genInsertCategoryProductSizeSql(sqls, orgId, idAttr, todate, partNumber, isPartUpdate);
			sqls.add(tmp);
			log.log("\t|\t|產生Sql-Insert Categories ProductSize:\t" + tmp);
		}

		//----------------------------------------------------------------
		//加入Part到Change Affected Item (2 = Item)
		IItem part = (IItem) change.getSession().getObject(2, partNumber);
		// The part must already exist in Agile; this flow updates it but never creates it.
		if (part == null) {
			throw new Exception("料號不存在？" + partNumber);
		}
		try {
			change.getTable(ChangeConstants.TABLE_AFFECTEDITEMS).createRow(part);
			log.log("\t|\t|Part(" + partNumber + ")加到Change AffectedItem (" + change.getName() + ")");
		} catch (APIException e) {
			// Error code 406 is logged as the part already being on the affected items table; any
			// other API error propagates.
			if ("406".equals(e.getErrorCode().toString())) {
				log.log("\t|\t|Part(" + partNumber + ")已經在Change AffectedItem (" + change.getName() + ")");
			} else {
				throw e;
			}
		}
		//----------------------------------------------------------------
		//更新該廠區lifecycle為Active
		ICell partSiteLifecycle = part.getCell("Page Two." + siteName);
		if (partSiteLifecycle != null) {
			partSiteLifecycle.setValue("Active");
			log.log("\t|\t|更新廠區" + siteName + "生命周期為Active");
			//更新MST lifecycle為Active
			part.getCell("Page Two.MST").setValue("Active");
			//更新該廠區及MST的Site Table
			ITable siteTable = part.getTable(ItemConstants.TABLE_SITES);
			//更新該廠區 Site Table
			try {
				siteTable.createRow(site);
			} catch (APIException e) {
				// Error code 525 from createRow is swallowed so the run continues; any other error
				// propagates.
				if ("525".equals(e.getErrorCode().toString())) {
					// ignore;
				} else {
					throw e;
				}
			}
			//更新MST lifecycle為Active SITE Table
			try {
				// The MST site is fetched under the same class id as the change's site, by the
				// name MST.
				siteTable.createRow(change.getSession().getObject(site.getAgileClass().getId(), "MST"));
			} catch (APIException e) {
				if ("525".equals(e.getErrorCode().toString())) {
					// ignore;
				} else {
					throw e;
				}
			}
			log.log("\t|\t|將廠區加到Site頁籤");
			
			//更新料號品名
			part.setRevision(change);
			part.setValue(ItemConstants.ATT_TITLE_BLOCK_DESCRIPTION, partDesc);
			log.log("\t|\t|更新品名：" + partDesc);
			
			//----判斷sql是否執行成功，不成功就不作變更----------------------------
			GiantplusErpAdapterUtil.checkAndSubmit(change, sqls, ini, log);

		} else {
			throw new Exception("ERR:" + siteName);
		}
		
		//----------------------------------------------------------------
		//---再次取得變更單資訊，新增變更單標題---------------------------------------------
		change.refresh();
		String desc = change.getValue(ChangeConstants.ATT_COVER_PAGE_DESCRIPTION).toString();
		if (desc.trim().length() == 0) {
			desc = siteName + " 料號申編單-" + change.getValue(ChangeConstants.ATT_PAGE_THREE_LIST01).toString() + ": " + partNumber;
			try {
				change.setValue(ChangeConstants.ATT_COVER_PAGE_DESCRIPTION, desc);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		log.log("▲ERP Adapter : PART 完成");
		
	}
	
	//Catalog SQL
	private static String genInsertCatalogSql(BoundSqls sqls, String itmNumber, String elemSeq, String elemName, String elemVal, String todate) {
		// The date expressions go in through String.format before binding, so a % in element
		// values never reaches the formatter. The bind order is name, value, sequence, item
		// number, and an empty sequence becomes 10.
		return sqls.bind(String.format("insert into APPS.MTL_DESC_ELEM_VAL_INTERFACE(" +
    			"ELEMENT_NAME," +
    			"LAST_UPDATE_DATE," +
    			"LAST_UPDATED_BY," +
    			"CREATION_DATE," +
    			"CREATED_BY," +
    			"LAST_UPDATE_LOGIN," +
    			"ELEMENT_VALUE," +
    			"DEFAULT_ELEMENT_FLAG," +
    			"ELEMENT_SEQUENCE," +
    			"PROCESS_FLAG," +
    			"ITEM_NUMBER," +
    			"SET_PROCESS_ID" +
    			")values('?',%s,1150,%s,1150,-1,'?','Y',?,1,'?',1)", todate, todate), elemName, elemVal, elemSeq.length() == 0 ? "10" : elemSeq, itmNumber);
	}
	
	//Categories Inventory SQL
	private static String genInsertCategoryInventorySql(BoundSqls sqls, String orgId, String[] idArray, String todate, String itmNumber, boolean isPartUpdate) {
		// Uses id fields 9 and 10 as set and category, with the fixed old category id 1123 and
		// transaction type UPDATE even when creating.
		return genInsertCategorySql(sqls, orgId, idArray[9], idArray[10], todate, itmNumber, "Inventory", "UPDATE", "1123", isPartUpdate);
	}
	
	//Categories GP Cost Item Category SQL
	private static String genInsertCategoryGpCostItemCategorySql(BoundSqls sqls, String orgId, String[] idArray, String todate, String itmNumber, boolean isPartUpdate) {
		// Uses id fields 7 and 8 as set and category, with the fixed old category id 2123 and
		// transaction type UPDATE even when creating.
		return genInsertCategorySql(sqls, orgId, idArray[7], idArray[8], todate, itmNumber, "GP Cost Item Category", "UPDATE", "2123", isPartUpdate);
	}
	
	//Categories ProductType SQL
	private static String genInsertCategoryProductTypeSql(BoundSqls sqls, String orgId, String[] idArray, String todate, String itmNumber, boolean isPartUpdate) {
		// Uses id fields 2 and 3 with transaction type CREATE and old category null, unless
		// isPartUpdate replaces both.
		return genInsertCategorySql(sqls, orgId, idArray[2], idArray[3], todate, itmNumber, "Product_type", "CREATE", "null", isPartUpdate);
	}
	
	//Categories ProductSize SQL
	private static String genInsertCategoryProductSizeSql(BoundSqls sqls, String orgId, String[] idArray, String todate, String itmNumber, boolean isPartUpdate) {
		// Uses id fields 4 and 5 with transaction type CREATE and old category null, unless
		// isPartUpdate replaces both.
		return genInsertCategorySql(sqls, orgId, idArray[4], idArray[5], todate, itmNumber, "Product_size", "CREATE", "null", isPartUpdate);
	}
	
	//Categories SQL
	private static String genInsertCategorySql(BoundSqls sqls, String orgId, String categorySetId, String categoryId, String todate, String itmNumber, String categorySetName, String transType, String oldCategoryId, boolean isPartUpdate) {
		// On update, OLD_CATEGORY_ID becomes a subquery for the item's current category in that
		// set and organization, which adds three markers. The bind call then passes item number,
		// organization and set id for them after the six shared values, and the transaction type
		// is forced to UPDATE. On creation the caller's old id text is pasted in as is.
		oldCategoryId = isPartUpdate ? (
				"(select mic.CATEGORY_ID from apps.MTL_SYSTEM_ITEMS_B msib,apps.mtl_item_categories mic where msib.INVENTORY_ITEM_ID = mic.INVENTORY_ITEM_ID and msib.organization_id = mic.organization_id and msib.SEGMENT1 = '?'"
				+ " and msib.organization_id = ? and mic.CATEGORY_SET_ID = ?)") : oldCategoryId;
		transType = isPartUpdate ? "UPDATE" : transType;
		String tmp = String.format("insert into APPS.MTL_ITEM_CATEGORIES_INTERFACE(" +
    			"CATEGORY_SET_ID," +
    			"CATEGORY_ID," +
    			"LAST_UPDATE_DATE," +
    			"CREATION_DATE," +
    			"CREATED_BY," +
    			"LAST_UPDATE_LOGIN," +
    			"PROGRAM_UPDATE_DATE," +
    			"ORGANIZATION_ID," +
    			"PROCESS_FLAG," +
    			"CATEGORY_SET_NAME," +
    			"ITEM_NUMBER," +
    			"TRANSACTION_TYPE," +
    			"SET_PROCESS_ID," +
    			"OLD_CATEGORY_ID" +
    			")values(?,?,%s,%s,1150,-1,%s,?,1,'?','?','?',1,%s)", todate, todate, todate, oldCategoryId);
		return isPartUpdate ? sqls.bind(tmp, categorySetId, categoryId, orgId, categorySetName, itmNumber, transType, itmNumber, orgId, categorySetId)
				: sqls.bind(tmp, categorySetId, categoryId, orgId, categorySetName, itmNumber, transType);
	}
	
	//Item SQL
	private static String genInsertItemCreateSql(
			BoundSqls sqls,
			String orgId, 
			String todate, 
			String itmDesc, 
			String itmNumber, 
			String[] idArray, 
			String[] paraArray, 
			String bonded,
			boolean isPartUpdate) {
		// Thirty-seven markers are filled in order: organization, description, item number,
		// engineering flag, id 0 as catalog group, id 6 as template, transaction type, id 12 as
		// primary UOM, parameter fields 1 to 26, id 11 twice for the two accounts, and the LIST02
		// value. For organization 101 the flag is Y and both accounts are null; other sites get an
		// empty flag.
		return sqls.bind(String.format("insert into APPS.MTL_SYSTEM_ITEMS_INTERFACE( " +
    			"ORGANIZATION_ID," +	
    			"LAST_UPDATE_DATE," +	
    			"LAST_UPDATED_BY," +
    			"CREATION_DATE," +		
    			"CREATED_BY," +			
    			"LAST_UPDATE_LOGIN," +
    			"DESCRIPTION," +		//itmDesc	
    			"SEGMENT1," +			//itmNumber
    			"ENG_ITEM_FLAG," +		//101 為 Y
    			"ITEM_CATALOG_GROUP_ID," +		
    			"REQUEST_ID," +
    			"PROGRAM_APPLICATION_ID," +
    			"PROGRAM_ID," +
    			"PROGRAM_UPDATE_DATE," +	
    			"PROCESS_FLAG," +
    			"TEMPLATE_ID," +
    			"TRANSACTION_TYPE," +
    			"SET_PROCESS_ID," +
    			"PRIMARY_UOM_CODE," +
    			"PLANNING_MAKE_BUY_CODE," +
    			"INVENTORY_PLANNING_CODE," +
    			"SOURCE_TYPE," +
    			"MIN_MINMAX_QUANTITY," +
    			"MAX_MINMAX_QUANTITY," +
    			"MINIMUM_ORDER_QUANTITY," +
    			"MAXIMUM_ORDER_QUANTITY," +
    			"MRP_SAFETY_STOCK_CODE," +
    			"PLANNER_CODE," +
    			"FIXED_ORDER_QUANTITY," +
    			"FIXED_DAYS_SUPPLY," +
    			"FIXED_LOT_MULTIPLIER," +
    			"WIP_SUPPLY_TYPE," +
    			"PREPROCESSING_LEAD_TIME," +
    			"FULL_LEAD_TIME," +
    			"POSTPROCESSING_LEAD_TIME," +
    			"FIXED_LEAD_TIME," +
    			"VARIABLE_LEAD_TIME," +
    			"MRP_PLANNING_CODE," +
    			"ATO_FORECAST_CONTROL," + 
    			"END_ASSEMBLY_PEGGING_FLAG," +
    			"ROUNDING_CONTROL_TYPE," +
    			"ACCEPTABLE_EARLY_DAYS," +
    			"AUTO_REDUCE_MPS," +
    			"PLANNING_TIME_FENCE_CODE," +
    			"PLANNING_TIME_FENCE_DAYS," +
    			"ENCUMBRANCE_ACCOUNT," +
    			"EXPENSE_ACCOUNT," +
    			"ATTRIBUTE13" +
    			") values( " +
		    	"?," +				//ORGANIZATION_ID
		    	"%s," +				//LAST_UPDATE_DATE
		    	"1150," +			//LAST_UPDATED_BY
		    	"%s," +				//CREATION_DATE
		    	"1150," +			//CREATED_BY
		    	    "-1," +				//LAST_UPDATE_LOGIN
		    	"'?'," +			//DESCRIPTION
		    	"'?'," +			//SEGMENT1
		    	      "'?'," +			//ENG_ITEM_FLAG
		    	    "?," +				//ITEM_CATALOG_GROUP_ID
		    	    "-1," +				//REQUEST_ID
		    	    "-1," +				//PROGRAM_APPLICATION_ID
		    	    "-1," +				//PROGRAM_ID
		    	"%s," +				//PROGRAM_UPDATE_DATE
		    	    "1," +				//PROCESS_FLAG
		    
		    	"?," +				//TEMPLATE_ID
		    	"'?'," +			//TRANSACTION_TYPE
		    	    "1," +				//SET_PROCESS_ID
		    	"'?'," +			//PRIMARY_UOM_CODE
		    	"?," +				//PLANNING_MAKE_BUY_CODE
		    	"?," + 	       //INVENTORY_PLANNING_CODE
		    	"?," +				//SOURCE_TYPE
		    	"?," +				//MIN_MINMAX_QUANTITY
		    	"?," +				//MAX_MINMAX_QUANTITY
		    	"?," +				//MINIMUM_ORDER_QUANTITY
		    	"?," +				//MAXIMUM_ORDER_QUANTITY
		    	"?," +				//MRP_SAFETY_STOCK_CODE
		    	"'?'," +			//PLANNER_CODE
		    	"?," +				//FIXED_ORDER_QUANTITY
		    	"?," +				//FIXED_DAYS_SUPPLY
		    	"?," +				//FIXED_LOT_MULTIPLIER
		    	"?," +					//WIP_SUPPLY_TYPE
		    	"?," +				//PREPROCESSING_LEAD_TIME
		    	"?," +				//FULL_LEAD_TIME
		    	"?," +				//POSTPROCESSING_LEAD_TIME
		    	"?," +				//FIXED_LEAD_TIME
		    	"?," +				//VARIABLE_LEAD_TIME
		    	"?," +				//MRP_PLANNING_CODE
		    	"?," +				//ATO_FORECAST_CONTROL
		    	 "'?'," +				//END_ASSEMBLY_PEGGING_FLAG
		    	 "?," +				//ROUNDING_CONTROL_TYPE
		    	 "?," +				//ACCEPTABLE_EARLY_DAYS
		    	 "?," +				//AUTO_REDUCE_MPS
		    	 "'?'," +				//PLANNING_TIME_FENCE_CODE
		    	 "?," +					//PLANNING_TIME_FENCE_DAYS
		    	 "?," +				//ENCUMBRANCE_ACCOUNT
		    	 "?," +				//EXPENSE_ACCOUNT
		    	 "'?'" +			//ATTRIBUTE13
				")", todate, todate, todate),
				orgId,
				itmDesc,
				itmNumber,
				"101".equals(orgId) ? "Y" : "",
				idArray[0],
				idArray[6],
				(!isPartUpdate ? "CREATE" : "UPDATE"),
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
				"101".equals(orgId) ? "null" : idArray[11],
				"101".equals(orgId) ? "null" : idArray[11],
				bonded
				);
	}
	
	/**
	 * Returns true when organization 101 already has the item in MTL_SYSTEM_ITEMS or, failing
	 * that, when an interface row for it with PROCESS_FLAG 1 exists, so a queued MST row also
	 * counts. Connection settings come from the ErpInterface section of the ini.
	 */
	public static boolean checkMstExist(String itmNumber, Ini ini) throws Exception {
		// 探測MST 是否存在
		boolean ret = false;
		Connection conE = null;
		try {
			conE = AUtil.getOracleDbConn(ini.getValue("ErpInterface", "driver"), 
				ini.getValue("ErpInterface", "url"),
				ini.getValue("ErpInterface", "user"),
				ini.getValue("ErpInterface", "pass")); 
			PreparedStatement stmt = conE.prepareStatement("SELECT COUNT(*) FROM APPS.MTL_SYSTEM_ITEMS WHERE ORGANIZATION_ID = 101  AND SEGMENT1=?");
			stmt.setString(1, itmNumber);
			ResultSet rs = stmt.executeQuery();
			// COUNT(*) always returns one row, so the result of next() is not checked.
			rs.next();
			ret = rs.getInt(1) > 0;
			if (ret == false) {
				PreparedStatement stmtInterface = conE.prepareStatement("select count(*) from APPS.MTL_SYSTEM_ITEMS_INTERFACE where ORGANIZATION_ID=101 and segment1=? and PROCESS_FLAG=1");
				stmtInterface.setString(1, itmNumber);
				rs = stmtInterface.executeQuery();
				rs.next();
				ret = rs.getInt(1) > 0;
			}			
			
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		} finally {
			try {
				// If opening the connection failed, conE is null, and the resulting close error is
				// swallowed with the rest.
				conE.close();
			} catch (Exception e) {
				//ignore
				;
			}
		}
		return ret;
	}
	/**
	 * 更新料號品名、變更單動態欄位及ERP品名
	 * @param ini
	 * @param partNumber
	 * @param dynamicColumnString 
	 * @param idColumnString 
	 * @param changeNumber 
	 * @return 一律為 true
	 * @throws Exception 
	 */
	public static boolean updatePartDesc2(Ini ini, String partNumber, String dynamicColumnString, String idColumnString, String changeNumber) throws Exception {
		boolean ret = true;
		//更新Part說明
		String[] dynAttr = dynamicColumnString.split("\\n");
		for (int i = 0; i < dynAttr.length; i++) {
			// Each & is rewritten as '||'&'||'; the reverse replacement used when writing restores
			// a single &, so the stored values keep the original character.
			dynAttr[i] = dynAttr[i].replaceAll("\\&", "'||'&'||'");			
		}
		String[] idAttr = idColumnString.split("\u3105");
		// The id string needs at least two fields, or this index throws.
		String partDesc = idAttr[1];
 		for (String da : dynAttr) {
 			if (da.length() != 0) {
 				String[] tmpA = da.split("\u3105");
 				if (tmpA.length > 2 && tmpA[2].length() > 0) {
 					partDesc = partDesc + "." + tmpA[2];
 				}
 			}
 		}
		
 		IAgileSession session = null;
 		try {
 			session = AUtil.getAgileSession(ini, "AgileAP");
 			// 2 = Item, 3 = Change
 			IItem prt = (IItem) session.getObject(2, partNumber);
 			prt.setValue(ItemConstants.ATT_TITLE_BLOCK_DESCRIPTION, partDesc.replaceAll("\\'\\|\\|\\'\\&\\'\\|\\|\\'", "&"));
 			// Every _C in the number is removed to find the change; e.g. ECO123_C becomes ECO123.
 			IChange chg = (IChange) session.getObject(3, changeNumber.replaceAll("_C", ""));
 			// The change receives the original dynamic string, not the escaped copy.
 			chg.setValue(ChangeConstants.ATT_PAGE_THREE_MULTITEXT10, dynamicColumnString);
 		} catch (Exception e){
 			throw e;
 		} finally {
 			try {
 				// If the session could not be opened, session is null and the close error is
 				// swallowed.
 				session.close();
 			} catch (Exception e) {
 			}
 		}
 		
 		//更新ERP Desc
 		Connection connErp = null;
 		try {
 			connErp = AUtil.getAgileDbConnection(ini, "ErpInterface");
 			// There is no organization filter, so every organization row for that segment1 gets
 			// the new description.
 			PreparedStatement stmtErp = connErp.prepareStatement("UPDATE INV.MTL_SYSTEM_ITEMS_B SET ENG_ITEM_FLAG='N', " +
 					"description=? where segment1=?");
 			stmtErp.setString(1, partDesc.replaceAll("\\'\\|\\|\\'\\&\\'\\|\\|\\'", "&"));
 			stmtErp.setString(2, partNumber);
 			stmtErp.execute();
 		} catch (Exception e) {
 			throw e;
 		} finally {
 			try {
 				connErp.close();
 			} catch (Exception e) {
 				//
 			}
 		}
 		return ret;
	}

}
