/*
 * Runs PoiUtil.main and XmlUtil.main with no arguments and checks their printed output. Each test
 * first places a file at the fixed path that main reads, using Programs.work, and Programs.cleanUp
 * removes the files after each test.
 */
package com.cyvivex.plm.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.junit.After;
import org.junit.Test;

import com.cyvivex.plm.test.Programs;

/** PoiUtil.main and XmlUtil.main on files of the names their code gives, in the working folder. */
public class UtilMainsTest {
	@After
	public void cleanUp() {
		Programs.cleanUp();
	}

	@Test
	public void poiDumpPrintsEveryRowOfTheFirstFourSheets() throws Exception {
		HSSFWorkbook wb = new HSSFWorkbook();
		// Five sheets are built, so the fifth, S5, being absent from the output shows that the
		// dump stops after four.
		for (int s = 1; s <= 5; s++) {
			HSSFSheet sheet = wb.createSheet("S" + s);
			for (int i = 0; i < 2; i++) {
				HSSFRow r = sheet.createRow(i);
				r.createCell(0).setCellValue("r" + i);
				// Numeric cells hold s + i, for example 1 + 0 = 1 on S1 row r0, and the dump
				// prints them as 1.0, not as PoiUtil's shortened "1".
				r.createCell(1).setCellValue(s + i);
			}
		}
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		wb.write(b);
		Programs.work("D:\\Dropbox\\Workspace\\Domain\\PLM\\Projects\\2013 Sample Customer (SC)\\2.Elaboration(規劃)\\"
				+ "E02 Workshop 需求訪談-研討會\\CAS NO-資料庫(201305).xls", b.toByteArray());
		// Each sheet prints a "Sheet:" header, then one tab-separated line per row, and the output
		// ends with #END.
		assertEquals("Only for function testing\nSheet: S1\nr0\t1.0\nr1\t2.0\nSheet: S2\nr0\t2.0\nr1\t3.0\nSheet: S3\nr0\t3.0\nr1\t4.0\n"
				+ "Sheet: S4\nr0\t4.0\nr1\t5.0\n#END\n", Programs.out(() -> PoiUtil.main(null)));
	}

	@Test
	public void xmlMainPrintsTheDbConnectionElement() throws Exception {
		// The Other element comes first and carries the same attribute, so the expected output
		// proves main picks the element by its name, not by the attribute.
		Programs.work("D:\\Dropbox\\Workspace\\Domain\\PLM\\Projects\\2014 Sample Customer (9221to932)\\tmp\\extend-source\\MappingProfile.xml",
				("<MappingProfile><Other JDBCDRIVER=\"x\"/><AgileDBConnection JDBCDRIVER=\"oracle.jdbc.OracleDriver\">"
						+ "<JDBCDRIVER>org.h2.Driver</JDBCDRIVER></AgileDBConnection></MappingProfile>").getBytes(StandardCharsets.UTF_8));
		String out = Programs.out(() -> XmlUtil.main(null));
		// The element's name is printed, then its attribute value, then its child's text, then the
		// name again, and last its string form, which ends with the attribute.
		assertTrue(out, out.startsWith("AgileDBConnection\noracle.jdbc.OracleDriver\norg.h2.Driver\nAgileDBConnection\n[")
				&& out.endsWith("[Attribute: name JDBCDRIVER value \"oracle.jdbc.OracleDriver\"]]\n"));
	}
}
