/*
 * Writes spreadsheet values into the redline Page Three of every affected item on one fixed
 * change. It uses the same workbook layout as the comparison run. For each affected item, it
 * switches the item to that change's revision and scans the sheet from row 3 for the row whose
 * column 0 equals the item number. Each column that resolves to a Page Three cell with a different
 * value is set on the redline row. List attributes are first mapped to a list entry, and an
 * obsolete entry is enabled just long enough to set it.
 */
package com.cyvivex.plm.dataload;

import com.agile.api.ChangeConstants;
import com.agile.api.IAdmin;
import com.agile.api.IAdminList;
import com.agile.api.IAgileList;
import com.agile.api.IAgileSession;
import com.agile.api.IAttribute;
import com.agile.api.ICell;
import com.agile.api.IChange;
import com.agile.api.IItem;
import com.agile.api.IListLibrary;
import com.agile.api.IProperty;
import com.agile.api.IRow;
import com.agile.api.ITable;
import com.agile.api.ITwoWayIterator;
import com.agile.api.ItemConstants;
import com.agile.api.PropertyConstants;
import com.cyvivex.plm.util.AUtil;
import com.cyvivex.plm.util.PoiUtil;
import com.cyvivex.plm.utilobj.LogIt;

import java.io.File;
import java.util.Iterator;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;

public class FixAdataPartDo {

