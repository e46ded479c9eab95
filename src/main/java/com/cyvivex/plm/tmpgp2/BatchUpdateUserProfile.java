package com.cyvivex.plm.tmpgp2;

import com.agile.api.APIException;
import com.agile.api.IAgileSession;
import com.agile.api.IUser;
import com.cyvivex.plm.util.AUtil;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;

/**
 * Command-line job that changes the login password of every active database-authenticated user.
 */
public class BatchUpdateUserProfile {

	@SuppressWarnings({ "unchecked", "deprecation" })
	public static void main(String[] args) throws Exception {
		IAgileSession session = AUtil.getAgileSession(	"http://plmap.example:7001/Agile","admin","<AGILE_ADMIN_PASSWORD>");
				
	    try{
	    	System.out.println(session.getCurrentUser());
	    	Connection conn = AUtil.getOracleDbConn("oracle.jdbc.OracleDriver","jdbc:oracle:thin:@plmdb.example:1521:agile9","agile","<DB_PASSWORD>");
	    	Statement stmt = conn.createStatement();
	    	// Selects only users not flagged deleted whose authentication source is the Agile
	    	// database, in id order.
	    	String sql = "select t.loginid from AGILEUSER t where t.delete_flag=0 and t.auth_src='AGILE_DB' order by id";
	    	ResultSet rs = stmt.executeQuery(sql);
	    	int count=0;
	    	while(rs.next()){
	    		String usrId = rs.getString(1);
	    		// These two accounts are never changed.
	    		if(!usrId.equals("admin") && !usrId.equals("gp_pguser")){
		    		// 42: user object type
		    		IUser usr = (IUser)session.getObject(42, usrId);
		    		System.out.println(count + "\t" + usr);
		    		// If the first change fails, a second old/new pair is tried. If both fail,
		    		// only a message is printed and the loop moves on.
		    		try{usr.changeLoginPassword("<DEFAULT_PASSWORD>","<NEW_PASSWORD_A>");}catch(Exception e){
		    			try{usr.changeLoginPassword("<NEW_PASSWORD_B>","<DEFAULT_PASSWORD>");}catch(Exception ee){
		    				System.out.println("	密碼錯誤");
		    			}
		    		}    				    		
	    			count++;
	    		}
	    	}	
	    } catch(APIException e){
	    	e.printStackTrace();
	    }
	    session.close();
	}

}
