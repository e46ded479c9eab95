/*
 * Connects a PLM change form to an ERP database. checkAndSubmit reloads the change in its own
 * session and numbers the next revisions. It then audits the change, and only if the audit leaves
 * no blocking messages does it run the prepared SQL in one ERP transaction and move the change to
 * its next workflow status. Each outcome is written to a text field on the change through
 * logTrackingMsg. The other static helpers supply default supply types and subinventories by
 * part-number prefix, translate GP parameters through an admin list, and build an SQL date
 * literal.
 */
package com.cyvivex.plm.tmpgp;

import com.agile.api.APIException;
import com.agile.api.ChangeConstants;
import com.agile.api.IAdminList;
import com.agile.api.IAgileList;
import com.agile.api.IAgileSession;
import com.agile.api.ICell;
import com.agile.api.IChange;
import com.agile.api.IItem;
import com.agile.api.IRow;
import com.agile.api.ITable;
import com.agile.api.ITwoWayIterator;
import com.agile.api.ItemConstants;
import com.cyvivex.plm.constants.AConstants;
import com.cyvivex.plm.tmpgp2.GiantplusErpAdapterUtil.BoundSqls;
import com.cyvivex.plm.util.AUtil;
import com.cyvivex.plm.utilobj.Ini;
import com.cyvivex.plm.utilobj.LogIt;