	public static void main(String[] args) {
		IAgileSession session = null;
		// 0.準備
		LogIt log = new LogIt("Fix ACME Data Error Do");
		
		log.log("Get IAgileSession "+ " | " +"SDK登入Agile服务器");
		// The session is opened outside the try, so a login failure is not caught here.
		session = AUtil.getAgileSession("http://192.168.0.146:7001/Agile", "USERNAME", "PASSWORD");
		try {
			// 1.取得Excel
				File xlsx_file = new File("D:\\Workspace\\PLM\\Projects\\ACME\\fix_data_0210\\異動清單0202-0206-ALL.xlsx");
				Workbook wb = WorkbookFactory.create(xlsx_file);
				log.log("Load XLSX : " + xlsx_file);
			
			// 2.取得卡片sheet
				Sheet sht0 = wb.getSheetAt(0);
				Row rowAttrApiName = sht0.getRow(0);
			
			
			// -----------------------------------
			IChange chg = (IChange) session.getObject(3,"MD0000000152"); // 3: change object type
			log.log(chg);
			
			IAdmin admin = session.getAdminInstance();
			IListLibrary iListlib = admin.getListLibrary();
			
			ITwoWayIterator affItmItr = null;
			
			// 取得ChangeAffectedItems
			ChangeAI: {
				ITable tbl = chg.getTable(ChangeConstants.TABLE_AFFECTEDITEMS);
				// The referent iterator yields the affected items themselves rather than table
				// rows.
				affItmItr = tbl.getReferentIterator( );
			}
			
			// Loop AffectedItems
			while (affItmItr.hasNext()) {
				IItem item = (IItem) affItmItr.next();
				// Setting the revision to this change makes the redline table read below the one
				// pending on the change.
				item.setRevision(chg);
				log.log(1, item);
				
				// Loop ExecelRow
				Iterator<Row> ri = sht0.iterator();
				while (ri.hasNext()) {
					Row row = ri.next();
					
					if (row.getRowNum()<3) continue; // skip title
					
					String partno = PoiUtil.getCellValueToString(row.getCell(0)); // 料號
					if (!partno.equals(item.getName())) continue;
					// Loop Cell
					for (int j=1; j<row.getLastCellNum(); j++) {
						Cell cell = row.getCell(j);
						String attr_apiname = PoiUtil.getCellValueToString(rowAttrApiName.getCell(j)); // apiname
						
						// checking attribute
						Object attr_id = null;
						// Unlike the comparison run, short numeric identifiers are not parsed.
						// Columns that are neither "Page Three." names nor API names longer than 4
						// characters are skipped.
						if (attr_apiname.startsWith("Page Three.")) {
							attr_id = attr_apiname;
						} else if (attr_apiname.length()>4) {
							for (IAttribute a : item.getAgileClass().getAttributes()) {
								if (a.getAPIName().toLowerCase().equals(attr_apiname.toLowerCase())) {
									attr_id = a.getId();
									break;
								}
							}
						}
						if (attr_id==null) continue;
						
						// checking value
						String val_xls = PoiUtil.getCellValueToString(cell);
						
						// checking plm cell
						ICell plm_cell = item.getCell(attr_id);
						if (plm_cell==null) continue;
						if (!plm_cell.getName().startsWith("Page Three.")) continue; // only redline Page Three is written
						
						// compare value
						String val_plm = plm_cell.getValue()+"";
						val_plm = val_plm.trim();
						val_xls = val_xls.trim();
						if (val_xls.equals(val_plm)) {
							// done
						} else {
							log.log(2, "Update 《"+plm_cell.getName()+"》 from 【"+val_plm+"】 to 【"+val_xls+"】");
							
							// item page three
							ITable tbl = item.getTable(ItemConstants.TABLE_REDLINEPAGETHREE);
							Iterator<?> it = tbl.getTableIterator();
							// Only the first redline row is written, and it is taken without a
							// hasNext check.
							IRow redPage3Row = (IRow)it.next();
							
							if (plm_cell.getDataType()==4) {// list
								IProperty ppt_list = plm_cell.getAttribute().getProperty(PropertyConstants.PROP_LIST);
								log.log(4, "get list ==>" + ppt_list.getValue());
								IAdminList list = iListlib.getAdminList(ppt_list.getValue()+"");
								IAgileList values = list.getValues();
								IAgileList target = null;
								// first try an entry of the form "<value>[...]"
								for ( Iterator cv = values.getChildNodes().iterator(); cv.hasNext(); )
								{
									IAgileList o = (IAgileList) cv.next();
									// An entry of the form "value[…]" is preferred: Excel "Red"
									// picks "Red[R01]", the display form the comparison run strips
									// back to "Red".
									if ((o.getValue()+"").startsWith(val_xls+"[")) {
										target = o;
										break;
									} 
								}
								if (target==null) { // then an entry equal to the value
									for ( Iterator cv = values.getChildNodes().iterator(); cv.hasNext(); )
									{
										IAgileList o = (IAgileList) cv.next();
										if ((o.getValue()+"").equals(val_xls)) {
											target = o;
											break;
										} 
									}
								}
								// With no matching entry, nothing is written for this cell; the
								// miss is only logged.
								if (target==null) log.log(4, "■找不到list value:"+val_xls);
								log.log(4, "target=="+(target==null ? null : target.getValue()));
								
								// An obsolete entry is made active, the list is saved, and the
								// value is set. The entry is then marked obsolete again and the
								// list is saved a second time, also when setting the value fails.
								if (target!=null && target.isObsolete()) {
									// if disable , need to enable first
									log.log(4, target.getValue()+" is disable, need to enable ");
									target.setObsolete(false); // enable it for setting value
									// setValues stores the changed entry on the admin list; the
									// value can be set only after this.
									list.setValues(values);
									log.log(4, "enable!");	
									
									try {
										redPage3Row.getCell(plm_cell.getId()).setValue(target.getValue());
										log.log(4, "setvalue!");
									} finally {
										// disable again
										target.setObsolete(true);
										list.setValues(values);
										log.log(4, "disable!");
									}
								} else if (target!=null) {
									// set value
									redPage3Row.getCell(plm_cell.getId()).setValue(target.getValue());
								}
								
							} else { // not a list
								redPage3Row.getCell(plm_cell.getId()).setValue(val_xls);
							}
							
						}
					} // cell
					// Only the first row with this part number is applied, and later duplicate
					// rows are ignored.
					break; // only the first matching row is applied
				} // rows
			}
			// -----------------------------------
			
		} catch (Exception e) {
			// The only catch is outside the item loop, so any failure ends the run for all
			// remaining items.
			e.printStackTrace();
		} finally {
			try {
				session.close();
			} catch (Exception e) {}
		}
	}
}
