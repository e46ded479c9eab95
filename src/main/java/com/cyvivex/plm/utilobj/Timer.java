/*
 * Measures elapsed wall-clock milliseconds and formats them as hours, minutes and seconds.
 * meterStopAndPushResult labels the time since meterStart and stacks it without resetting the
 * start, so successive results are cumulative. click instead returns the lap since the previous
 * click and restarts timing.
 */
package com.cyvivex.plm.utilobj;

import java.util.Stack;

public class Timer{
	// 計時的開始時間 (0 表示尚未開始)
	private Long startTime=Long.valueOf("0");
	private Stack<String> flashStack=new Stack<String>();
	public Timer(){
		init();
	}
	public void init(){
	}
	public void meterStart(){
		startTime=(new java.util.GregorianCalendar()).getTimeInMillis();
	}
	public String meterStopAndPushResult(String heading){
		String ret=getTimeMeterResult(heading);
		flashStack.push(ret);
		return ret;
	}
	public String getLastTimeMeterResult(){
		// Throws if nothing has been pushed yet, because the stack is empty.
		return flashStack.lastElement();
	}
	public String getAllTimeMeterResults(){
		String ret="";
		for(int i=0;i<flashStack.size();i++){
			ret+=flashStack.elementAt(i)+"\n";
		}
		return ret;
	}
	public String click(){
		// A zero start means timing has not begun, so the first click only starts it and returns
		// "0".
		if(startTime.longValue()==0)
		{
			meterStart();
			return "0";
		}else{
			Long tmp=startTime;
			startTime=(new java.util.GregorianCalendar()).getTimeInMillis();
			return getTimeDiff(startTime, tmp);
		}
	}
	private String getTimeMeterResult(String heading){
		return new StringBuilder().append(heading).append(" ... ").append(getTimeDiff(startTime)).toString();
	}
	/***************************************************************************
	 * Function:(靜態工具) 取得經過時間的計算。
	 * 			PS:主要用來顯示時間用的
	 * Call Example:
	 * 			String timeMsg="程式執行"+Timer.getTimeDiff(startTime)
	 *     		System.out.println(timeMsg); 
	 *   
	 * */
	public static String getTimeDiff(long t1, long t2){
		// t1大於t2則t1-t2;否則t2-t1
		long diff=(t1>t2)?t1-t2:t2-t1;
		// Hours wrap at 24. For example, 90,061,000 ms gives "1(h) 1(m) 1(s) \t= 90061000", with
		// the extra day dropped.
		int hh = (int) (diff / 1000 / 60 / 60 % 24);
		int mm = (int) (diff / 1000 / 60 % 60);
		int ss = (int) (diff / 1000 % 60);
		return new StringBuilder()
				.append((hh > 0) ? hh + "(h) " : "")
				.append(((hh > 0) || (mm > 0)) ? mm + "(m) " : "")
				.append(ss).append("(s) \t= ").append(diff).toString();
	}
	public static String getTimeDiff(long t1){
		long now=Timer.getCurrentTimeLong();
		return Timer.getTimeDiff(now, t1);
	}
	public static long getCurrentTimeLong(){
		return (new java.util.GregorianCalendar()).getTimeInMillis();
	}
	public static void main(String[] args){

	}
}
