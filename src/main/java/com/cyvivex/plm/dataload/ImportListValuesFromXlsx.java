/*
 * Reads every sheet of a spreadsheet and loads its rows into Agile admin lists over an SDK
 * session, creating any list that is missing. Row 0 of a sheet is a header whose width decides
 * whether the sheet's lists are cascaded. Each later row is read as value and API-name pairs: the
 * first pair names the list, and the remaining pairs are its values. genAPIName fills in or cleans
 * up each API name, and loadOrCreateAgileListObj finds or builds the list. Errors from cascaded
 * values are collected in errList and printed after all sheets.
 */
package com.cyvivex.plm.dataload;

import com.agile.api.APIException;
import com.agile.api.IAdminList;
import com.agile.api.IAgileList;
import com.agile.api.IAgileSession;
import com.agile.api.IListLibrary;
import com.cyvivex.plm.util.AUtil;
import com.cyvivex.plm.util.PoiUtil;
import com.cyvivex.plm.utilobj.LogIt;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;

/*
 * 匯入list資料
 */
public class ImportListValuesFromXlsx {

	public static void main(String[] args){

		IAgileSession session = null;
		LogIt          log = new LogIt("匯入list");
		List<String>   errList = new ArrayList<String>();
		try{
			File  file     = new File("import_list_sample.xlsx");
			Workbook wb = WorkbookFactory.create(file);
			log.log("Load XLSX : "+ file);

			log.log("Get IAgileSession  | SDK登入Agile服務器");
			session = AUtil.getAgileSession(
					"http://plmap.example:7001/Agile", "admin", "<password>");
			log.log(1,"Get IAgileSession="+session.getCurrentUser());
			log.log(1,"Get IAgileSession="+AUtil.getWebServerURL(session));

    		{
				Sheet   sh = null;
				// listLib is shared by all sheets, while toplist and toplistApiName are reset for
				// each sheet so a list from the previous sheet is not reused.
				IListLibrary listLib  = session.getAdminInstance().getListLibrary();
				IAdminList   toplist  = null;
				String       toplistApiName = "";
				for(int sheetIdx=0;sheetIdx<wb.getNumberOfSheets();sheetIdx++){
	    			sh = wb.getSheetAt(sheetIdx);
	    			log.log("Sheet: ["+sh.getSheetName()+"]");
	    			if(sh.getRow(0)==null)continue; // an empty sheet
	    			
	    			toplist            = null;
	    			toplistApiName     = "";
	    			boolean cascade    = false;
	    			// Any header cell beyond column D (index above 3) marks the whole sheet as
	    			// cascaded; a header with six cells, for example, gives cascade true.
	    			for(Cell c : sh.getRow(0)){
	    				if(c.getColumnIndex()>3)cascade = true;
	    			}
	    			log.log(1,"Cascade:"+cascade);
		    		Iterator<Row> rit=sh.iterator();
		    		while(rit.hasNext()){
		    			Row r = rit.next();
		    			if(r.getRowNum()<1)continue;
	    				List<String> rowdata = new ArrayList<String>();
		    			// Cells are read in pairs: an even index holds a display value and the odd
		    			// index after it holds that value's API name.
		    			for(int i=0;i<r.getLastCellNum();i++){
		    				Cell c = r.getCell(i);
		    				String tmp="";
		    				// A cell that cannot be read counts as empty.
		    				try{ tmp=PoiUtil.getCellValueToString(c);}
		    				catch(Exception exc){}
		    				// Line breaks are removed, and ASCII comma, colon and semicolon are
		    				// replaced with their full-width forms.
		    				tmp=tmp.trim().replaceAll("\n\r","").replaceAll("\r\n","")
		    						.replaceAll("\n","").replaceAll("\r","")
		    						.replaceAll(",","，")
		    						.replaceAll(":","：")
		    						.replaceAll(";","；");
		    				if(i%2==0&&tmp.length()==0)break; //to allow match pairs only

		    				// An empty API cell takes genAPIName of the value before it, and a
		    				// filled API cell is also passed through genAPIName; a value "Red Box"
		    				// with an empty API cell gives "RedBox".
		    				rowdata.add( 
		    						(i%2==1&&tmp.length()==0)
		    						  ? genAPIName(rowdata.get(i-1))
		    						  : (i%2==1&&tmp.length()>0) 
		    						    ?  genAPIName(tmp)
		    						    :   tmp
		    						);
		    			}
		    			if(rowdata.size()>2&&rowdata.size()%2==1)rowdata.add(genAPIName(rowdata.get(rowdata.size()-1))); // last value without an API cell
		    			// Rows without at least a list name and list API name are skipped.
		    			if(rowdata.size()<2)continue;
		    			// The list is looked up only when the API name differs from the previous
		    			// row, so rows for one list should be adjacent to avoid repeated lookups.
		    			if(!toplistApiName.equals(rowdata.get(1))){
		    				toplistApiName=rowdata.get(1);
		    				toplist = loadOrCreateAgileListObj(listLib,rowdata.get(0), rowdata.get(1), "",
		    						true, cascade);
	    					log.log(1,"LIST:"+toplist);
		    			}
		    			if(toplist==null||r.getRowNum()<1||rowdata.size()<4)continue; // a row without a value only loads or creates the list
		    			
		    			if(!cascade){
			    			// The existing value with API name rowdata[3] has its display text
			    			// overwritten by rowdata[2]; if there is none, a new child is added.
			    			// The whole value set is then written back.
			    			IAgileList childlist = toplist.getValues();
			    			boolean lvInList=false;
			    			Object  lv = null;
			    			for(Object tmplv : childlist.getChildNodes()){
				    			if( ((IAgileList)tmplv).getAPIName().equals(rowdata.get(3)) )lvInList=true;
				    			if(lvInList){lv= tmplv;break;}
			    			}
			    			if(!lvInList)lv= childlist.addChild(rowdata.get(2),rowdata.get(3));
			    			
			    			((IAgileList)lv).setValue(rowdata.get(2));
			    			toplist.setValues(childlist);
							log.log(2,"(add list value) "+rowdata.get(2));	
			    		}
			    		else{
			    			// each value/API-name pair adds one more level to the "|"-joined cascade path
			    			String lvstr="";
			    			// i is advanced twice per pass; for a row L, LAPI, A, a1, B, b1 this
			    			// adds "A" with API a1 and then "A|B" with API b1.
			    			for(int i=2;i<rowdata.size();i++){
				    			IAgileList childlist = toplist.getValues();
				    			lvstr = lvstr+(lvstr.length()>0?"|":"")+rowdata.get(i++);
				    			// genAPIName leaves an already generated name unchanged, because
				    			// such a name holds only allowed characters and is at least five
				    			// long.
				    			String api = genAPIName((i>=rowdata.size()) ? "":rowdata.get(i));
				    			childlist.addChild(lvstr,api);
				    			log.log(2,"(to add list value) "+lvstr+",api=="+api);
				    			
				    			// A "Duplicate API name" failure, such as a parent level already
				    			// added by an earlier row, is skipped silently; any other failure
				    			// is logged and kept for the final report.
				    			try{toplist.setValues(childlist);}
				    			catch(APIException ea){
				    				if(!ea.getMessage().startsWith("Duplicate API name"))
					    				errList.add("[ERROR]"+ea.getMessage()
					    				+":(to add list value) "+lvstr+",api=="+api);
				    				if(!ea.getMessage().startsWith("Duplicate API name")) log.log(3,ea.getMessage());
				    			}
			    			}
			    		}
		    		}
				}
				log.logSeparatorBar();
				log.log("以下錯誤訊息");
				if(errList.size()>0)for(String tmpstr : errList){log.log(tmpstr);}
    		}
        }
        catch(Exception e){
        	// Any exception ends processing of all remaining rows and sheets.
        	e.printStackTrace();
        }
        finally{
    		// Failures while closing, including when no session was obtained, are ignored.
    		try{session.close();}
    		catch(Exception e){}
        }
	}

