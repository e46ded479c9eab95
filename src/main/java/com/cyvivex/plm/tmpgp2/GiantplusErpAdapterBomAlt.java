/*
 * Builds the ERP SQL for releasing an alternate BOM of an assembly, then records that alternate
 * BOM on the assembly's Sites row. runAdapterBomAlt first gets the statement list from
 * genAdapterBomAltsqls and prints it. It then appends an altBomName=component=supplyType entry to
 * the AltBomPara cell of the site row that matches the change's site. Last, it submits the
 * statements unless debug mode is on. Both steps read the same Page Three fields of the change.
 */
package com.cyvivex.plm.tmpgp2;

import com.agile.api.ChangeConstants;
import com.agile.api.IAgileSession;
import com.agile.api.IChange;
import com.agile.api.IItem;
import com.agile.api.IManufacturingSite;
import com.agile.api.IRow;
import com.agile.api.ITable;
import com.agile.api.ITwoWayIterator;
import com.agile.api.ItemConstants;
import com.agile.api.ManufacturingSiteConstants;
import com.cyvivex.plm.util.AUtil;
import com.cyvivex.plm.utilobj.Ini;
import com.cyvivex.plm.utilobj.LogIt;

import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.List;

/**
 * 替代BOM拋轉：產生替代BOM的SQL，並將替代BOM資訊回寫到成品Item的Sites上
 */
public class GiantplusErpAdapterBomAlt  {
	
	
	
	/**
	 * Runs with debug mode off, so the statements are submitted.
	 */
	public static void runAdapterBomAlt(IChange change,Ini ini) throws Exception
	{
		runAdapterBomAlt(change, ini,false);
	}

	public static void runAdapterBomAlt(IChange change,Ini ini,boolean debugMode) throws Exception{
		LogIt log=new LogIt("AdapterBOMAlt");
		// Each change gets its own log file, named after the change.
		log.setLogFile("C:\\Agile\\"+change.getName()+".txt");
		log.log(0,"▼ERP Adapter : 替代BOM 拋轉程式開始");

		List<String> sqls=new ArrayList<String>();
		// SQL generation runs before the write-back, so an exception here ends the method before
		// the item is updated or anything is submitted.
		sqls=genAdapterBomAltsqls(change,log);
		for(String s:sqls){
			System.out.println(s+";");
		}


		// Any failure in the write-back is logged and swallowed, so submission below still goes
		// ahead; this includes an empty supply type failing at substring.
		try{
			String altBomName=change.getValue(GiantplusErpAdapterConstants.ChangAltBomReleaseP3AltBomCode).toString();
			String assemblyNumber=change.getValue(GiantplusErpAdapterConstants.ChangAltBomReleaseP3Assembly).toString();
			String componentNumber=change.getValue(GiantplusErpAdapterConstants.ChangAltBomReleaseP3Component).toString();
			String supplyType=change.getValue(GiantplusErpAdapterConstants.ChangAltBomReleaseP3SupplyType).toString();
			// Only the first character of the supply type is stored, the same code that goes into
			// the target component's SQL.
			supplyType=supplyType.substring(0,1);
			log.log(1,"註解替代BOM資訊在Item上："+"altBomName=="+altBomName+"，component1=="+componentNumber+",supplyTYpe=="+supplyType);

			IItem assembly=AUtil.getItemByItemName(change.getSession(),assemblyNumber);
			IManufacturingSite chgSite=AdapterUtil.getGpChgSiteObject(change);

			ITable siteTab=assembly.getTable(ItemConstants.TABLE_SITES);
			ITwoWayIterator itrSite=siteTab.getTableIterator();
			String paraString="";
			while(itrSite.hasNext()){
				IRow rowSite=(IRow) itrSite.next();
				// Only the row whose site name equals the change's site is updated, and the loop
				// stops after it.
				if(!rowSite.getValue(ItemConstants.ATT_SITES_SITE_NAME).toString().equals(chgSite.getName()))
					continue;
				paraString=rowSite.getValue(GiantplusErpAdapterConstants.ItemSiteAltBomPara).toString();
				// Wrapping both sides in commas matches whole entries only. With paraString
				// "GPALT=A1=1,X=B2=2", the entry "X=B2=2" is found as ",X=B2=2," and is not added
				// again, while "X=B2=1" would be appended.
				if(!(","+paraString+",").contains(","+altBomName+"="+componentNumber+"="+supplyType+",")){
					// The separator is added only when the cell already holds text, so an empty
					// cell gets one entry with no leading comma.
					paraString=paraString+(paraString.length()>0?",":"")+altBomName+"="+componentNumber+"="+supplyType;
				}

				rowSite.setValue(GiantplusErpAdapterConstants.ItemSiteAltBomPara, paraString);
				log.log(2,"已更新物料"+GiantplusErpAdapterConstants.ItemSiteAltBomPara+" : "+paraString);
				break;
			}
		}catch(Exception e){
			log.log("寫回替代BOM信息失敗"+e.getMessage());
			e.printStackTrace();
		}


		// In debug mode the SQL is only printed, although the Sites cell and the change's notes
		// have already been written.
		if(!debugMode)
			GiantplusErpAdapterUtil.checkAndSubmit(change, sqls, ini, log);
		log.log("▲ERP Adapter : 替代BOM 拋轉程式完成");
	}





