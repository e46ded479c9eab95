/*
 * Manual command-line run: prints the local host name and the server URL, opens a session, fetches
 * one object by class id and number, and hands it to Pgc06_DrPartCreated.action with a default
 * Ini. Any error is printed with its first stack frame, and the session is closed either way.
 */
package com.cyvivex.plm.pgc.javapx;

import com.agile.api.APIException;
import com.agile.api.IAgileSession;
import com.cyvivex.plm.util.AUtil;
import com.cyvivex.plm.utilobj.Ini;
import com.cyvivex.plm.utilobj.LogIt;

import java.io.IOException;
import java.net.InetAddress;
import java.util.HashMap;
import java.util.Map;

public class Pgc00_UnitTesting
{
	public static void main(String[] args) throws APIException, IOException
	{ System.out.println(InetAddress.getLocalHost().getHostName());

		IAgileSession session = AUtil.getAgileSession("http://plm.example:7001/Agile","admin","<password>");
		System.out.println(AUtil.getWebServerURL(session));
		try
		{
			System.out.println(session.getCurrentUser());
			LogIt log = new LogIt();
	        log.logHeading("");
	        Map<String, Object> reqInfo = new HashMap<>();
        	// The key must be "DataObject", because the action() methods shown in this package
        	// read their target object from that key.
        	reqInfo.put("DataObject", session.getObject(67, "DRP0000001"));
	        Pgc06_DrPartCreated drpart = new Pgc06_DrPartCreated();
	        drpart.action(reqInfo, new Ini());
		}
		catch (Exception e)
		{ e.printStackTrace();
		  System.out.println("ERR:"+e.toString() +"==>"+e.getStackTrace()[0]);
		}
		finally
		{
			try { session.close(); } catch(Exception e) {}
		}
	}

	
}
