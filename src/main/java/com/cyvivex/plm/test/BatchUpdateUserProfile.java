package com.cyvivex.plm.test;

import com.agile.api.APIException;
import com.agile.api.IAgileSession;
import com.agile.api.IUser;
import com.cyvivex.plm.util.AUtil;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;

public class BatchUpdateUserProfile {

	/**
	 * Changes the login password of every user with delete_flag 0 and auth_src AGILE_DB, in id
	 * order, except admin and gp_pguser.
	 */
	public static void main(String[] args) throws Exception {


		IAgileSession session = AUtil.getAgileSession("http://plm.example:7001/Agile","admin", "<AGILE_PASSWORD>");
		try {
			System.out.println(session.getCurrentUser());
			Connection conn= AUtil.getOracleDbConn("oracle.jdbc.OracleDriver","jdbc:oracle:thin:@db.example:1521:agile9","agile","<DB_PASSWORD>");
			Statement stmt1 = conn.createStatement();
			String sql1 = "select t.loginid from AGILEUSER t where t.delete_flag=0 and t.auth_src='AGILE_DB' order by id";
            ResultSet rs = stmt1.executeQuery(sql1);
            int count=0;
            while (rs.next()) {
            	String usrId = rs.getString(1);
            	if(!usrId.equals("admin") && !usrId.equals("gp_pguser")){
            		// The user is fetched by type 42 and the login id, then cast to IUser.
            		IUser usr = (IUser) session.getObject(42,usrId);
            		System.out.println(count+"\t"+usr);
            	       try{
            	    	   // If the change fails, it is retried from a second assumed current
            	    	   // password; if that fails too, the user is only reported.
            	    	   usr.changeLoginPassword("<PASSWORD_1>", "<PASSWORD_2>");
            	       }catch(Exception e){
            	    	   try{
            	    		   usr.changeLoginPassword("<PASSWORD_3>", "<PASSWORD_1>");
            	    	   }catch(Exception e1){
            	    		   System.out.println("\t密碼錯誤");
            	    	   }
            	       }
                   // count advances only for users that were attempted, not for the excluded ids.
                   count++;
            	}
            }	
            rs.close();
            stmt1.close();
            conn.close();
			
			
		
		} catch (APIException ex) {
			ex.printStackTrace();
		}
		session.close();
	}
}