	/**
	 * Returns null when the change is null. Throws when the assembly or component is not found,
	 * the supply type is empty, or the assembly is not on the change's site.
	 */
	private static List<String> genAdapterBomAltsqls(IChange change,LogIt log) throws Exception{

		if(change==null)
			return null;
		IAgileSession session=change.getSession();

		// Assembly and component come from the Page Three fields, and a null lookup result is
		// rejected just below.
		IItem assembly=(IItem)session.getObject(2, change.getValue(GiantplusErpAdapterConstants.ChangAltBomReleaseP3Assembly)+"");
		IItem targetComponent=(IItem) session.getObject(2, change.getValue(GiantplusErpAdapterConstants.ChangAltBomReleaseP3Component)+"");

		String supplyTypeCode=change.getValue(GiantplusErpAdapterConstants.ChangAltBomReleaseP3SupplyType)+"";

		// Default BOM name, kept only if reading the user-defined code field throws.
		String altBomName="GPALT";

		log.log(1,"取得資訊:"+"Assembly=="+assembly+",Component=="+targetComponent+",supplyTypeCode=="+supplyTypeCode);
		if((assembly==null)||(targetComponent==null)||(supplyTypeCode.length()==0))
			throw new Exception("找不到料號或未填發料方式："+"Assembly=="+change.getValue(GiantplusErpAdapterConstants.ChangAltBomReleaseP3Assembly)+",Component=="+change.getValue(GiantplusErpAdapterConstants.ChangAltBomReleaseP3Component)+",supplyTypeCode=="+supplyTypeCode);

		//ERP 上bom名稱：使用者自訂
		try{
			altBomName=change.getValue(GiantplusErpAdapterConstants.ChangAltBomReleaseP3AltBomCode)+"";
		}catch(Exception e){
			log.log(1,"找不到表單欄位"+GiantplusErpAdapterConstants.ChangAltBomReleaseP3AltBomCode+"，自動使用預設值GPALT");
		}

		List<String> sqls=new ArrayList<String>();
		String tmp="";



		String todate=GiantplusErpAdapterUtil.getSysdateForSql();
		IManufacturingSite site=AdapterUtil.getGpChgSiteObject(change);
		List<IManufacturingSite> assemblySiteList=AUtil.getSiteListByItem(assembly);
		// The assembly must list the change's site among its sites, otherwise no SQL is generated.
		if(!assemblySiteList.contains(site))
			throw new Exception(assembly+"料號在廠區"+site+"不是有效料號");
		// Sets the site context so the BOM rows read below are taken for that site.
		assembly.setManufacturingSite(site);
		// The site's ERP code must be numeric, or parseInt throws.
		int siteId=Integer.parseInt(site.getValue(ManufacturingSiteConstants.ATT_GENERAL_INFO_SITE_ERP_CODE)+"");
		log.log(1,"設定廠區:"+site+", "+siteId);

		// The current time in milliseconds tags every statement of this run and is written into
		// the change's notes for tracing.
		long batchId=(new GregorianCalendar()).getTimeInMillis();
		change.setValue(ChangeConstants.ATT_PAGE_TWO_NOTES,"batchId=="+batchId);
		log.log(1,"BATCH_ID=="+batchId);

		//1.Assembly
		tmp=GiantplusErpAdapterBom.genBomBomSql(batchId,siteId,assembly.getName(),todate,altBomName,true);
		log.log(2,"SQL-Assembly |"+assembly+"\t"+tmp);
		// The assembly header statement is always first in the list, ahead of the component rows.
		sqls.add(tmp);


		//2.BOM Component
		//3.Reference Designators

		boolean IsMainPart=true;					// 這行是主料 Y/N
		boolean IsAlternativeMaterial=true;	//這行是代料 Y/N
		boolean IsCompMatch=false;					//這行是目標Component Y/N

		//新增，組件性質，組件料號
		ITable bomTable = assembly.getTable(ItemConstants.TABLE_BOM);
		ITwoWayIterator itr = bomTable.getTableIterator();
		IRow row;
		IItem compItm = null;
		String compFindnum = "";
		String compQty= "";
		String compYield= "";
		String compRefPartNumber= "";
		String compRefDes= "";
		// Each BOM row adds exactly one entry: a component statement for a main part (主), a
		// substitute statement for a substitute (代), or an empty string for any other kind. Main
		// parts also add one statement per reference designator.
		while(itr.hasNext()){
			row = (IRow)itr.next();

			// The row kind is decided by the leading character of the part-type attribute.
			IsMainPart=(row.getValue(RedlinedBomConstants.BaseIdCompPartOrSubCompPart)+"").startsWith("主");
			IsAlternativeMaterial=(row.getValue(RedlinedBomConstants.BaseIdCompPartOrSubCompPart)+"").startsWith("代");

			compItm = (IItem)row.getReferent();
			// Matching is by item name, so only the target component's main row carries the supply
			// type, and other main rows pass the literal text null.
			IsCompMatch=compItm.getName().equals(targetComponent.getName());

			compFindnum=row.getValue(ItemConstants.ATT_BOM_FIND_NUM)+"";
			compQty=row.getValue(ItemConstants.ATT_BOM_QTY)+"";
			compYield=row.getValue(RedlinedBomConstants.BaseIdYield)+"";
			// For a substitute row, this referenced part number links it to the main part it
			// replaces.
			compRefPartNumber=row.getValue(RedlinedBomConstants.BaseIdRefMainPartNumber)+"";
			compRefDes=row.getValue(ItemConstants.ATT_BOM_REF_DES)+"";
			//只有目標Component才帶入supply_type

			tmp=
					IsMainPart?
							GiantplusErpAdapterBom.genBomCompSql(batchId,siteId,assembly.getName(),compItm.getName(),compFindnum,compQty,compYield,todate,
									IsCompMatch?supplyTypeCode.substring(0,1):"null",
									altBomName,true)
							:IsAlternativeMaterial?
									GiantplusErpAdapterBom.genBomSubCompSql(batchId,siteId,assembly.getName(),compRefPartNumber,compItm.getName(),todate,compQty,altBomName):"";
			log.log(2,"SQL-Component-"+(IsMainPart?"主":IsAlternativeMaterial?"代":"■")+"|"+compItm+"\t"+tmp);
			sqls.add(tmp);

			// 3.Ref_Des：只有主料需要上傳插件資料
			if(IsMainPart)
				for(String rg:compRefDes.split(","))
				{
					// Empty pieces are skipped: "R1,,R2" gives two statements, and an empty field
					// gives none.
					if(rg.length()==0) continue;
					tmp=GiantplusErpAdapterBom.genBomRefDesgsSql(batchId,siteId,assembly.getName(),compItm.getName(),rg,todate,altBomName);
					log.log(3,"SQL-Component-主插|"+compItm+"\t"+tmp);
					sqls.add(tmp);
				}

		}

		return sqls;
	}

}
