package com.cyvivex.plm.test;

import com.agile.api.APIException;
import com.agile.api.IChange;
import com.cyvivex.plm.util.JcoUtil;
import com.cyvivex.plm.utilobj.Ini;
import com.cyvivex.plm.utilobj.LogIt;
import com.sap.conn.jco.JCoDestination;
import com.sap.conn.jco.JCoFunction;
import com.sap.conn.jco.JCoParameterList;
import com.sap.conn.jco.JCoRepository;
import com.sap.conn.jco.JCoStructure;

import java.text.SimpleDateFormat;
import java.util.Date;

/**CO呼叫RFC發CAN */
public class CallRfcDoCreateCAN {
	/**
	 * Calls Z_MM_CREATE_CAN on the SAPDEV destination and returns the MESSAGE field of PE_RETURN;
	 * any failure is printed and yields an empty string.
	 */
	public static String CreateCAN(IChange change, LogIt log, Ini ini) throws APIException {
		
		log.log("[Call RFC]:Z_MM_CREATE_CAN");	
		String result ="";	
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		try {
			JcoUtil ju = new JcoUtil(log);
			ju.getLog().nolog();
			JCoDestination dest = ju.connect( ini, "SAPDEV");
			JCoRepository repo = dest.getRepository();
			JCoFunction function = repo.getFunction("Z_MM_CREATE_CAN");			
			JCoParameterList imlist = function.getImportParameterList();
			JCoParameterList emlist = function.getExportParameterList();
			log.log(1, "傳入參數");
			log.log(2, "PI_AENNR==\t[" + change.getName() + "]");
			log.log(2, 	"PI_AETXT==\t[" + change.getValue(1053) + "]");
			log.log(2, 	"PI_DATUV==\t[" + sdf.format(new Date()) + "]");
			log.log(2, 	"PI_AEGRU==\t[" + change.getValue(1568) + "]");
			
			// The import values must be set before execute; attributes 1053 and 1568 feed both the
			// log lines and PI_AETXT and PI_AEGRU.
			imlist.setValue("PI_AENNR",String.valueOf(change.getName()));
			imlist.setValue("PI_AETXT",change.getValue(1053));

			imlist.setValue("PI_DATUV",sdf.format(new Date()));
			imlist.setValue("PI_AEGRU",change.getValue(1568));
			
			/* 執行呼叫遠程發訊*/
			log.log(1, "執行RFC");
			function.execute(dest);			
			// PE_RESULT is only logged; the returned text comes from PE_RETURN whether or not the
			// call succeeded.
			JCoStructure retStruct = emlist.getStructure("PE_RETURN");
			log.log(2, "1: 成功 / 0: 失敗:" + emlist.getString("PE_RESULT"));
			log.log(1, "訊息類型:" + retStruct.getString("TYPE"));
			log.log(1, "訊息類別:" +retStruct.getString("ID"));
			log.log(1, "訊息號碼 :" +retStruct.getString("NUMBER"));
			log.log(1, "訊息內文:" +retStruct.getString("MESSAGE"));
			result=retStruct.getString("MESSAGE");
		} catch (Exception e) {
			
			e.printStackTrace();

		}
		return result;
	}
}
