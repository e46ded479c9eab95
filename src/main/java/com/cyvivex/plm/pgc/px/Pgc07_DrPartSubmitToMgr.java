/*
 * Rebuilds the composition table of the triggering DR-PART declaration from the relationships of
 * the D-RFI or D-RFIH item named in its List02. The table is cleared first, then each related
 * substance becomes a composition row under the declaration's first item row, carrying one value
 * from the relationship row. Errors are logged and then rethrown from the finally block, so the
 * end line is always logged first.
 */
package com.cyvivex.plm.pgc.px;

import com.agile.api.DeclarationConstants;
import com.agile.api.IAgileObject;
import com.agile.api.IAgileSession;
import com.agile.api.IDataObject;
import com.agile.api.IDeclaration;
import com.agile.api.IItem;
import com.agile.api.INode;
import com.agile.api.IRow;
import com.agile.api.ISubstance;
import com.agile.api.ITable;
import com.agile.api.ITwoWayIterator;
import com.agile.api.ItemConstants;
import com.agile.px.ActionResult;
import com.agile.px.ICustomAction;
import com.cyvivex.plm.util.AUtil;
import com.cyvivex.plm.utilobj.LogIt;

import java.util.HashMap;

/*******************************************************************************
@程式說明	：PGC-07：依供應商送出之資訊，自動更新相關物件
 *******************************************************************************/
public class Pgc07_DrPartSubmitToMgr implements ICustomAction
{
	private static final String CodeName = "PGC-07：依供應商送出之資訊，自動更新相關物件";

	@SuppressWarnings("rawtypes")
	@Override
	public ActionResult doAction(IAgileSession session, INode node, IDataObject ido)
	{		
		try
		{
			action(ido);
		}
		catch (Exception e)
		{
			// On failure, the message is the exception info produced by AUtil for "com.cyvivex".
			return new ActionResult(0, AUtil.getExceptionInfo(e, "com.cyvivex"));
		}
		// On success the message is CodeName followed by "#END".
		return new ActionResult(0, CodeName+"#END");
	}

	/** 主程式----------------------------------------------------------------------*/
	public static void action(IDataObject ido) throws Exception
	{
		IAgileSession session = ido.getSession();
		final LogIt log	= new LogIt("WfActionByDrPartSubmitToMgr", "", false);
		log.logHeading(CodeName);
		Exception ex =null;
		try
		{			
			IDeclaration drPart = (IDeclaration) ido;
			log.log("GET DR-PART=="+drPart);
			IItem drfi_h = (IItem) drPart.getCell(ItemConstants.ATT_PAGE_THREE_LIST02).getReferent();
			// With no item referenced, the method returns before touching the composition; the
			// finally block still logs the end line.
			if(drfi_h==null) return;
			// Any class other than PGC_D_RFI is handled as the H variant, which decides which
			// relationship columns are read below.
			boolean isDRFI = drfi_h.getAgileClass().getAPIName().equals("PGC_D_RFI");
			log.log("GET D-RFI"+ (isDRFI?"":"H")  +"=="+drfi_h);
			
			ITable drItmTab = drPart.getTable(DeclarationConstants.TABLE_ITEMS);	//一筆
			IRow rowItm = null;
			try
			{
				// Only the first item row is used. If the items table is empty, next() throws, the
				// error is ignored and rowItm stays null.
				rowItm = (IRow) drItmTab.getTableIterator().next();
			}
			catch (Exception e)
			{}
			
			ITable relation = drfi_h.getTable(ItemConstants.TABLE_RELATIONSHIPS);
			ITable composition = drPart.getTable(DeclarationConstants.TABLE_ITEMCOMPOSITION);			
			// The table is cleared even when rowItm is null, so with no item row the declaration
			// ends with an empty composition.
			composition.clear();
			log.log("GET D-RFI(H)/TABLE_RELATIONSHIPS");			
			ITwoWayIterator itrR = relation.getTableIterator();
			ISubstance subs=null;
			while(itrR.hasNext())
			{
				IRow row = (IRow) itrR.next();
				subs = (ISubstance) session.getObject(68, row.getValue(ItemConstants.ATT_RELATIONSHIPS_NAME));
				String para1, para2;
				// For a D-RFI, para2 comes from List01; otherwise it comes from Text03. para1 is
				// only logged, and a null in either column makes toString throw, which aborts the
				// loop.
				if(isDRFI){
					para1 = row.getValue(ItemConstants.ATT_RELATIONSHIPS_TEXT01).toString();
					para2 = row.getValue(ItemConstants.ATT_RELATIONSHIPS_LIST01).toString();
				}
				else {					
					para1 = row.getValue(ItemConstants.ATT_RELATIONSHIPS_NAME).toString();
					para2 = row.getValue(ItemConstants.ATT_RELATIONSHIPS_TEXT03).toString();
				}
				log.log(1, "+"+subs+"\n\t|para1("+(isDRFI ? "PPM" : "均質名稱")+")=="+para1+"\n\t|para2("+(isDRFI ? "N.D." : "原材料重量比重")+")=="+para2);	
				if(rowItm != null){
					//add to DR-PART/COMPOSITION
					HashMap<Integer,IAgileObject> params =new HashMap<Integer,IAgileObject>();
					// Each new row hangs under the item row and names the substance; para2 is
					// written into its Text01.
					params.put(DeclarationConstants.ATT_PARENT_ROW, rowItm);
					params.put(DeclarationConstants.ATT_ITEM_COMPOSITION_SUBSTANCE_NAME, subs);
					IRow rowSubs = composition.createRow(params);		
					rowSubs.setValue(DeclarationConstants.ATT_ITEM_COMPOSITION_TEXT01, para2);				
					log.log(2, "add to DR-PART/COMPOSITION - [" + subs + "]");
				}
			}
		}
		catch (Exception e)
		{
			ex = e;
			log.log("■例外發生:"+AUtil.getExceptionInfo(e, "com.cyvivex"));
		}
		finally
		{
			log.log("#主程式結束");
			// Rethrowing only after the end line is logged lets doAction still report the failure.
			if(ex!=null) throw ex;
		}
	}//end
}
