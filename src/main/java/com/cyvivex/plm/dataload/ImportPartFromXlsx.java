/*
 * Reads the third sheet of a fixed spreadsheet and, for each data row, checks that the assembly
 * number in column D exists in Agile. It then fetches or creates the part in column E and stamps
 * the part with a newly drawn Assembly auto-number. A missing assembly, or any other exception,
 * stops the run; the exception is printed and the session is closed.
 */
package com.cyvivex.plm.dataload;

import com.agile.api.IAgileClass;
import com.agile.api.IAgileSession;
import com.agile.api.IItem;
import com.agile.api.ItemConstants;
import com.cyvivex.plm.util.AUtil;
import com.cyvivex.plm.util.PoiUtil;
import com.cyvivex.plm.utilobj.LogIt;

import java.io.File;
import java.util.Iterator;

import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;

/*
 * 匯入料件
 */
public class ImportPartFromXlsx {

	public static void main(String[] args) throws Exception{

		IAgileSession session = null;
		LogIt          log = new LogIt("匯入測試資料");
        try{
    		File  file = new File("D:\\Workspace\\Presale\\demo\\for plmdemo (new)\\BOM樣本.xlsx");
			Workbook wb = WorkbookFactory.create(file);
			log.log("Load XLSX : "+ file);

			log.log("Get IAgileSession  | SDK登入Agile服務器");
			session = AUtil.getAgileSession("http://plmdemo.example:7001/Agile", "admin", "<password>");
			log.log(1,"Get IAgileSession="+session.getCurrentUser());
			log.log(1,"Get IAgileSession="+AUtil.getWebServerURL(session));
    		
			// Only sheet index 2 is read, and its row 0 is treated as a header.
			Sheet   sh = wb.getSheetAt(2);
			log.log("TAB: ["+sh.getSheetName()+"]");
        	IAgileClass   iacA = session.getAdminInstance().getAgileClass("Assembly");
        	IAgileClass   iacP = session.getAdminInstance().getAgileClass("Part");
    		Iterator<Row> rit  = sh.iterator();
    		while(rit.hasNext()){
    			Row r = rit.next();
    			if(r.getRowNum()<1)continue;
				// Columns D to H hold assembly number, part number, quantity, unit of measure and
				// description.
				String asm   = PoiUtil.getCellValueToString(r.getCell(3));
				String prt   = PoiUtil.getCellValueToString(r.getCell(4));
				String qty   = PoiUtil.getCellValueToString(r.getCell(5));
				String uom   = PoiUtil.getCellValueToString(r.getCell(6));
				String desc  = PoiUtil.getCellValueToString(r.getCell(7));
				
				// object type 2: item
				IItem itmAsm   = (IItem)session.getObject(2, asm);
				// A missing parent stops the whole run, and the catch below prints the exception.
				if(itmAsm==null)throw new Exception("父階料號不存在："+asm);

				itmAsm.getTable(ItemConstants.TABLE_BOM);
				
				IItem itmPrt   = (IItem)session.getObject(2, prt);
				// The description is set only when the part is created, so existing parts keep
				// theirs.
				if(itmPrt==null){
					itmPrt   = (IItem)session.createObject(iacP, prt); 
					itmPrt   .setValue(ItemConstants.ATT_TITLE_BLOCK_DESCRIPTION, desc);
				}
				
				// Every row draws a new number from the first auto-number source of the Assembly
				// class, even for an existing part. That number overwrites the part's Page Two
				// Text13 field.
				String tmp = iacA.getAutoNumberSources()[0].getNextNumber();
				log.log(1,tmp);
				itmPrt .setValue(ItemConstants.ATT_PAGE_TWO_TEXT13, tmp);
			}
		
        }
        catch(Exception e){
        	e.printStackTrace();
        }
        finally{
    		// Close failures, including when login never happened, are ignored.
    		try{session.close();}
    		catch(Exception e){}
        }
	}
	
}
