/*
 * Formats log lines with an optional bracketed prefix and one tab per level, and can be switched
 * off for good. Every logging method ends in log(int,Object), so the prefix, the silent switch and
 * the file writer apply the same way everywhere. setLogFile opens the writer, close and
 * deleteLogFile release it, and logTimeRecord pairs start and stop calls per label into records
 * that logTimeSummary replays.
 */
package com.cyvivex.plm.utilobj;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.cyvivex.plm.constants.AConstants;

/**
 * Run log: every line goes to the console, and also to the log file once setLogFile was called.
 * The level of log(int,Object) is an indent depth (one tab a level); an Object[] logs each element.
 */
public class LogIt {
	private String topic = "";
	private String subTopic = "";
	private String prefix = "";
	/**
	 * Set by nolog and never cleared. Once it is true, log drops every line, including those meant
	 * for the file.
	 */
	private boolean silent = false;
	private String logFilePath = null;
	private PrintWriter out = null;
	/**
	 * Labels whose clock is running, mapped to their start time. The entry is removed by the
	 * label's stopping call.
	 */
	private Map<String, Long> timeStarts = new HashMap<String, Long>();
	private List<String> timeRecords = new ArrayList<String>();

	public LogIt() {
	}

	public LogIt(String topic) {
		this.topic = topic;
	}

	public LogIt(String topic, String subTopic, boolean flag) {
		this.topic = topic;
		this.subTopic = subTopic;
	}

	public String getTopic() {
		return topic;
	}

	public String getSubTopic() {
		return subTopic;
	}

	/**
	 * Replaces any earlier prefix rather than adding to it; addTopicPrefix(7) makes every later
	 * line start with "[7] ".
	 */
	public void addTopicPrefix(Object o) {
		prefix = "[" + o + "] ";
	}

	public void nolog() {
		silent = true;
	}

	public void log() {
		log(0, "");
	}

	public void log(Object msg) {
		log(0, msg);
	}

	public synchronized void log(int level, Object msg) {
		// Arrays are flattened before the silent check, and each element is logged at the same
		// level; nested arrays recurse again.
		if (msg instanceof Object[]) {
			for (Object o : (Object[]) msg)
				log(level, o);
			return;
		}
		if (silent)
			return;
		// With prefix "[7] ", level 2 and message "x", the line is "[7] " followed by two tabs and
		// then "x".
		StringBuilder sb = new StringBuilder(prefix);
		for (int i = 0; i < level; i++)
			sb.append('\t');
		String line = sb.append(msg).toString();
		System.out.println(line);
		if (out != null) {
			out.println(line);
			// Flushing after each line keeps the file current even if close is never called.
			out.flush();
		}
	}

	public void logHeading(String title) {
		log(0, "==================== " + topic + (subTopic.length() > 0 ? " - " + subTopic : "") + " : " + title
				+ " (" + getCurrentTimeString() + ") ====================");
	}

	public void logSeparatorBar() {
		log(0, "------------------------------------------------------------");
	}

	public void logException(Exception e) {
		StringWriter sw = new StringWriter();
		e.printStackTrace(new PrintWriter(sw));
		log(0, sw.toString().trim());
	}

	public String getCurrentTimeString() {
		// The formatter is shared across callers, so use of it is serialised on the object itself.
		synchronized (AConstants.SYS_DATE_FORMAT) {
			return AConstants.SYS_DATE_FORMAT.format(new Date());
		}
	}

	/** The first call for a label starts its clock, the next one stops it and records the time. */
	public void logTimeRecord(String label) {
		// Removing the entry first means a third call with the same label starts a new clock, so
		// calls alternate start, stop, start.
		Long start = timeStarts.remove(label);
		if (start == null) {
			timeStarts.put(label, Timer.getCurrentTimeLong());
		} else {
			String rec = label + " ... " + Timer.getTimeDiff(start);
			timeRecords.add(rec);
			log(0, rec);
		}
	}

	public void logTimeSummary() {
		log(0, "Time summary:");
		for (String rec : timeRecords)
			log(1, rec);
	}

	public synchronized void setLogFile(String path) {
		// Closing first keeps at most one writer open. If opening fails, out stays null while
		// logFilePath keeps its earlier value.
		close();
		try {
			File f = new File(path);
			if (f.getAbsoluteFile().getParentFile() != null)
				f.getAbsoluteFile().getParentFile().mkdirs();
			// The true flag appends to an existing file rather than truncating it.
			out = new PrintWriter(new OutputStreamWriter(new FileOutputStream(f, true), "UTF-8"));
			logFilePath = path;
		} catch (Exception e) {
			System.out.println("LogIt: cannot open " + path + " : " + e);
		}
	}

	public String getLogFilePath() {
		if (out != null)
			out.flush();
		return logFilePath;
	}

	public synchronized void deleteLogFile() {
		// The writer is released before the file is deleted, and the path is forgotten either way.
		close();
		if (logFilePath != null)
			new File(logFilePath).delete();
		logFilePath = null;
	}

	public synchronized void close() {
		if (out != null)
			out.close();
		out = null;
	}
}
