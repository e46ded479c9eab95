/*
 * Checks that Ini reads key=value pairs per [section] and keeps the path it was given. A missing
 * file gives null for every lookup rather than an exception.
 */
package com.cyvivex.plm.utilobj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class IniTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void valuesAreReadPerSection() throws Exception {
		File f = tmp.newFile("config.ini");
		// The content starts with a byte-order mark and has comment lines starting with ; and #, a
		// key placed before any section, spaces around a key and its value, a non-ASCII value, and
		// a value that itself contains "=".
		Files.write(f.toPath(), ("\uFEFF; comment\nurl=none\n[AgileAP]\n url = http://h:7001/Agile \nusername=admin\n"
				+ "# note=1\n[Dataload]\nworkbook=資料.xls\nurl=a=b\n").getBytes("UTF-8"));
		Ini ini = new Ini(f.getPath());
		assertEquals(f.getPath(), ini.IniFilePath);
		assertEquals("http://h:7001/Agile", ini.getValue("AgileAP", "url"));
		assertEquals("資料.xls", ini.getValue("Dataload", "workbook"));
		// Only the first "=" splits the line, so the value keeps "a=b".
		assertEquals("a=b", ini.getValue("Dataload", "url"));
		assertNull(ini.getValue("AgileAP", "note"));
		// Keys belong to their own section, so username, set under AgileAP, is not found under
		// Dataload.
		assertNull(ini.getValue("Dataload", "username"));
		assertNull(ini.getValue("Missing", "url"));
	}

	@Test
	public void missingFileGivesNoValues() {
		Ini ini = new Ini(new File(tmp.getRoot(), "none.ini").getPath());
		assertNull(ini.getValue("AgileAP", "url"));
	}
}
