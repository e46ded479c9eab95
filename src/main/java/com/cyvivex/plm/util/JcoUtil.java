/*
 * Builds an SAP JCo destination from one section of an ini file. connect reads the host, system
 * number, client, user, password, language and pool limits into Properties, writes them to a
 * destination file named after the ini key ABAP_AS, then asks JCoDestinationManager for that
 * destination by the same name. The log writes under the caller's topic when a LogIt is passed in.
 */
package com.cyvivex.plm.util;

import com.cyvivex.plm.utilobj.Ini;
import com.cyvivex.plm.utilobj.LogIt;
import com.sap.conn.jco.JCoDestination;
import com.sap.conn.jco.JCoDestinationManager;
import com.sap.conn.jco.ext.DestinationDataProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Properties;

public class JcoUtil {
	private LogIt log = null;

	public JcoUtil() {
		log = new LogIt("JcoUtil", "", false);
	}

	/**
	 * Takes the caller's topic and appends "-JcoUtil" to its subtopic so log lines show which
	 * helper wrote them.
	 */
	public JcoUtil(LogIt log) {
		this.log = new LogIt(log.getTopic(),
				log.getSubTopic() + "-JcoUtil", false);
	}

	public LogIt getLog() {
		return this.log;
	}
	
	
	/**
	 * Every failure, including a missing ini value or an unreachable server, is printed as a stack
	 * trace and swallowed, so callers receive null instead of an exception.
	 */
	public JCoDestination connect(Ini ini,String iniTarget) throws Exception {
		JCoDestination dest = null;
		try {
			if(ini==null) //if ini object not provided , create new 
				ini = new Ini("config.ini");
			
			Properties connectProperties = new Properties();
			connectProperties.setProperty(DestinationDataProvider.JCO_ASHOST, ini.getValue(iniTarget, "JCO_ASHOST"));  // 要連結的sap server
			connectProperties.setProperty(DestinationDataProvider.JCO_SYSNR, ini.getValue(iniTarget, "JCO_SYSNR"));			 // sap system number
			connectProperties.setProperty(DestinationDataProvider.JCO_CLIENT, ini.getValue(iniTarget, "JCO_CLIENT"));  		 //  client number
			connectProperties.setProperty(DestinationDataProvider.JCO_USER, ini.getValue(iniTarget, "JCO_USER"));   	 //  sap使用者名稱
			connectProperties.setProperty(DestinationDataProvider.JCO_PASSWD, ini.getValue(iniTarget, "JCO_PASSWD")); 		 //  sap密碼
			connectProperties.setProperty(DestinationDataProvider.JCO_LANG, ini.getValue(iniTarget, "JCO_LANG"));
			connectProperties.setProperty(DestinationDataProvider.JCO_POOL_CAPACITY, ini.getValue(iniTarget, "JCO_POOL_CAPACITY"));
			connectProperties.setProperty(DestinationDataProvider.JCO_PEAK_LIMIT, ini.getValue(iniTarget, "JCO_PEAK_LIMIT"));

			// ABAP_AS names both the destination file and the destination that is looked up, so
			// the two must match.
			String ABAP_AS = ini.getValue(iniTarget, "ABAP_AS");
			createDataFile(ABAP_AS, "jcoDestination", connectProperties);
			// JCo's default destination provider finds the destination by reading the file
			// "<name>.jcoDestination" written just above.
			dest = JCoDestinationManager.getDestination(ABAP_AS);
			log.log("SAP連接成功");

		} catch (Exception e) {
			e.printStackTrace();
		}
		return dest;
	}
	
	
	// config file for sap connect
	private void createDataFile(String name, String suffix,
			Properties properties) {
		// The file is created in the process's working directory.
		File cfg = new File(name + "." + suffix);
		// An existing file is left untouched, so later changes to the ini values do not reach it
		// unless the file is deleted first.
		if (!cfg.exists()) {
			try {
				FileOutputStream fos = new FileOutputStream(cfg, false);
				// "PROD" is only the comment header written at the top of the stored properties
				// file.
				properties.store(fos, "PROD"); // 儲存properties欄位
				fos.close();
			} catch (Exception e) {
				throw new RuntimeException("Unable to create the destination file "
						+ cfg.getName(), e);
			}
		}
	}
}
