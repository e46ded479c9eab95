/*
 * Sends a site-release BOM to ERP. It reloads the change through its own session and reads the
 * target site from Page Three. It then builds MBOM statements, or EBOM statements when the change
 * class name starts with CO-14, and prints and submits them.
 */
package com.cyvivex.plm.tmpgp2;

import com.agile.api.IAgileSession;
import com.agile.api.IChange;
import com.cyvivex.plm.util.AUtil;
import com.cyvivex.plm.utilobj.Ini;
import com.cyvivex.plm.utilobj.LogIt;

import java.util.ArrayList;
import java.util.List;

public class GiantplusErpAdapterBomRef {
	public static void runAdapterBomRef(IChange change, Ini ini) throws Exception {
		
		// Later reads use this copy of the change, fetched by name through a session opened from
		// the AgileAP config section.
		IAgileSession session=AUtil.getAgileSession(ini, "AgileAP");
		IChange ch=(IChange)session.getObject(3, change.getName());
		boolean isCO14=ch.getAgileClass().getName().startsWith("CO-14");
		
		LogIt log = new LogIt("AdapterBOMRef");
		log.setLogFile("C:\\Agile\\" + ch.getName() + ".txt");
		log.log(0, "▼ERP Adapter : 引用BOM(廠區發行BOM) 拋轉程式開始");

		List<String> sqls = new ArrayList<String>();

		log.log(1, "(1)載入change，取得引用的目的廠區");
		String bomToSite = ch.getValue("Page Three.廠區").toString();

		log.log(1, "(2)產生sql拋轉mbom 語句");
		sqls.addAll(GiantplusErpAdapterBom.genAdapterMBomSqls(ch, log, bomToSite));
		if(isCO14){
			log.log(1, "(2-1)產生sql拋轉Ebom 語句");
			// For CO-14, the MBOM statements already generated are discarded and only the EBOM
			// statements are submitted.
			sqls.clear();
			sqls.addAll(GiantplusErpAdapterBom.genAdapterEBomSqls(ch, log, bomToSite));
		}
		for(String s:sqls){
			System.out.println(s+";");
		}

		//submit
		GiantplusErpAdapterUtil.checkAndSubmit(ch, sqls, ini, log);
		log.log("▲ERP Adapter : 引用BOM(廠區發行BOM) 拋轉程式完成");
	}
}
