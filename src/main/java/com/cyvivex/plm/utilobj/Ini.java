package com.cyvivex.plm.utilobj;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;

import com.cyvivex.plm.constants.AConstants;

/**
 * Settings file of [section] headers and key=value lines (UTF-8). Lines starting with ";" or "#"
 * are comments. A file that can't be read gives an empty Ini; getValue returns null for a key
 * that isn't there.
 */
public class Ini {
	public String IniFilePath;
	private Map<String, Map<String, String>> sections = new HashMap<String, Map<String, String>>();

	public Ini() {
		this(AConstants.INI_FILE_PATH);
	}

	public Ini(String path) {
		IniFilePath = path;
		Map<String, String> sec = new HashMap<String, String>();
		try (BufferedReader r = new BufferedReader(new InputStreamReader(new FileInputStream(path), "UTF-8"))) {
			String line;
			while ((line = r.readLine()) != null) {
				line = line.replace("\uFEFF", "").trim();
				if (line.startsWith("[") && line.endsWith("]")) {
					sec = new HashMap<String, String>();
					sections.put(line.substring(1, line.length() - 1).trim(), sec);
				} else if (!line.startsWith(";") && !line.startsWith("#") && line.indexOf('=') > 0) {
					sec.put(line.substring(0, line.indexOf('=')).trim(), line.substring(line.indexOf('=') + 1).trim());
				}
			}
		} catch (Exception e) {
			System.out.println("Ini: cannot read " + path + " : " + e);
		}
	}

	public String getValue(String section, String key) {
		Map<String, String> sec = sections.get(section);
		return sec == null ? null : sec.get(key);
	}
}
