/*
 * Runs once from main against a workbook and an Agile session, reading every sheet's rows after
 * the header in order. Consecutive rows with the same parent number and site make up one group.
 * The current group, the open change, and that change's affected-item count all carry over from
 * one sheet to the next. When a group ends, it is checked, and its parent is dropped from the
 * change if any part was missing. Changes are released through their first workflow when full and
 * again at the end, then the collected problem lists are logged.
 */
package com.cyvivex.plm.tmpgp;

import com.agile.api.APIException;
import com.agile.api.ChangeConstants;
import com.agile.api.IAgileClass;
import com.agile.api.IAgileSession;
import com.agile.api.IAutoNumber;
import com.agile.api.IChange;
import com.agile.api.IItem;
import com.agile.api.IManufacturingSite;
import com.agile.api.IRow;
import com.agile.api.ITable;
import com.agile.api.ItemConstants;
import com.cyvivex.plm.util.AUtil;
import com.cyvivex.plm.util.PoiUtil;
import com.cyvivex.plm.utilobj.LogIt;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;

/**
 * Rebuilds redline BOMs from a workbook. Each parent and site group becomes an affected item on a
 * data-load change, and its redline BOM is cleared. Every sheet row then adds one BOM row. Parents
 * or children that are not found, and rows whose org code gives no site, are only logged.
 */
public class GiantplusBomFix {
	
	/**
	 * A change is released and replaced once its count exceeds this before an add, so at most 100
	 * parents are counted on one change.
	 */
	static final int LimitChangeAffItms = 99;
	/**
	 * Looked up by name on the admin instance; the first auto-number source of this subclass
	 * numbers every new change.
	 */
	static final String DataLoadSubclassName = "CO-08 Data Load";
	
	static LogIt log=new LogIt("");

