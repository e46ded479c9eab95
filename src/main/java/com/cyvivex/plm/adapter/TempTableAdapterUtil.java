/*
 * Carries a change through release. checkAndSubmit reloads the change under a separate AgileAP
 * session and gives each affected item without a site the next numeric revision. It then audits
 * the change, runs the supplied SQL as one transaction and only then moves the change to its
 * default next status. A failure at any of these steps is written to a multi-text field on the
 * change through logTrackingMsg and rethrown as an Exception. executeBatchSql and
 * changeToNextStatus report failure by returning a string that starts with "ERROR:" rather than by
 * throwing, which is why checkAndSubmit tests results with startsWith.
 */
package com.cyvivex.plm.adapter;

import com.agile.api.APIException;
import com.agile.api.ChangeConstants;
import com.agile.api.IAgileSession;
import com.agile.api.ICell;
import com.agile.api.IChange;
import com.agile.api.IItem;
import com.agile.api.IRow;
import com.agile.api.ITable;
import com.agile.api.ITwoWayIterator;
import com.cyvivex.plm.constants.AConstants;
import com.cyvivex.plm.util.AUtil;
import com.cyvivex.plm.utilobj.Ini;
import com.cyvivex.plm.utilobj.LogIt;

import java.sql.Connection;
import java.sql.Statement;
import java.util.Calendar;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * SAP TempTable适配器
 */
