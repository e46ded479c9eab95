/*
 * Manual entry point that opens a session from config.ini and prints the server URL and current
 * user. It runs the ECN adapter in debug mode on one fixed change and closes the session in a
 * finally block.
 */
package com.cyvivex.plm.tmpgp2;

import com.agile.api.IAgileSession;
import com.agile.api.IChange;
import com.cyvivex.plm.util.AUtil;
import com.cyvivex.plm.utilobj.Ini;

public class GiantplusErpAdapterTest {

	public static void main(String[] args) throws Exception{
		testAdapter();

		System.out.println("Finished.#");
	}

	public static void testAdapter() throws Exception {
		Ini ini=new Ini("config.ini");
		IAgileSession session = AUtil.getAgileSession(ini,"AgileAP");
		System.out.println(AUtil.getWebServerURL(session));
		try{
			System.out.println(session.getCurrentUser());
			boolean debugMode=true;
			IChange change=(IChange) session.getObject(3, "BN0006B-1");
			GiantplusErpAdapterEcn.runAdapterECN(change, ini,debugMode);
		}catch(Exception e){
			e.printStackTrace();
			// Prints only the topmost stack frame next to the message.
			System.out.println("ERR:"+e.toString()+"==>"+e.getStackTrace()[0]);
		}finally{
			// Close errors are ignored so they cannot hide the earlier output.
			try{ session.close();}catch(Exception e){}
		}
	}
}