import java.sql.Connection;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class GiantplusErpAdapterUtil {
	
	/**
	 * A null code, or the text "null" in any case and spacing, is replaced by a default for 108,
	 * 116 and 226 parts; e.g. ("2261234", "NULL") gives "3", while ("999", null) still returns
	 * null.
	 */
	static String getCustomSupplyType(String partNumber, String supplyTypeCode){
		//供應類型為空時，依料號前三碼帶入預設值
		if(supplyTypeCode==null||supplyTypeCode.trim().toLowerCase().equals("null")){
			if(partNumber.startsWith("108")|| partNumber.startsWith("116")){
				return "6";
			}else if(partNumber.startsWith("226")){
				return "3";
			}
		}
		return supplyTypeCode;
	}
	
	/**
	 * The result is never null; every case that does not match returns the empty string.
	 */
	static String getCustomSubInv(String partNumber, int orgId){
		//僅料號前三碼為226的才帶入子庫存
		//orgId為142:D70線邊
		//orgId為144:H70線邊
		if(!partNumber.startsWith("226")){
			return "";
		}
		if(orgId==142){
			return "D70線邊";
		}else if(orgId==144){
			return "H70線邊";
		}
		return "";
	}
	/**
	 * A null orgName throws only for 226 parts, because the prefix check returns earlier for all
	 * others.
	 */
	static String getCustomSubInv(String partNumber, String orgName){
		//僅料號前三碼為226的才帶入子庫存
		//當OrgName以BD開頭:D70線邊
		//當OrgName以HC開頭:H70線邊
		if(!partNumber.startsWith("226")){
			return "";
		}
		if(orgName.startsWith("BD")){
			return "D70線邊";
		}else if(orgName.startsWith("HC")){
			return "H70線邊";
		}
		return "";
	}
	
	/**
	 * The steps run in order: revisions, audit, SQL, status. A failed audit therefore leaves the
	 * ERP untouched, but a failed status change comes after a committed SQL batch.
	 */
	public static void checkAndSubmit(IChange change,List<String> sqls, Ini ini, LogIt log)throws Exception{
		String chgNumber=change.getName();
		IAgileSession session=AUtil.getAgileSession(ini, "AgileAP");
		try{
			// Only the caller's change name is used; re-fetching it binds every later update and
			// the status change to this session, which the finally block closes.
			change=(IChange)session.getObject(3, chgNumber);
			log.log(2,"自動產生change新版次:"+change);
			GiantplusErpAdapterUtil.genNextRev(change);
			log.log(2,"執行Audit:"+change+":"+change.getStatus());
			String[] auditResults=GiantplusErpAdapterUtil.getAuditResult(change);
			log.log(3,auditResults[0]);
			log.log(3,auditResults[1]);
		
			// Only the blocking text in auditResults[0] stops submission; the skipped warnings and
			// the unrun SQL are appended to the message.
			if(auditResults[0].trim().length()>0){
				auditResults[0]+="\n"+auditResults[1];
				auditResults[0]+="\n表單發行檢查未通過，以下sql未執行，請調查原因==>";
				for(String sqlt :sqls){
					auditResults[0]+="\n"+sqlt;
				}
				GiantplusErpAdapterUtil.logTrackingMsg(change, log, "■ "+auditResults[0]);
				throw new Exception(auditResults[0].trim());
			}
			log.log(2,"執行批次Sql");
			String sqlt=GiantplusErpAdapterUtil.executeBatchSql(sqls, ini);
			// executeBatchSql reports failure through an "ERROR:" prefix instead of throwing, and
			// has already rolled back, so the change keeps its current status.
			if(sqlt.startsWith("ERROR:")){
				String tmp="執行資料庫變更指令發生錯誤，sql未成功執行，請調查原因==>\n"+sqlt;
				for(String sqlm :sqls){
					tmp+="\n"+sqlm;
				}
				tmp+="\n"+sqlt;
				log.log(tmp);
				GiantplusErpAdapterUtil.logTrackingMsg(change, log, "■ "+tmp);
				throw new Exception(tmp);
			}
			// This point is reached only after the commit, so an error here leaves the ERP changes
			// in place, as the message says.
			String msg=GiantplusErpAdapterUtil.changeToNextStatus(change);
			if(msg.startsWith("ERROR:")){
				msg="表單推進到下一站發生錯誤，但sql已執行，請調查原因==>"+msg+"\n"+sqlt;
				GiantplusErpAdapterUtil.logTrackingMsg(change, log, "■ "+msg);
				throw new Exception(msg);
			}
			log.log(2,"表單推進到下一站==>"+msg);
			// Success records the executed SQL with the "□" marker, while every failure path uses
			// "■".
			GiantplusErpAdapterUtil.logTrackingMsg(change, log, "□ "+sqlt);
		}finally{
			session.close();
		}
	}
	
	/**
	 * The audit map pairs a cell, possibly null, with a collection of APIExceptions. Each
	 * exception is either logged as skippable, rewritten as a blocking line, or ignored. Index 0
	 * of the result holds the blocking text, which is empty when the audit passes, and index 1
	 * holds the skipped entries.
	 */
	public static String[] getAuditResult(IChange change)throws Exception{
		if(change==null||change.getWorkflow()==null) throw new Exception("表單不存在或流程未指定");
        change.getSession().enableAllWarnings();
        String auditResult="";
        String auditSkip="";
        Map<?,?> results = change.audit();
        Iterator<?> it = results.entrySet().iterator(); 
        while (it.hasNext()) {
            Map.Entry<?, ?> entry = (Map.Entry<?, ?>) it.next();
            ICell cell = (ICell)entry.getKey();
            // The lengths are taken before and after the cell label so the label can be cut off
            // again when no blocking line follows it.
            int noLabel = auditResult.length();
            if(cell!=null){
            	auditResult+="【"+cell.getName()+"】";
            }
            int labelled = auditResult.length();
            for(Iterator<?> iterator = ((Collection<?>)entry.getValue()).iterator(); iterator.hasNext(); ){
                APIException ae = (APIException)iterator.next();
                //這些錯誤代碼與警告只記錄，不視為檢查失敗
                if (ae.getErrorCode().equals(180) ||
						ae.getErrorCode().equals(568) ||
						ae.getErrorCode().equals(1068) ||
						ae.getErrorCode().equals(447) ||
						ae.getMessage().startsWith("Warning:") ) {
                	auditSkip+=(auditSkip.length()>0?"\n":"")+"略過警告或錯誤：("+ae.getErrorCode() + ")" + ae.getMessage();
                    continue;
                }
				if (ae.getMessage().startsWith("The following required fields are missing:")) {
					String missing = ae.getMessage().replaceAll("The following required fields are missing:", "").trim();
					auditResult+=(auditResult.length()>0?"\n":"")+"必填欄位："+missing;
					continue;
				}
				// Besides the blocking line, this case edits data: each listed component loses its
				// site rows that have never been released. Lookup failures are swallowed so the
				// audit result is still returned.
				if (ae.getMessage().startsWith("Unreleased child:")) {
					String missing = ae.getMessage().replaceAll("Unreleased child:", "").trim();
					auditResult+=(auditResult.length()>0?"\n":"")+"料號無效："+missing;
					String msg=ae.getMessage();
					try {
						if(msg.indexOf("(")>-1&&msg.indexOf(")")>-1){
							// For "Unreleased child: (A:1, B:2)" the text between the first "("
							// and the last ")" splits into "A:1" and " B:2", and each piece yields
							// the item numbers A and B.
							String[] comps=msg.substring(msg.indexOf("(")+1, msg.lastIndexOf(")")).split(",");
							for (String c : comps) {
								IItem comp=(IItem)change.getSession().getObject(2, c.trim().split(":")[0]);
						        ITable siteTable = comp.getTable(ItemConstants.TABLE_SITES);
						        ITwoWayIterator itr = siteTable.getTableIterator();
						        List<IRow> siteToRemove=new ArrayList<IRow>();
						        while(itr.hasNext()) {
						        	IRow row = (IRow) itr.next();
						        	System.out.println(row.getReferent().getName());
						        	if(row.getValue(ItemConstants.ATT_SITES_FIRST_RELEASED_CHANGE).toString().length()==0){
						        		//尚未發行過的站別移除
						        		siteToRemove.add(row);
						        	}
						        }
						        // Rows are removed only after the iteration ends, so removal does
						        // not run inside the live table iterator.
						        for(IRow row:siteToRemove){
						        	siteTable.removeRow(row);
						        }
							}
						}
			        } catch (Exception ex) {
			            //ignore
			        }
					continue;
				}
				if (ae.getMessage().startsWith("Not all approvers responded.")) {
					continue;
				}
                if(ae.getMessage().startsWith("No errors or warnings.")){
                	continue;
                }
				auditResult+=(auditResult.length()>0?"\n":"")+"例外 : ("+ae.getErrorCode() + ")" + ae.getMessage();
            }
            // E.g. a label followed only by skipped warnings leaves auditResult as it was before
            // this entry.
            if(auditResult.length()==labelled) auditResult=auditResult.substring(0, noLabel);
        }
		return new String[]{auditResult,auditSkip};
	}


	/**
	 * Refreshes the change, then moves it to its default next status with warnings disabled.
	 * Returns the new status name, or "ERROR:" text in place of an APIException.
	 */
	public static String changeToNextStatus(IChange change){
		try{
	        change.getSession().disableAllWarnings();
	        change.refresh();
	        change.changeStatus(change.getDefaultNextStatus(), false, "", false, false, null, null, null, null, false);
	        change.getSession().enableAllWarnings();
	        return change.getStatus().getName();
		}catch (APIException e) {
			e.printStackTrace();
			return "ERROR:"+e.toString()+",change:"+change;
		}
	}
	
    /**
     * Affected-item rows with a sites value are left alone. The other rows get one more than the
     * highest numeric revision of their item; e.g. revisions "1", "2", "A" give "3", and none that
     * parse gives "1".
     */
    public static void genNextRev(IChange change) throws APIException{
        ITable table = change.getTable(ChangeConstants.TABLE_AFFECTEDITEMS); 
        ITwoWayIterator itr = table.getTableIterator();
        while(itr.hasNext()) { 
            IRow row = (IRow) itr.next();      
            if (row.getValue(ChangeConstants.ATT_AFFECTED_ITEMS_SITES).toString().length()>0) {
                continue;
            }
            int revNum=0;
            IItem itm = (IItem)row.getReferent();
            Iterator<?> it = itm.getRevisions().entrySet().iterator(); 
            while (it.hasNext()) {
                Map.Entry<?, ?> entry = (Map.Entry<?, ?>) it.next();
                try{
                    if (Integer.parseInt(entry.getValue().toString())>revNum){
                        revNum=Integer.parseInt(entry.getValue().toString());
                    }                   
                }catch(Exception e){}
            }
            String rev=(revNum+1)+"";           
            row.setValue(ChangeConstants.ATT_AFFECTED_ITEMS_NEW_REV,rev);
        }
    }

	/**
	 * Looks up the GP_Parameter admin list entry whose value is "parameter name_parameterId".
	 * @param session Agile session
	 * @param parameterIndex index selecting the parameter name
	 * @param parameterId value of the parameter
	 * @return description of the matching list entry, or parameterId if none matches
	 * @throws Exception
	 */
	public static String getGpParameterId(IAgileSession session,int parameterIndex,String parameterId)throws Exception{
		// An index outside the switch leaves the label empty, so the key becomes "_"+parameterId;
		// e.g. index 13 with id "2" looks for "Supply Type_2".
		String tmp="";
		switch(parameterIndex){
			case 1:tmp="Make Or Buy";break;
			case 2:tmp="Inventory Planning Method";break;
			case 3:tmp="Source Type";break;
			case 8:tmp="Safety Stock";break;
			case 13:tmp="Supply Type";break;
			case 19:tmp="Planning Method";break;
			case 20:tmp="Forecast Control";break;
			case 21:tmp="Pegging";break;
			case 22:tmp="Round Order Quantities";break;
			case 24:tmp="Reduce MPS";break;
			case 25:tmp="Planning Time Fence";break;
		}
		tmp=tmp+"_"+parameterId;
		IAdminList gpParameterList=session.getAdminInstance().getListLibrary().getAdminList("GP_Parameter");
		IAgileList ial=gpParameterList.getValues();
		Collection<?> col=ial.getChildNodes();
		Iterator<?> itr=col.iterator();
		while(itr.hasNext()){
			IAgileList listItem=(IAgileList)itr.next();
			if(listItem.getValue().equals(tmp)) {
				return listItem.getDescription();
			}
		}
		return parameterId; //若沒有匹配table資料就return original parameterId
	}
	
	/**
	 * Every statement runs on one connection with auto-commit off, so the batch and any BoundSqls
	 * statements commit or roll back together. Lines starting with "--" are only echoed. Success
	 * returns all lines, each ended by ";\n".
	 */
	public static String executeBatchSql(List<String> sqls,Ini ini) throws Exception{
		Connection conE=null;
		StringBuffer sb=new StringBuffer();
		try{
			conE=AUtil.getOracleDbConn(ini.getValue("ErpInterface", "driver"),ini.getValue("ErpInterface", "url"),ini.getValue("ErpInterface", "user"),ini.getValue("ErpInterface", "pass"));
			conE.setAutoCommit(false);
			Statement stmt=conE.createStatement();
			for(int k=0;  k<sqls.size();k++){
				String s=sqls.get(k);
				sb.append(sqls.get(k)+";\n");
				if(!s.startsWith("--")){
					if(sqls instanceof BoundSqls){
						((BoundSqls)sqls).execute(conE, s);
					}else{
						stmt.addBatch(sqls.get(k));
					}
				}
			}
			stmt.executeBatch();
			conE.commit();
			stmt.close();
			System.out.println(sb.toString());
		}catch(Exception e){
			// Rolling back here undoes BoundSqls statements already executed on the shared
			// connection as well as the batch.
			try{conE.rollback();}catch(Exception ee){}
			try{conE.close();}catch(Exception ee){}
			return "ERROR:"+e.toString()+"\n"+sb.toString();
		}finally{
			try{conE.close();}catch(Exception ee){}
		}
		return sb.toString();
	}
	
	/**
	 * AConstants.SYS_DATE_FORMAT has to render the 'yyyy/mm/dd hh24:mi:ss' pattern given to
	 * to_date, or Oracle rejects the literal.
	 */
	public static String getSysdateForSql(){
		return "to_date('"+AConstants.SYS_DATE_FORMAT.format(Calendar.getInstance().getTime())+"','yyyy/mm/dd hh24:mi:ss')";
	}

	// long messages are truncated and the log file is attached to the change instead
	public static void logTrackingMsg(IChange change,LogIt log,String msg){
		try{
			log.log(msg);
			// A message of 3801 characters keeps its first 3800 and gains "...(Continue)"; the log
			// file is deleted only once it is attached.
			if(msg.length()>3800) {
				msg=msg.substring(0,3800)+"...(Continue)";
				try {
					// The full log survives as an attachment on the change, while only the
					// truncated text goes into the field.
					change.getTable(ChangeConstants.TABLE_ATTACHMENTS).createRow(log.getLogFilePath());
					log.deleteLogFile();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// Any failure in this method is swallowed, so logging never replaces the exception
			// that callers throw next.
			change.setValue(ChangeConstants.ATT_PAGE_TWO_MULTITEXT10, msg);
		}catch(Exception ee){}
	}
}