public class TempTableAdapterUtil {


	
	/**
	 * 產生新版次、執行Audit、執行批次Sql，全部成功後將表單推進到下一站
	 * @param chg					---表单对象
	 * @throws Exception			---Audit未通過、Sql執行失敗或表單推進失敗
	 */
	public static void checkAndSubmit(IChange chg,List<String> sqls,Ini ini,LogIt log) throws Exception{
		// The name is read before chg is replaced by the copy loaded through the AgileAP session,
		// so all later edits go through that session.
		String chgNumber = chg.getName();

		//用AgileAP session重新获取chg
		IAgileSession session = AUtil.getAgileSession(ini, "AgileAP");
		try{
			chg = (IChange)session.getObject(3, chgNumber);

			//生成下一版次
			log.log(2,"自動產生change新版次:"+chg);
			genNextRev(chg);
		
			//执行AUDIT
			log.log(2,"執行Audit:"+chg+":"+chg.getStatus());
			String[] result = getAuditResult(chg);
			log.log(3,result[0]);
			log.log(3,result[1]);
			// Any non-blank blocking audit text stops the flow before any SQL runs; the skipped
			// warnings in result[1] are only added to the message.
			if(result[0].trim().length()>0){
				//不能提交
				result[0] = result[0]+"\n"+result[1];
				result[0] = result[0]+"\n表單發行檢查未通過，以下sql未執行，請調查原因==>";
				for(String s:sqls)result[0] = result[0]+"\n"+s;
				logTrackingMsg(chg,log,"■ "+result[0]);
				throw new Exception(result[0].trim());
			}
			log.log(2,"執行批次Sql");
			String sqlt = TempTableAdapterUtil.executeBatchSql(sqls,ini);
			if(sqlt.startsWith("ERROR:")){
				String tmp = "執行資料庫變更指令發生錯誤，sql未成功執行，請調查原因==>\n"+sqlt;
				for(String s:sqls)tmp = tmp+"\n"+s;
				tmp = tmp+"\n"+sqlt;
				log.log(tmp);
				logTrackingMsg(chg,log,"■ "+tmp);
				throw new Exception(tmp);
			}
			// The status change happens only after the SQL has committed, so an "ERROR:" here is
			// reported as a failure whose SQL has already run.
			String changeStatusResult = changeToNextStatus(chg);
			if(changeStatusResult.startsWith("ERROR:")){
				String tmp = "表單推進到下一站發生錯誤，但sql已執行，請調查原因==>"+changeStatusResult+"\n"+sqlt;
				logTrackingMsg(chg,log,"■ "+tmp);
				throw new Exception(tmp);
			}
			log.log(2,"表單推進到下一站==>"+changeStatusResult);
			// On success the executed SQL listing is stored on the change with a □ prefix, while
			// every failure path uses ■.
			logTrackingMsg(chg,log,"□ "+sqlt);
		}finally{
			session.close();
		}
	}
	
	


	
	/*
	 * 	執行表單Audit，取回結果
	 * 	回傳String[2]：[0]:錯誤清單 [1]:略過的警告或錯誤
	 */
	public static String[] getAuditResult(IChange chg) throws Exception{
		if(chg==null||chg.getWorkflow()==null)throw new Exception("表單不存在或流程未指定");
		chg.getSession().enableAllWarnings();
		String auditResult = "";
		String auditSkip = "";
		// audit() maps each cell to a collection of APIExceptions; the key may be null, and then
		// no cell header is written.
		Map<?,?> auditReturn = chg.audit();
		for(Iterator<?> i=auditReturn.entrySet().iterator(); i.hasNext(); ) {
			Map.Entry<?,?> entry = (Map.Entry<?,?>)i.next();
			ICell c = (ICell)entry.getKey();
			// resultLen marks where this entry's text begins, so an unused header can be removed
			// afterwards.
			int resultLen = auditResult.length();
			if(c!=null)auditResult = auditResult + "【"+c.getName()+"】";
			for(Iterator<?> j = ((Collection<?>)entry.getValue()).iterator(); j.hasNext(); ){
				APIException e = (APIException) j.next();
				int errCode = e.getErrorCode();
				/*
				 * 以下错误代码及Warning可以跳过不处理：180、568、1068、447
				 * */
				if(errCode==180||errCode==568
						||errCode==1068||errCode==447
						||e.getMessage().startsWith("Warning:")){
					// Skipped codes and messages starting with Warning: go only into the second
					// element, so they never block submission.
					auditSkip = auditSkip + (auditSkip.length()>0?"\n":"") +"略過警告或錯誤："+"("+e.getErrorCode()+")"+e.getMessage();
					continue;
				}
				if(e.getMessage().startsWith("The following required fields are missing:")){
					auditResult = auditResult + (auditResult.length()>0?"\n":"") +"必填欄位："+e.getMessage().replaceAll("The following required fields are missing:", "").trim();
				}else if(e.getMessage().startsWith("Unreleased child:")){
					auditResult = auditResult + (auditResult.length()>0?"\n":"") +"料號無效："+e.getMessage().replaceAll("Unreleased child:", "").trim();
				}else if(e.getMessage().startsWith("Not all approvers responded.")
						||e.getMessage().startsWith("No errors or warnings.")
						){
					//不處理
				}else{
					auditResult = auditResult + (auditResult.length()>0?"\n":"") +"例外 : ("+e.getErrorCode()+")"+e.getMessage();
				}
			}
			// If nothing followed the 【name】 header, whose length is the name length plus the two
			// bracket characters, the header is cut off. For example, a cell named Desc adds 6
			// characters, and if the text grew by exactly 6 it is cut back to resultLen.
			if(c!=null && auditResult.length()==resultLen+c.getName().length()+2)auditResult = auditResult.substring(0,resultLen);
		}
		return new String[]{auditResult,auditSkip};
	}
	
	
	
	
	/*
	 * 表單推進到下一站
	 * 回傳下一站的狀態，失敗時回傳ERROR:開頭的錯誤訊息
	 * */
	public static String changeToNextStatus(IChange chg){
		try{
			// Warnings are turned off so they do not hold up changeStatus, and refresh reloads the
			// change before its default next status is read.
			chg.getSession().disableAllWarnings();//關閉警告
			chg.refresh();
			chg.changeStatus(chg.getDefaultNextStatus(), false, "",false,false,null,null,null,null,false);
			chg.getSession().enableAllWarnings();//重新打開
			// The returned name is the status read after the move, which checkAndSubmit logs as
			// the new station.
			return chg.getStatus().getName();
		}catch(APIException e){
			e.printStackTrace();
			return "ERROR:"+e.toString()+",change:"+chg;
		}
	}
	
	
	
	
	/*
	 * 自動產生change新版次
	 * @parameter Change chg				---表單物件
	 * */
	public static void genNextRev(IChange chg) throws APIException{	
		ITable affectedItemTable = chg.getTable(ChangeConstants.TABLE_AFFECTEDITEMS);
		ITwoWayIterator affectedItemAgileIter = affectedItemTable.getTableIterator();
		while(affectedItemAgileIter.hasNext()){
			IRow row = (IRow) affectedItemAgileIter.next();
			// Rows with a non-empty sites value are skipped, so only rows without a site get a new
			// revision.
			if(row.getValue(ChangeConstants.ATT_AFFECTED_ITEMS_SITES).toString().length()>0)continue;
			int revNum = 0;
			IItem itm = (IItem) row.getReferent();
			// The highest revision that parses as an integer is kept; non-numeric revisions are
			// dropped by the empty catch, and if none is numeric revNum stays 0.
			for(Iterator<?> i=itm.getRevisions().entrySet().iterator();i.hasNext();){
				Map.Entry<?,?> e = (Map.Entry<?, ?>) i.next();
				try{
					if(Integer.parseInt(e.getValue().toString())>revNum)revNum = Integer.parseInt(e.getValue().toString());
				}catch(Exception ee){
					;
				}
			}
			// For example, revisions 1 and 3 plus a letter revision give 4, and an item with only
			// letter revisions gets 1.
			String rev = (revNum+1)+"";
			row.setValue(ChangeConstants.ATT_AFFECTED_ITEMS_NEW_REV, rev);
		}
	};
	
	
	
	
	/**执行SQL批指令
	 * @param sqls List<String>
	 * @param ini Ini
	 */
	public static String executeBatchSql(List<String> sqls,Ini ini) throws Exception { 
		Connection conE = null;
		StringBuffer sb = new StringBuffer();  
		try{
			String driver = ini.getValue("SapAdapterTempTable", "driver");
			String url = ini.getValue("SapAdapterTempTable", "url");
			conE = AUtil.getMssqlDbConn(driver, url);
			if (conE == null) throw new Exception("資料庫連線失敗:"+url);
			// With autocommit off the whole batch is one transaction: it is committed only after
			// executeBatch succeeds and rolled back in the catch.
			conE.setAutoCommit(false);
			Statement stmt = conE.createStatement();
			for (int k = 0; k < sqls.size(); k++) {
				String sql = sqls.get(k);
				// Every entry, including lines starting with --, is echoed into sb with a trailing
				// semicolon, but only the non-comment lines are added to the batch.
				sb.append(sqls.get(k)+";" + "\n");
				if (sql.startsWith("--")) continue;
				stmt.addBatch(sqls.get(k));
			}
			stmt.executeBatch();
			conE.commit();
			System.out.println(sb.toString());
		}catch(Exception e){
			try {conE.rollback();}catch (Exception ex) {;}
			try {conE.close();}catch (Exception ex) {;}
			// A failure returns ERROR: followed by the exception and the statements collected so
			// far, instead of throwing.
			return "ERROR:"+e.toString()+"\n"+sb.toString();
		}finally{
			try{conE.close();}catch(Exception e){;}
		}
		// On success the statement listing is returned, and checkAndSubmit stores it on the
		// change.
		return sb.toString();
	}
	
	
	
	
	
	
	/**
	 * 记录变更日志
	 * @param chg
	 * @param log
	 * @param sqlt
	 */
	public static void logTrackingMsg(IChange chg,LogIt log,String sqlt){
		try{
			// The full text is written to the log before any truncation, so the attached log file
			// holds the untruncated message.
			log.log(sqlt);
			// Long text is cut to 3800 characters plus "...(Continue)". The log file is attached
			// to keep the full text and is deleted only once it is attached.
			if(sqlt.length()>3800){
				sqlt = sqlt.substring(0,3800)+"...(Continue)";
				try{chg.getTable(ChangeConstants.TABLE_ATTACHMENTS).createRow(log.getLogFilePath());log.deleteLogFile();}catch(Exception e){e.printStackTrace();}
			};
			// Exceptions here, including from setValue, are swallowed, so recording the message
			// never changes the caller's outcome.
			chg.setValue(ChangeConstants.ATT_PAGE_TWO_MULTITEXT10, sqlt);
		}catch(Exception e){}
	}
	
	
	
	
	/*
	 * 用於用Sql寫入時間使用
	 * */
	public static String getSysdateForSql(){
		// The current time is formatted with AConstants.SYS_DATE_FORMAT inside a to_date call
		// whose mask is yyyy/mm/dd hh24:mi:ss, so the two formats have to match.
		return "to_date('" + AConstants.SYS_DATE_FORMAT.format(Calendar.getInstance().getTime()) + "','yyyy/mm/dd hh24:mi:ss')";
	}
	
	
	
	

}
