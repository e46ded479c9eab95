package com.cyvivex.plm.test;

import com.cyvivex.plm.util.AUtil;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

public class OracleDbOperationExample {

	/**
	 * Runs the same query three ways: SQL built with StringBuilder, with String.format, and as a
	 * PreparedStatement with bound parameters. Each prints every email found.
	 */
	public static void main(String[] args) {
		
		Connection conn=AUtil.getOracleDbConn("oracle.jdbc.OracleDriver","jdbc:oracle:thin:@db.example:1521:agile9","agile","<DB_PASSWORD>");
		try {			
			//傳統方式
			Statement stmt1 = conn.createStatement();
			String id1 = "admin";
			String id2 = "704";
			String sql1 = new StringBuilder("select a.email from agileuser a where a.loginid='").append(id1).append("' and a.id=").append(id2).toString();

            ResultSet rs = stmt1.executeQuery(sql1);
            while (rs.next()) {
                System.out.println(rs.getString(1));
            }
            //簡潔的方式
            Statement stmt2 = conn.createStatement();
            // Produces loginid='admin' and a.id=704: the quotes make the first value a text
            // literal, and the number is inserted bare.
            String sql2 = String.format("select a.email from agileuser a where a.loginid='%s' and a.id=%s", "admin", 704);
            ResultSet rs2 = stmt2.executeQuery(sql2);
            while (rs2.next()) {
                System.out.println(rs2.getString(1));
            }
            //prepare方式
            String sql3 = "select a.email from agileuser a where a.loginid= ?  and a.id=?";
            PreparedStatement ps = conn.prepareStatement(sql3);
            ps.setString(1, "admin");
            ps.setInt(2, 704);
            ResultSet rs3 = ps.executeQuery();
            while (rs3.next()) {
                System.out.println(rs3.getString(1));
            }
			
		} catch (SQLException e) {
			e.printStackTrace();
		}finally{
			 // Errors while closing the connection are ignored.
			 try {
	                conn.close();
	            } catch (Exception e) {
	                
	            }
		}

	}

}