	/**
	 * Session login, change creation and release, and BOM clearing all happen inside this one
	 * method, and any exception other than those caught below ends the run.
	 */
	public static void main(String[] args) throws Exception {
		File xlsxFile=new File("D:\\Downloads\\186006504.xls");
		Workbook workbook=WorkbookFactory.create(xlsxFile);
		
		int n=workbook.getNumberOfSheets();
		
		log.log("Get IAgileSession  | SDK登入Agile服务器");
		IAgileSession session=null;
		session=AUtil.getAgileSession();
		log.log("Get IAgileSession="+session.getCurrentUser());
		log.log("Get IAgileSession="+AUtil.getWebServerURL(session));
		
		// Report lists for the end of the run; assemblyList instead holds parent-plus-site keys to
		// spot groups that appear again.
		ArrayList<String> BomNotReadyList=new ArrayList<String>();
		ArrayList<String> assemblyList=new ArrayList<String>();
		ArrayList<String> childItmNotExist=new ArrayList<String>();
		ArrayList<String> parentItmNotExist=new ArrayList<String>();

		IChange dataloadChg=null;
		ITable dataloadChgAffTab=null;
		IAgileClass dataloadSubclass=session.getAdminInstance().getAgileClass(DataLoadSubclassName);
		IAutoNumber dataloadChgAN=dataloadSubclass.getAutoNumberSources()[0];
		int countChangeAffItms=0;
		
		// Group state lives outside the sheet loop, so a group can continue across a sheet
		// boundary.
		String currentAssembly="";
		String currentAssemblySite="";
		
		// Starts true so the first group start has no earlier group to report.
		boolean currentAssemblyBomReady=true;
		String currentAssemblyBomCheck="";
		
		String tmp="";
		for (int i=0;i<n;i++){
			Sheet sheet=workbook.getSheetAt(i);
			log.log("\t|TAB: ["+sheet.getSheetName()+"]");
			
			IItem pItm=null;
			IItem cItm=null;
			ITable pBomTable=null;
			
			boolean pNull=true;
			boolean cNull=true;
			boolean dupAssembly=false;
			
			for (Row row:sheet){
				// Row 0 is the header.
				if (row.getRowNum()<1) continue;
				
				Cell cparent=row.getCell(0);
				Cell cchild=row.getCell(1);
				Cell cqty=row.getCell(2);
				Cell cmust=row.getCell(3);
				Cell csubcomp=row.getCell(4);
				Cell crefdes=row.getCell(5);
				Cell corg=row.getCell(6);
				Cell cfindnum=row.getCell(7);
				Cell cyield=row.getCell(8);
				Cell copcode=row.getCell(9);
				Cell csuptype=row.getCell(10);
				Cell csupinv=row.getCell(11);

				// A row with a blank parent is skipped without ending the current group.
				if ((cparent==null) || cparent.getCellType()==Cell.CELL_TYPE_BLANK) continue;
				
				IManufacturingSite site=null;
				// An org column that is empty or not an integer gives no site, as an unlisted code does.
				String org=PoiUtil.getCellValueToString(corg);
				// For example, "102" gives 102 and site GP, while "A2" gives 0 and falls to
				// default.
				int orgId=org.matches("[0-9]+")?Integer.parseInt(org):0;
				switch (orgId){
					case 101:
						//MST
						site=(IManufacturingSite)session.getObject(46,"MST");
						break;
					case 102:
						//GP
						site=(IManufacturingSite)session.getObject(46,"GP");
						break;
					case 142:
						//BD
						site=(IManufacturingSite)session.getObject(46,"BD");
						break;
					case 144:
						//HC
						site=(IManufacturingSite)session.getObject(46,"HC");
						break;
					case 182:
						site=(IManufacturingSite)session.getObject(46,"KB");
						break;
					case 184:
						site=(IManufacturingSite)session.getObject(46,"KT");
						break;
					case 203:
						//SB
						site=(IManufacturingSite)session.getObject(46,"SB");
						break;
					case 205:
						//ST
						site=(IManufacturingSite)session.getObject(46,"ST");
						break;
					case 225:
						site=(IManufacturingSite)session.getObject(46,"LB");
						break;
					case 227:
						site=(IManufacturingSite)session.getObject(46,"LT");
						break;
					default:
						break;
				}
				// A row whose org code gives no site is logged and skipped; the run goes on.
				if (site==null){
					log.log("\t|\t|\t|Fail\t【ORG:"+PoiUtil.getCellValueToString(corg)+"==null】\t父阶:["+PoiUtil.getCellValueToString(cparent)+"]\t子阶:["+PoiUtil.getCellValueToString(cchild)+"]");
					continue;
				}
				String siteName=site.getName();
				// A new assembly group starts when the parent number or the site name differs from
				// the current group.
				if ((!currentAssembly.equals(PoiUtil.getCellValueToString(cparent)))||(!currentAssemblySite.equals(siteName))){

					// Only the open change's affected items are searched, and the first row whose
					// item number equals the parent is removed, whatever its site.
					if (!currentAssemblyBomReady) {
						String t="";
						if (dataloadChgAffTab!=null) {
							Iterator<?> itr1=dataloadChgAffTab.iterator();
							IRow toRemoveRow=null;
							while (itr1.hasNext()) {
								IRow row1=(IRow) itr1.next();
								if (row1.getValue(ChangeConstants.ATT_AFFECTED_ITEMS_ITEM_NUMBER).toString().equals(currentAssembly))
								{
									toRemoveRow=row1;
									break;
								}
							}
							if (toRemoveRow!=null) {
								session.disableAllWarnings();
								dataloadChgAffTab.remove(toRemoveRow);
								t="➔從表單移除";
								countChangeAffItms--;
							}
						}
						log.log("\t|\t|\t|■BOM有不存在的料號："+"\t"+currentAssemblyBomCheck+t);
						BomNotReadyList.add(xlsxFile.getName()+"\t■BOM有不存在的料號："+"\t"+currentAssemblyBomCheck+t);
					}
					currentAssemblyBomCheck="";
					currentAssemblyBomReady=true;
					
					dupAssembly=false;
					tmp=PoiUtil.getCellValueToString(cparent);
					// The key joins the number and the site, e.g. "P100" and "GP" give "P100GP". A
					// key seen before marks the group as a duplicate, so it is not added to the
					// change and its BOM is not cleared.
					if (!assemblyList.contains(tmp+site.getName())){
						assemblyList.add(tmp+site.getName());
					}else{
						dupAssembly=true;
					}
					
					currentAssembly=tmp;
					currentAssemblySite=siteName;
					pItm=(IItem)session.getObject(2, currentAssembly);
					
					pBomTable=(pItm==null)?null:pItm.getTable(ItemConstants.TABLE_REDLINEBOM);
					
					
					// The check string begins with the parent, marked ✖ when it is not found;
					// children are appended row by row.
					currentAssemblyBomCheck+=((currentAssemblyBomCheck.length()>0)?",":"")+((pItm==null)?"✖(父階)":"(父階)")+PoiUtil.getCellValueToString(cparent);
					
					log.log("\t|\t|"+(assemblyList.size()+1)+" Assembly: "+pItm+"("+currentAssembly+")");
					
					if (pItm!=null && !dupAssembly){
						
						// The first group with a found parent creates the first change, and later
						// groups roll over to a new one when the count is over the limit.
						if (dataloadChg==null || countChangeAffItms>LimitChangeAffItms){
							if (dataloadChg!=null){
								session.disableAllWarnings();
								// A workflow must be set before the status can be advanced.
								dataloadChg.setValue(ChangeConstants.ATT_COVER_PAGE_WORKFLOW,dataloadChg.getWorkflows()[0]);
								GiantplusErpAdapterUtil.changeToNextStatus(dataloadChg);
								log.log("●●表單發行:"+dataloadChg);
								session.enableAllWarnings();
								dataloadChg=null;
							}
							dataloadChg=(IChange)session.createObject(dataloadSubclass, dataloadChgAN.getNextNumber());
							dataloadChgAffTab=dataloadChg.getTable(ChangeConstants.TABLE_AFFECTEDITEMS);
							dataloadChg.setValue(ChangeConstants.ATT_COVER_PAGE_DESCRIPTION_OF_CHANGE,"PLM Dataload BOM Fix");
							dataloadChg.setValue(ChangeConstants.ATT_COVER_PAGE_REASON_FOR_CHANGE,"PLM Dataload BOM Fix");
							countChangeAffItms=0;
							log.log("\n●●表單新建:"+dataloadChg);
						}
						
						
						IRow rowA=null;
						try {
							session.disableWarning(568);
							rowA=dataloadChgAffTab.createRow(pItm);
							session.enableWarning(568);
							// The new revision is the old one plus one, e.g. "3" gives "4", or "1"
							// when the old one is empty. A non-numeric old revision throws
							// NumberFormatException, which is not caught here.
							String rev=rowA.getValue(ChangeConstants.ATT_AFFECTED_ITEMS_OLD_REV).toString(); rev=(rev.length()==0)?"1":""+(Integer.parseInt(rev)+1);
							rowA.setValue(ChangeConstants.ATT_AFFECTED_ITEMS_NEW_REV, rev);
							countChangeAffItms++;
							log.log("\t|\t|加入表單："+pItm.getName()+"==>Change:"+dataloadChg+",Count:"+countChangeAffItms);
						}catch(APIException ee){
							// error 406 is tolerated; the item stays out of the change
							if (!ee.getErrorCode().toString().equals("406")){
								System.out.println("ErrPart=="+pItm); throw ee;
							}
						}
						
						
						try {
							session.disableAllWarnings();
							// The revision and site are set before the redline BOM is fetched,
							// which is why the table from the lookup above is replaced here.
							pItm.setRevision(dataloadChg);
							pItm.setManufacturingSite(site);

							pBomTable=pItm.getTable(ItemConstants.TABLE_REDLINEBOM);
							// Old redline rows are dropped so the sheet rows rebuild the BOM; any
							// failure is logged and rethrown, which stops the run.
							pBomTable.clear();
							log.log("\t|\t|清除先前的bom-"+pItm+"-"+site);
						}catch (Exception e){
							log.log("Clear RedlinedBOM Err:"+dataloadChg+":"+pItm.getName()+", "+e.getMessage());
							log.logException(e);
							throw e;
						}
					}
					
					
				}
				
				// Stays true unless the BOM row is created.
				boolean fail=true;
				String failMsg="";
				// Each missing parent is listed once per file, sheet and number, while a missing
				// child is listed once per row.
				if (pItm==null){
					tmp="";
					tmp=xlsxFile.getName()+
							"\tTAB:["+sheet.getSheetName()+"]"+
							"\tParent:"+PoiUtil.getCellValueToString(cparent)+"\t "+"父階不存在";
					if (!parentItmNotExist.contains(tmp)){
						parentItmNotExist.add(tmp);
					}
				}
				pNull=(pItm==null)?true:false;
				failMsg+=(failMsg.length()>0?",":"")+PoiUtil.getCellValueToString(cparent)+"=="+pItm;
				
				cItm=(IItem)session.getObject(2, PoiUtil.getCellValueToString(cchild));
				cNull=(cItm==null)?true:false;
				currentAssemblyBomCheck+=((currentAssemblyBomCheck.length()>0)?",":"")+(cNull?"✖":"")+PoiUtil.getCellValueToString(cchild);
				// Any missing parent or child marks the whole group, so its parent is removed from
				// the change when the group ends.
				if (pNull||cNull) currentAssemblyBomReady=false;
				if (cNull){
					tmp="";
					tmp=xlsxFile.getName()+
							"\tTAB:["+sheet.getSheetName()+"]"+
							"\tParent:["+PoiUtil.getCellValueToString(cparent)+(pNull?(" "+"父階不存在"):"")+"]"+
							"\t["+PoiUtil.getCellValueToString(cchild)+" "+"子階不存在"+"]";
					childItmNotExist.add(tmp);
					if (PoiUtil.getCellValueToString(cchild).trim().length()==0){
						failMsg+=(failMsg.length()>0?",模板子阶资料栏为空：":"");
					}else{
						failMsg+=(failMsg.length()>0?",":"")+PoiUtil.getCellValueToString(cchild)+"=="+cItm;
					}
				}else if (!pNull){
					try {
						pItm.setRevision(dataloadChg);
						pItm.setManufacturingSite(site);
						// The row goes into the table fetched at group start, which for a
						// duplicate group was not cleared.
						IRow row1=pBomTable.createRow(cItm);
						row1.setValue(ItemConstants.ATT_BOM_FIND_NUM, PoiUtil.getCellValueToString(cfindnum));
						row1.setValue(ItemConstants.ATT_BOM_QTY,PoiUtil.getCellValueToString(cqty));
						row1.setValue(ItemConstants.ATT_BOM_REF_DES,PoiUtil.getCellValueToString(crefdes));

						row1.setValue(ItemConstants.ATT_BOM_BOM_LIST01, PoiUtil.getCellValueToString(cmust));
						row1.setValue(ItemConstants.ATT_BOM_BOM_TEXT01, PoiUtil.getCellValueToString(csubcomp));
						row1.setValue(ItemConstants.ATT_BOM_BOM_NUMERIC01, PoiUtil.getCellValueToString(cyield));
						row1.setValue(ItemConstants.ATT_BOM_BOM_TEXT02, PoiUtil.getCellValueToString(copcode));
						
						row1.setValue(ItemConstants.ATT_BOM_BOM_LIST03, PoiUtil.getCellValueToString(csuptype));
						String inv=PoiUtil.getCellValueToString(csupinv);
						// The warehouse is prefixed with the site, e.g. site GP and "W01" give
						// "GP|W01"; an empty warehouse leaves the field unset.
						inv=(inv.length()>0)?(site.getName()+"|"+inv):"";
						if (inv.length()>0) row1.setValue(ItemConstants.ATT_BOM_BOM_LIST02, inv);
						
						fail=false;
					}catch(APIException ex){
						// An API error on one row is logged as a failure, and the run goes on to
						// the next row.
						failMsg+=(failMsg.length()>0?",":"")+"Code:"+ex.getErrorCode()+",createRow error:"+ex.getMessage();
					}
				}
				
				// One log line per row, showing the row's columns whether it passed or failed.
				log.log("\t|\t|\t|"+
						(fail?("Fail"+"\t【"+failMsg+"】"):"OK"+"\t\t")+
						"\tORG:["+PoiUtil.getCellValueToString(corg)+"]"+
						"\t父阶:["+PoiUtil.getCellValueToString(cparent)+(pNull?"●不存在":"")+"]"+
						"\t子阶:["+PoiUtil.getCellValueToString(cchild)+(cNull?"●不存在":"")+"]"+
						"\t用量:["+PoiUtil.getCellValueToString(cqty)+"]"+
						"\tyield:["+PoiUtil.getCellValueToString(cyield)+"]"+
						"\t序号:["+PoiUtil.getCellValueToString(cfindnum)+"]"+
						"\t主代:["+PoiUtil.getCellValueToString(cmust)+"]"+
						"\t替代:["+PoiUtil.getCellValueToString(csubcomp)+"]"+
						"\topcode:["+PoiUtil.getCellValueToString(copcode)+"]"+
						"\t倉庫:["+PoiUtil.getCellValueToString(csupinv)+"]"+
						"\tsuptype:["+PoiUtil.getCellValueToString(csuptype)+"]"+
						"\t插件:["+PoiUtil.getCellValueToString(crefdes)+"]"
				);
				
			}
			
		}
		
		
		
		// The last group is checked as each earlier one is when the next group starts, and the
		// last change is released as each full one is.
		if (!currentAssemblyBomReady) {
			String t="";
			if (dataloadChgAffTab!=null) {
				Iterator<?> itr1=dataloadChgAffTab.iterator();
				IRow toRemoveRow=null;
				while (itr1.hasNext()) {
					IRow row1=(IRow) itr1.next();
					if (row1.getValue(ChangeConstants.ATT_AFFECTED_ITEMS_ITEM_NUMBER).toString().equals(currentAssembly))
					{
						toRemoveRow=row1;
						break;
					}
				}
				// No decrement is needed here because no more items are added after this.
				if (toRemoveRow!=null) {
					session.disableAllWarnings();
					dataloadChgAffTab.remove(toRemoveRow);
					t="➔從表單移除";
				}
			}
			log.log("\t|\t|\t|■BOM有不存在的料號："+"\t"+currentAssemblyBomCheck+t);
			BomNotReadyList.add(xlsxFile.getName()+"\t■BOM有不存在的料號："+"\t"+currentAssemblyBomCheck+t);
		}
		// Releases the last change even if it holds fewer items than the limit.
		if (dataloadChg!=null){
			session.disableAllWarnings();
			dataloadChg.setValue(ChangeConstants.ATT_COVER_PAGE_WORKFLOW,dataloadChg.getWorkflows()[0]);
			GiantplusErpAdapterUtil.changeToNextStatus(dataloadChg);
			log.log("●●表單發行:"+dataloadChg);
			session.enableAllWarnings();
		}
		log.logSeparatorBar();
		// The groups with missing parts and the missing parents and children, one a line.
		log.log(BomNotReadyList.toArray());
		log.log(parentItmNotExist.toArray());
		log.log(childItmNotExist.toArray());
		
		
		// The session is closed only when the run reaches the end without an exception.
		session.close();
	}

}
