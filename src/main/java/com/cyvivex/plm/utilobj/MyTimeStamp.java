/*
 * Holds an epoch time in milliseconds, from the current clock or a given Date.
 */
package com.cyvivex.plm.utilobj;

/**
 * <p>Class: 產生一個目前時間戳章</p>
 * */
public class MyTimeStamp {
	public long TimeStamp=0L;
	
	public MyTimeStamp(){
		TimeStamp=(new java.util.GregorianCalendar()).getTimeInMillis();
	}
	public MyTimeStamp(java.util.Date date){
		TimeStamp=date.getTime();
	}
}
