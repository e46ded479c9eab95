/*
 * Reads the first sheet of an Excel workbook and, for a window of data rows, compares each
 * spreadsheet value with the matching attribute on the Agile PLM item. It writes one tab-separated
 * log line per row. Row 0 names an attribute for each column, and data starts at row 3 with the
 * part number in column 0. Each line gives the item's release date, revision, the change behind
 * that revision and its class, then every attribute that still differs after both sides are
 * normalized for certain fields. Nothing is written back to PLM.
 */
package com.cyvivex.plm.dataload;

import com.agile.api.CustomerConstants;
import com.agile.api.IAgileSession;
import com.agile.api.IAttribute;
import com.agile.api.ICell;
import com.agile.api.IChange;
import com.agile.api.ICustomer;
import com.agile.api.IItem;
import com.agile.api.IProperty;
import com.agile.api.ItemConstants;
import com.agile.api.PropertyConstants;
import com.cyvivex.plm.util.AUtil;
import com.cyvivex.plm.util.PoiUtil;
import com.cyvivex.plm.utilobj.LogIt;

import java.io.File;
import java.util.Iterator;
import java.util.Map;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;

public class FixAdataPart {

	public static void main(String[] args) {
		IAgileSession session = null;
		// 0.準備
		LogIt log = new LogIt("Fix ACME Data Error");
		
		// The window is row numbers batch to batch+batch_size-1: with 200 and 200, rows 200
		// through 399 are checked.
		int batch = 200;
		int batch_size = 200;
		log.log("batch:" + batch +"~" + (batch+batch_size));
		
		try {
			// 1.取得Excel
			log.logTimeRecord("Init");
			//1-1.load xlsx
			log.logTimeRecord("Load Excel File");
			File xlsx_file = new File("D:\\Workspace\\PLM\\Projects\\ACME\\fix_data_0210\\異動清單0202-0206-ALL.xlsx");
			Workbook wb = WorkbookFactory.create(xlsx_file);
			log.log("Load XLSX : " + xlsx_file);
			log.logTimeRecord("Load Excel File");
			
			//2.比對PLM block
			String tmp = ""; // output line of the current row
			
			//2-1.get IAgileSession
			log.logTimeRecord("Login");
			log.log("Get IAgileSession "+ " | " +"SDK登入Agile服务器");
			// The session is opened inside the try so that the finally block closes it whatever
			// happens in the row loop.
			session = AUtil.getAgileSession("http://192.168.0.145:7001/Agile", "USERNAME", "PASSWORD");
			log.log(1, "Get IAgileSession=" + session.getCurrentUser());
			log.log(1, "Get IAgileSession=" + AUtil.getWebServerURL(session));
			log.logTimeRecord("Login");
			log.logTimeRecord("Init");
			
			// logtimes
			log.logTimeSummary();
		
			IItem item = null;
			
			// 2-3.[loop]Rows
			Sheet sht0 = wb.getSheetAt(0);//1-2.取得卡片sheet
			// Header row: column j here gives the attribute identifier for column j of every data
			// row.
			Row rowAttrApiName = sht0.getRow(0);
			
			Iterator<Row> ri = sht0.iterator();
			while (ri.hasNext()) {
				Row row = ri.next();
				
				if (row.getRowNum()<3) continue; // skip title
				if (row.getRowNum()<batch) continue;
				// This uses continue rather than break, so the iterator still walks every
				// remaining row of the sheet after the window ends.
				if (row.getRowNum()>=batch+batch_size) continue;
				
				String partno = PoiUtil.getCellValueToString(row.getCell(0)); // 料號
				tmp = row.getRowNum() + "\t"+partno+"\t";
				try {
					
					// 2-3-1.get IItem
					item = (IItem) session.getObject(2, partno); // 2: item object type
					// An unknown part number is logged with a marker, and the loop moves to the
					// next row.
					if (item==null) {
						tmp += "■PLM找不到此料號";
						log.log(tmp); continue;
					}
					
					// 2-3-2.get change
					String chg_no = "(revChg)";
					ChangeCompare : {
						// getRevisions maps change number to revision label, and the entry whose
						// label equals the current revision gives chg_no. If none matches, the
						// "(revChg)" placeholder is looked up instead.
						Map<?, ?> revsMap = item.getRevisions();
						// searching "rev" in revsMap values and set as chg_no
						for (Map.Entry<?, ?> i : revsMap.entrySet()) {
							if (!item.getRevision().equals(i.getValue()+"")) continue;
							chg_no = i.getKey()+"";
							break;
						}
						IChange chg = (IChange) session.getObject(3, chg_no); // 3: change object type
						
						// 2-3-3.compare and make the compare column
						if (!chg_no.startsWith("MD")) chg_no = "●" + chg_no;
						
						if (chg!=null) {
							String wfid = chg.getWorkflow()+"";
							if (!wfid.startsWith("Default Change Order")) chg_no +="●"+ wfid;
						}
						tmp += item.getValue(ItemConstants.ATT_TITLE_BLOCK_REV_RELEASE_DATE)+"\t";
						tmp += item.getRevision()+"\t";
						tmp += chg_no+"\t";
						// The "==>" separator is also the test for a clean row: if no difference
						// is appended, the log line ends with it and "□OK" is added.
						tmp += item.getAgileClass().getName()+"\t==>\t";
					}
					// 2-3-3.[loop]Cells
					CompareRowCellAtt : {
						for (int j=1; j<row.getLastCellNum(); j++) {
							Cell cell = row.getCell(j);
							String attr_apiname = PoiUtil.getCellValueToString(rowAttrApiName.getCell(j)); // apiname
							if (attr_apiname.length()==0) continue;
							Object attr_id = null;
							// The identifier resolves three ways. A "Page Three." name is used as
							// is. A name longer than 4 characters is matched case-insensitively
							// against the class's API names. Anything shorter is parsed as a
							// numeric id, and a non-number throws out to the row-level catch.
							if (attr_apiname.startsWith("Page Three.")) {
								attr_id = attr_apiname;
							} else if (attr_apiname.length()>4) {
								for (IAttribute a : item.getAgileClass().getAttributes()) {
									if (a.getAPIName().toLowerCase().equals(attr_apiname.toLowerCase())) {
										attr_id = a.getId();
										break;
									}
								}
							} else {
								attr_id = Integer.parseInt(attr_apiname);
							}
							// An API name that the item's class doesn't have skips the column.
							if (attr_id==null) continue;
							
							// 2-3-3-1.[val1]Excel value
							String exl_val = PoiUtil.getCellValueToString(cell);
							
							// 2-3-3-2.[val2]PLM cell
							ICell plm_cell = item.getCell(attr_id);
							if (plm_cell==null) continue;
							String plm_val = plm_cell.getValue()+"";
							IAttribute a = plm_cell.getAttribute();
							IProperty ppt_chg_ctrl = a.getProperty(PropertyConstants.PROP_CHANGE_CONTROLLED);
							
							CompareValue : {
								try {
									//2-3-3-2-5.Fix values
									FixValues : {
										//2-3-3-2-5-1.工廠 (WERKS)
										if ("Page Two.工廠 (WERKS)".equals(plm_cell.getName()) 
												|| "Page Two.已完成拋轉廠區".equals(plm_cell.getName())) {
											// The comma-to-semicolon step runs only when there is
											// a trailing comma: "1000,2000," becomes "1000;2000".
											if (exl_val.endsWith(",")) {
												exl_val = exl_val.substring(0, exl_val.length()-1);
												exl_val = exl_val.replaceAll(",", ";");
											}
										}
										//2-3-3-2-5-2.環保等級(PROFL)
										if ("Page Two.環保等級(PROFL)".equals(plm_cell.getName())) {
											// The test is >0, so a "[" at position 0 leaves the
											// value unchanged. "abc[X]" compares as "X".
											if (plm_val.indexOf("[") >0 && plm_val.indexOf("]") >0) {
												plm_val = plm_val.substring(plm_val.indexOf("[")+1, plm_val.indexOf("]"));
											}
										}
										//2-3-3-2-5-3.商品類別 (Product_Category)
										if ("Page Two.商品類別 (Product_Category)".equals(plm_cell.getName())) {
											if (plm_val.indexOf("(")>=0) {
												// Keeps the text before "(", so "Name(code)" becomes
												// "Name". A value without "(" is kept as it is.
												plm_val = plm_val.substring(0, plm_val.indexOf("("));
											}
										}
										//2-3-3-2-5-4.毛重 (BRGEW)
										if ("Page Two.毛重 (BRGEW)".equals(plm_cell.getName())) {
											if (exl_val.length()>0) {
												// An integer such as "12" becomes "12.0" to match a
												// decimal PLM value.
												if (exl_val.indexOf(".")<0) exl_val += ".0";
											}
										}
										//2-3-3-2-5-5.客戶代碼 (Customer_Code)
										if ("Page Two.客戶代碼 (Customer_Code)".equals(plm_cell.getName())) {
											if (exl_val.length()>0) {
												// "Name(C001)" becomes "C001". The PLM side is then
												// replaced by the referenced customer's number, not
												// its display text.
												if (exl_val.lastIndexOf("(")>0) exl_val = exl_val.substring(exl_val.lastIndexOf("(")+1, exl_val.lastIndexOf(")"));
											}
											if (plm_val.length()>0){
												ICustomer cust = (ICustomer) plm_cell.getReferent();	
												plm_val = cust.getValue(CustomerConstants.ATT_GENERAL_INFO_CUSTOMER_NUMBER)+"";
											}
										}
										//2-3-3-2-5-6.已完成拋轉廠區: compare both lists sorted
										if ("Page Two.已完成拋轉廠區".equals(plm_cell.getName())) {
											// Both sides are split on ";", sorted and rejoined
											// with trailing commas, so order doesn't matter: "B;A"
											// becomes "A,B,". The earlier step has already turned
											// the Excel commas into semicolons for this field.
											String xls_list = exl_val;
											String plm_list = plm_val;
											exl_val = "";
											plm_val = "";
											for (Object s : AUtil.SortToStringList(xls_list, ";")) {
												exl_val += s+",";
											}
											for (Object s : AUtil.SortToStringList(plm_list, ";")) {
												plm_val += s+",";
											}
										}
										//2-3-3-2-5-7.Page Three.
										if (plm_cell.getName().startsWith("Page Three.")) {
											// The PLM Page Three value is cut before "[":
											// "Red[R01]" compares as "Red".
											if (plm_val.indexOf("[") >0) {
												plm_val = plm_val.substring(0, plm_val.indexOf("["));
											}
										}
										
									}
									
									plm_val = plm_val.trim();
									exl_val = exl_val.trim();
									// Trimming comes after normalization, so spaces left by the
									// substring cuts are ignored.
									if (exl_val.equals(plm_val)) {
										// done
									} else {
										// A difference is logged as "■name:excel→plm". ◎ is
										// prefixed when the change-controlled property's string is
										// "923:Yes".
										tmp += "\t■"+("923:Yes".equals(ppt_chg_ctrl+"")?"◎":"")+
											plm_cell.getName()+":"+exl_val+"→"+plm_val;
									}
								} catch (Exception e) {
									e.printStackTrace();
									// The exception is rethrown with the field name. The row-level
									// catch then logs the partial line plus the error and goes on
									// to the next row.
									throw new Exception("比對欄位["+plm_cell.getName()+"]發生有問題:"+e);
								}
							}
						}
					}
					log.log(tmp+(tmp.endsWith("==>\t")?"\t□OK":""));
				} catch (Exception e) {
					log.log(tmp+"\t■錯誤發生："+e);
					e.printStackTrace();
				}
			} // rows
			
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				// Close failures are swallowed so they don't mask an earlier error.
				session.close();
			} catch (Exception e) {}
		}
	}
}
