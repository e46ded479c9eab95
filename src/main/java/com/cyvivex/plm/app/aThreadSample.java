/*
 * Runs a background thread that repeatedly opens an Agile session, logs its current user and
 * closes it, pausing between passes. main sets the pause from an optional minutes argument and
 * then starts the thread. The thread's loop calls runX only when the shared running flag is clear;
 * runX sets that flag for its duration and clears it in finally.
 */
package com.cyvivex.plm.app;

import com.agile.api.IAgileSession;
import com.cyvivex.plm.util.AUtil;
import com.cyvivex.plm.utilobj.LogIt;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

public class aThreadSample {

	/**
	 * Pause in milliseconds; it stays 1 unless args[0] gives minutes.
	 */
	private static long interval = 1;
	private static boolean running =  false ;

	public static void main(String[] args) {

		//0.取得執行緒時間間隔
	    try {
	    	// The product is computed in int, so 5 gives 300000 ms, while values above 35791
	    	// minutes wrap before widening; a non-numeric argument keeps the default.
	    	interval = (args.length>0) ? Integer.parseInt(args[0])*60*1000 : interval;
	    }catch (Exception e) {
	    	System.out.println("執行緒時間間隔參數設定錯誤：" + e.getMessage());
		}

	    class thread1 extends Thread {
	        public thread1 () {

	        }
	        public void run() {
	        	try{
	        		// An exception escaping runX ends this loop and the thread.
	        		while(true) {
	        			if (!running){
	        				runX();
	        			}
		        		System.gc();
		        		sleep(interval);
	        		}
	        	} catch(Exception e) {
	        		e.printStackTrace();
	        	}
	        }
	    }

	    /*** run thread ***/

	    new thread1().start();
	}

	public static boolean runX() throws Exception {
		IAgileSession session = null;
		boolean isFatorErr = false;
		try {
			running = true;
			/*************
			 ** Agile 連線  **
			 *************/
			LogIt log = new LogIt("Thread run()", "", false);
			SimpleDateFormat dateformatForLogFileName = new SimpleDateFormat("yyyy_MM", Locale.TAIWAN);
			dateformatForLogFileName.setTimeZone(TimeZone.getTimeZone("Asia/Taipei"));
			Calendar jc = Calendar.getInstance();
			jc.setTimeZone(TimeZone.getTimeZone("Asia/Taipei"));

			/**
			 * Agile 連線取法: util方法
			 */
			if(session==null){
				session = AUtil.getAgileSession();
			}

			if (session==null){
				throw new Exception("Agile連線建立有問題，請檢查連線設定檔");
			} else {
				log.log(session.getCurrentUser());

			}


		} catch (Exception e){
			if (!isFatorErr){
				e.printStackTrace();
				return true;
			} else {
				throw new Exception("致命的錯誤："+e.getMessage());
			}
		} finally {
			try {
				session.close();
			}catch (Exception e){

			}
			running = false;
			System.out.println("Closed.");
	    }
		return true;
	}

}