	/*
	 * 已有apid直接叫回(不管其他參數是否相同)，否則用所有參數建出新物件
	 */
	static public IAdminList loadOrCreateAgileListObj(IListLibrary listLib,
			String listname,String listapi, String desc, boolean enabled, boolean isCascaded) throws APIException {
		IAdminList retList = listLib.getAdminList(listapi);
		if(retList!=null)return retList;
		
		// Attributes for the new list are keyed by the IAdminList attribute constants.
		HashMap<Integer, Object> listParams = new HashMap<Integer, Object>();
		listParams.put(IAdminList.ATT_NAME,        listname);
		listParams.put(IAdminList.ATT_DESCRIPTION, desc);
		listParams.put(IAdminList.ATT_APINAME,     listapi);
		listParams.put(IAdminList.ATT_ENABLED,     enabled);
		listParams.put(IAdminList.ATT_CASCADED,    isCascaded);

		return listLib.createAdminList(listParams);
	}

	///  [A-Z] / [a-z] / [0-9] / [_] 
	public static String genAPIName(String in){
		String apiname = "";
		// Only ASCII letters, digits and underscore survive, so text such as Chinese reduces to a
		// short result and gets the generated prefix.
		for(char c :in.toCharArray()){
			if((c>='0'&&c<='9')
					||(c>='a'&&c<='z')
					||(c>='A'&&c<='Z')
					||(c=='_')
					)apiname+=c;
		}
		// Names shorter than 5 characters get a prefix. For example, "ab" becomes "TmpAPI_" plus
		// six hex digits of the input's hash plus "_ab", so the same input gives the same name.
		if(apiname.length()<5)apiname="TmpAPI_"+String.format("%06X", in.hashCode()&0xFFFFFF)+"_"+apiname;
		return apiname;
	}
	
}
