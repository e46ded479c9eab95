/*
 * Manual entry point that logs into an Agile server, prints how long the login took, loads one
 * change by number and runs TempTableAdapterControl.TempTableAdapterECN on it with a new LogIt.
 * getAgileSession puts the username, password and URL into the parameter map for
 * AgileSessionFactory.createSessionEx and returns null if creating the session throws.
 */
package com.cyvivex.plm.adapter;

import com.agile.api.APIException;
import com.agile.api.AgileSessionFactory;
import com.agile.api.IAgileSession;
import com.agile.api.IChange;
import com.cyvivex.plm.utilobj.LogIt;

import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Map;

public class TempTableAdapterUnitTest {
	
	public static void main(String args[]){
		Long cdate = new GregorianCalendar().getTimeInMillis();
		IAgileSession session = getAgileSession("http://agile.example:7001/Agile","admin","<password>");
		// The elapsed time uses integer division of milliseconds by 1000, so a 2500 ms login
		// prints 2(s).
		System.out.println("connected..."+((new GregorianCalendar().getTimeInMillis()-cdate)/1000)+"(s)");
		try{
			LogIt log = new LogIt("TempTableAdapterUnitTest");
			IChange chg = (IChange)session.getObject(3, "C00114");
			TempTableAdapterControl.TempTableAdapterECN(chg,log);
		}catch(APIException e){
			e.printStackTrace();
		}finally{
			// The session is closed whether or not the adapter call failed, and any exception from
			// close is ignored.
			try{session.close();}catch(Exception e){;}
		}
	}
	
	
	public static IAgileSession getAgileSession(String agileurl,String agileusr,String agilepwd){
		IAgileSession agileSession;
		try {
			Map<Integer, String> params = new HashMap<Integer, String>();
			params.put(AgileSessionFactory.USERNAME, agileusr);
			params.put(AgileSessionFactory.PASSWORD, agilepwd);
			params.put(AgileSessionFactory.URL, agileurl);
			agileSession=AgileSessionFactory.createSessionEx(params);
		} catch (Exception ex) {
			ex.printStackTrace();
			agileSession=null;
		}
		return agileSession;
	};
	

}
