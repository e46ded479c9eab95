/*
 * Loads bill-of-material rows from a spreadsheet into redline BOMs through the Agile API, and
 * groups the assemblies onto data-load change orders. On each sheet, every row after the header is
 * read as parent, child, quantity and attribute columns, and the org column picks a manufacturing
 * site. Consecutive rows with the same parent and site form one block. When a block starts, the
 * previous block is checked; the parent is then added to the open change with its next revision,
 * its redline BOM is cleared, and each row of the block adds one child line. A block with a
 * missing parent or child is taken back off the change, each full change is released, and the
 * missing items are reported at the end.
 */
package com.cyvivex.plm.tmpgp2;

import static com.cyvivex.plm.util.PoiUtil.getCellValueToString;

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

public class GiantplusBomFix {
	/**
	 * Count above which the open change is released and a new one started; the check runs before
	 * an item is added, so a change holds at most 100 affected items.
	 */
	final static int LimitChangeAffItms=99;
	/**
	 * Subclass looked up through the admin instance; every change the run creates is of this
	 * subclass.
	 */
	final static String DataLoadSubclassName="CO-08 Data Load";
	static LogIt log=new LogIt(""); 
	public static void main(String[] args) throws Exception {
		// The file name is also written into every report line collected below.
		File xlsxFile=new File("D:\\Downloads\\186006504.xls");
		// WorkbookFactory detects the format itself, so both .xls and .xlsx files open here.
		Workbook workbook = WorkbookFactory.create(xlsxFile);
		int numberOfSheets = workbook.getNumberOfSheets();

		log.log("Get IAgileSession  | SDK登入Agile服务器");
		IAgileSession session=null;
		session=AUtil.getAgileSession();
		log.log("Get IAgileSession="+session.getCurrentUser());
		log.log("Get IAgileSession="+AUtil.getWebServerURL(session));
		
		// Report lines for assemblies whose block had a missing parent or child.
		ArrayList<String> BomNotReadyList=new ArrayList<String>();
		// Keys made of parent number plus site name, used to detect a parent and site pair that
		// comes back as a second block.
		ArrayList<String> assemblyList=new ArrayList<String>();
		ArrayList<String> childItmNotExist=new ArrayList<String>();
		ArrayList<String> parentItmNotExist=new ArrayList<String>();
		IChange dataloadChg=null;
		ITable dataloadChgAffTab=null;
		IAgileClass dataloadSubclass=session.getAdminInstance().getAgileClass(DataLoadSubclassName);
		// The first auto-number source of the subclass supplies each new change number.
		IAutoNumber dataloadChgAN =dataloadSubclass.getAutoNumberSources()[0];
		// Affected items on the open change: it rises with each add and falls with each removal of
		// an unready assembly.
		int countChangeAffItms=0;
		String currentAssembly="";
		String currentAssemblySite="";
		// Stays true until a row of the current block has a missing parent or child.
		boolean currentAssemblyBomReady=true;
		// Comma-joined list of the block's parent and children, with ✖ before any that does not
		// exist.
		String currentAssemblyBomCheck="";
		String tmp="";
		for (int sheetIdx = 0; sheetIdx < numberOfSheets; sheetIdx++) {
			Sheet sheet = workbook.getSheetAt(sheetIdx);
			log.log("\t|TAB: [" + sheet.getSheetName() + "]");
			IItem pItm=null; //Assembly
			IItem cItm=null; //Component
			ITable pBomTable=null; //AssemBOM
			boolean pNull=true;
			boolean cNull=true;
			boolean dupAssembly=false;
			for (Row row : sheet) {
				// Row 0 is the header; rows are iterated in sheet order, which is what makes
				// consecutive rows a block.
				if(row.getRowNum()<1) //跳過標題列
					continue;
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
				
				// A row with no parent cell, or a blank one, is skipped before any lookup.
				if(cparent==null || cparent.getCellType()==Cell.CELL_TYPE_BLANK)
					continue;
				
				// ERP organization id to manufacturing site
				IManufacturingSite site=null;
				// Only the ids listed below set a site; an org cell that is empty or not an integer
				// sets none.
				String org=getCellValueToString(corg);
				int orgId=org.matches("[0-9]+")?Integer.parseInt(org):0;
				switch(orgId) {
				case 101:
					site=(IManufacturingSite) session.getObject(46, "MST");
					break;
				case 102:
					site=(IManufacturingSite) session.getObject(46, "GP");
					break;
				case 142:
					site=(IManufacturingSite) session.getObject(46, "BD");
					break;
				case 144:
					site=(IManufacturingSite) session.getObject(46, "HC");
					break;
				case 182:
					site=(IManufacturingSite) session.getObject(46, "KB");
					break;
				case 184:
					site=(IManufacturingSite) session.getObject(46, "KT");
					break;
				case 203:
					site=(IManufacturingSite) session.getObject(46, "SB");
					break;
				case 205:
					site=(IManufacturingSite) session.getObject(46, "ST");
					break;
				case 225:
					site=(IManufacturingSite) session.getObject(46, "LB");
					break;
				case 227:
					site=(IManufacturingSite) session.getObject(46, "LT");
					break;
				default:
				}
				// A row whose org id gives no site is logged and skipped; the run goes on.
				if(site==null) {
					log.log("\t|\t|\t|Fail\t【ORG:"+getCellValueToString(corg)+"==null】\t父阶:["+getCellValueToString(cparent)+"]\t子阶:["+getCellValueToString(cchild)+"]");
					continue;
				}
				String siteName=site.getName();

				// A new block starts whenever the parent number or the resolved site differs from
				// the previous row, so the same parent under two orgs gives two blocks.
				if(!currentAssembly.equals(PoiUtil.getCellValueToString(cparent))
					|| !currentAssemblySite.equals(siteName)) {

					// The previous block is finished here, before any change can be released
					// below, so its row is still on the open change and can be removed.
					if(!currentAssemblyBomReady) {
						String t="";
						if(dataloadChgAffTab!=null) {
							Iterator itr1=dataloadChgAffTab.iterator();
							IRow toRemoveRow=null;
							while(itr1.hasNext()) {
								IRow row1=(IRow) itr1.next();
								// Only the first affected-item row whose number equals the
								// previous parent is removed.
								if(row1.getValue(ChangeConstants.ATT_AFFECTED_ITEMS_ITEM_NUMBER).toString().equals(currentAssembly) ) {
									toRemoveRow=row1;
									break;
								}
							}
							if(toRemoveRow!=null) {
								session.disableAllWarnings();
								dataloadChgAffTab.remove(toRemoveRow);
								t="➔從表單移除";
								countChangeAffItms--;
							}
						}
						log.log("\t|\t|\t|■BOM有不存在的料號：\t"+currentAssemblyBomCheck+t);
						BomNotReadyList.add(xlsxFile.getName()+"\t■BOM有不存在的料號：\t"+currentAssemblyBomCheck+t);
					}
					
					currentAssemblyBomCheck="";
					currentAssemblyBomReady=true;
					dupAssembly=false;
					// The key is the plain concatenation, e.g. parent A100 at a site named GP
					// gives A100GP.
					tmp=getCellValueToString(cparent);
					if(assemblyList.contains(tmp+site.getName())==false)
						assemblyList.add(tmp+site.getName());
					else
						dupAssembly=true;
					currentAssembly=tmp;
					currentAssemblySite=siteName;
					pItm=(IItem) session.getObject(2, currentAssembly);
					// A missing parent leaves both item and table null, so every row of the block
					// fails and the block is marked not ready.
					pBomTable=(pItm==null)?null:pItm.getTable(ItemConstants.TABLE_REDLINEBOM);
					currentAssemblyBomCheck+=((currentAssemblyBomCheck.length()>0)?",":"")+((pItm==null?"✖(父階)":"(父階)")+getCellValueToString(cparent));
					log.log("\t|\t|"+(assemblyList.size()+1)+" Assembly: "+pItm+"("+currentAssembly+")");
					// A repeated parent and site pair is not added to the change again and its BOM
					// is not cleared, so its rows are appended to the redline BOM as it stands.
					if(pItm!=null && !dupAssembly) {
						// On the first assembly no change exists yet; later, once the count
						// exceeds 99, the full change is released and replaced, and the count
						// restarts at 0.
						if(dataloadChg==null || countChangeAffItms>LimitChangeAffItms) {
							if(dataloadChg!=null) {//表單發行
								session.disableAllWarnings();
								// The first workflow of the change is set before it is moved to
								// its next status.
								dataloadChg.setValue(ChangeConstants.ATT_COVER_PAGE_WORKFLOW,dataloadChg.getWorkflows()[0]);
								GiantplusErpAdapterUtil.changeToNextStatus(dataloadChg);
								log.log("●●表單發行:"+dataloadChg);
								session.enableAllWarnings();
								dataloadChg=null;
							}
							dataloadChg=(IChange) session.createObject(dataloadSubclass, dataloadChgAN.getNextNumber());
							dataloadChgAffTab=dataloadChg.getTable(ChangeConstants.TABLE_AFFECTEDITEMS);
							dataloadChg.setValue(ChangeConstants.ATT_COVER_PAGE_DESCRIPTION_OF_CHANGE, "PLM Dataload BOM Fix");
							dataloadChg.setValue(ChangeConstants.ATT_COVER_PAGE_REASON_FOR_CHANGE, "PLM Dataload BOM Fix");
							countChangeAffItms=0;
							log.log("\n●●表單新建:"+dataloadChg);
						}
						try {
							session.disableWarning(568);
							IRow rowA=dataloadChgAffTab.createRow(pItm);
							session.enableWarning(568);
							// The new revision is one more than the old, e.g. old 3 gives 4, and
							// an empty old revision gives 1; a non-numeric old revision makes
							// parseInt throw and ends the run.
							String rev=rowA.getValue(ChangeConstants.ATT_AFFECTED_ITEMS_OLD_REV).toString();
							rev=(rev.length()==0)?"1": 	((Integer.parseInt(rev) + 1)+"");
		                	rowA.setValue(ChangeConstants.ATT_AFFECTED_ITEMS_NEW_REV, rev);
		                	countChangeAffItms++;
		                	log.log("\t|\t|加入表單："+pItm.getName()+"==>Change:"+dataloadChg+",Count:"+countChangeAffItms);
						}
						catch (APIException ee) {
				            // Error code 406 is ignored, leaving the item uncounted and its new
				            // revision unset; any other code prints the part and is rethrown.
				            if(!ee.getErrorCode().toString().equals("406")){
				            	System.out.println("ErrPart=="+pItm);
				            	throw ee;
				            }
				        }
						try {
							session.disableAllWarnings();
							// Binding the item to the change and site makes the redline table
							// below belong to that change; clearing it lets the block's rows
							// replace the earlier BOM.
							pItm.setRevision(dataloadChg);//清除先前的redline
							pItm.setManufacturingSite(site);
							pBomTable=pItm.getTable(ItemConstants.TABLE_REDLINEBOM);
							pBomTable.clear();
							log.log("\t|\t|清除先前的bom-"+pItm+"-"+site);
						}catch(Exception e) {
							log.log("Clear RedlinedBOM Err:"+dataloadChg+":"+pItm.getName()+", "+e.getMessage());
							log.logException(e);
							// A failure here is logged and rethrown, which ends the whole run.
							throw e;
						}
					}
				}
				
				boolean fail=true;
				String failMsg="";
				if(pItm==null) {
					tmp="";
					tmp=xlsxFile.getName()+"\t"+"TAB:["+sheet.getSheetName()+"]";
					tmp+="\t"+"Parent:"+getCellValueToString(cparent)+"\t"+" 父階不存在";
					// A missing parent is reported once per file, sheet and parent; missing
					// children are added on every row.
					if(!parentItmNotExist.contains(tmp))
						parentItmNotExist.add(tmp);
				}
				pNull=(pItm==null);
				failMsg+=((failMsg.length()>0)?",":"")+getCellValueToString(cparent)+"=="+pItm;
				
				cItm=(IItem)session.getObject(2, getCellValueToString(cchild));
				cNull=(cItm==null);
				
		
				// Any missing parent or child in the block marks the whole assembly not ready,
				// which later takes it off the change.
				currentAssemblyBomCheck+=((currentAssemblyBomCheck.length()>0)?",":"")+(cNull?"✖":"")+getCellValueToString(cchild);
				if(pNull || cNull)
					currentAssemblyBomReady=false;
				if(cNull) {
					tmp="";
					tmp=xlsxFile.getName()+"\t"+"TAB:["+sheet.getSheetName()+"]";
					tmp+="\t"+"Parent:["+getCellValueToString(cparent)+(pNull?" 父階不存在":"")+"]";
					tmp+="\t"+"["+getCellValueToString(cchild)+" 子階不存在]";
					childItmNotExist.add(tmp);
				}
				if(cNull) {
					if(getCellValueToString(cchild).trim().length()==0)
						failMsg+=((failMsg.length()>0)?",模板子阶资料栏为空：":"");
					else
						failMsg+=((failMsg.length()>0)?",":"")+getCellValueToString(cchild)+"=="+cItm;
				}
				if(!pNull && !cNull) {
					try {
						// Revision and site are set again for each row so the line is written
						// against the open change and this row's site.
						pItm.setRevision(dataloadChg);
						pItm.setManufacturingSite(site);
						IRow row1=pBomTable.createRow(cItm);
						row1.setValue(ItemConstants.ATT_BOM_FIND_NUM,	getCellValueToString(cfindnum));
						row1.setValue(ItemConstants.ATT_BOM_QTY,		getCellValueToString(cqty));
						row1.setValue(ItemConstants.ATT_BOM_REF_DES,	getCellValueToString(crefdes));

						row1.setValue(ItemConstants.ATT_BOM_BOM_LIST01, getCellValueToString(cmust));
						row1.setValue(ItemConstants.ATT_BOM_BOM_TEXT01, getCellValueToString(csubcomp));
						row1.setValue(ItemConstants.ATT_BOM_BOM_NUMERIC01, getCellValueToString(cyield));

						row1.setValue(ItemConstants.ATT_BOM_BOM_TEXT02, getCellValueToString(copcode));
						row1.setValue(ItemConstants.ATT_BOM_BOM_LIST03, getCellValueToString(csuptype));
						String inv=PoiUtil.getCellValueToString(csupinv);
						// The inventory value is prefixed with the site name, e.g. a site named GP
						// and inventory W1 give GP|W1; an empty cell leaves the field unset.
						inv=(inv.length()>0)?site.getName()+"|"+inv:"";
						if(inv.length()>0)
							row1.setValue(ItemConstants.ATT_BOM_BOM_LIST02, inv);
						fail=false;
					} catch (APIException ex) {
						// A failed line is only logged; the block is not marked not ready for it
						// and the run goes on.
						failMsg+=((failMsg.length()>0)?",":"")+"Code:"+ex.getErrorCode()+",createRow error:"+ex.getMessage();
					} 				    
				}
				log.log("\t|\t|\t|"+(fail?("Fail\t【"+failMsg+"】"):"OK\t\t")
						+"\tORG:["+PoiUtil.getCellValueToString(corg)+"]"
						+"\t父阶:["+PoiUtil.getCellValueToString(cparent)+(pNull?"●不存在":"")+"]"
						+"\t子阶:["+PoiUtil.getCellValueToString(cchild)+ (cNull?"●不存在":"")+"]"
						+ "\t用量:["+PoiUtil.getCellValueToString(cqty)			+"]"
						+ "\tyield:["+PoiUtil.getCellValueToString(cyield)			+"]"
						+ "\t序号:["+PoiUtil.getCellValueToString(cfindnum)		+"]"
						+ "\t主代:["+PoiUtil.getCellValueToString(cmust)			+"]"
						+ "\t替代:["+PoiUtil.getCellValueToString(csubcomp)		+"]"
						+ "\topcode:["+PoiUtil.getCellValueToString(copcode)		+"]"
						+ "\t倉庫:["+PoiUtil.getCellValueToString(csupinv)		+"]"
						+ "\tsuptype:["+PoiUtil.getCellValueToString(csuptype)		+"]"
						+ "\t插件:["+PoiUtil.getCellValueToString(crefdes)		+"]"
						);
			}//ROW
		}//TAB
		// The last assembly is checked as each earlier one is when the next block starts, and the
		// last change is released as each full one is.
		if(!currentAssemblyBomReady) {
			String t="";
			if(dataloadChgAffTab!=null) {
				Iterator itr1=dataloadChgAffTab.iterator();
				IRow toRemoveRow=null;
				while(itr1.hasNext()) {
					IRow row1=(IRow) itr1.next();
					if(row1.getValue(ChangeConstants.ATT_AFFECTED_ITEMS_ITEM_NUMBER).toString().equals(currentAssembly) ) {
						toRemoveRow=row1;
						break;
					}
				}
				if(toRemoveRow!=null) {
					session.disableAllWarnings();
					dataloadChgAffTab.remove(toRemoveRow);
					// The count is not decremented here, since no further items are added.
					t="➔從表單移除";
				}
			}
			log.log("\t|\t|\t|■BOM有不存在的料號：\t"+currentAssemblyBomCheck+t);
			BomNotReadyList.add(xlsxFile.getName()+"\t■BOM有不存在的料號：\t"+currentAssemblyBomCheck+t);
		}
		if(dataloadChg!=null) {//表單發行
			session.disableAllWarnings();
			dataloadChg.setValue(ChangeConstants.ATT_COVER_PAGE_WORKFLOW,dataloadChg.getWorkflows()[0]);
			GiantplusErpAdapterUtil.changeToNextStatus(dataloadChg);
			log.log("●●表單發行:"+dataloadChg);
			session.enableAllWarnings();
		}
		log.logSeparatorBar();
		// The assemblies with missing parts and the missing parents and children, one a line.
		log.log(BomNotReadyList.toArray());
		log.log(parentItmNotExist.toArray());
		log.log(childItmNotExist.toArray());
		// The session is closed only when the run reaches this point; an exception thrown earlier
		// ends main without closing it.
		session.close();
	}
}
