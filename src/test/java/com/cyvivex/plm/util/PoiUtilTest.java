/*
 * Writes a two-sheet .xlsx to a temporary file, then reads it back through PoiUtil. It checks that
 * each kind of cell becomes the text a user would type, and that sheets can be found by name or by
 * position.
 */
package com.cyvivex.plm.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.File;
import java.io.FileOutputStream;

import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class PoiUtilTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void cellsBecomeTextAndSheetsAreFoundByNameAndIndex() throws Exception {
		File f = tmp.newFile("book.xlsx");
		try (XSSFWorkbook wb = new XSSFWorkbook()) {
			Row r = wb.createSheet("First").createRow(0);
			r.createCell(0).setCellValue(12.0);
			r.createCell(1).setCellValue(0.125);
			r.createCell(2).setCellValue("  text  ");
			r.createCell(3).setCellValue(true);
			r.createCell(4).setCellFormula("1+2");
			r.createCell(5);
			r.createCell(6).setCellFormula("1<2");
			// Evaluating the formulas stores their results in the file, and the "3" and "true"
			// expected below are those results, so without this step the formula cells would have
			// no value to read.
			wb.getCreationHelper().createFormulaEvaluator().evaluateAll();
			wb.createSheet("Second");
			wb.write(new FileOutputStream(f));
		}
		Sheet s = PoiUtil.getPoiSheet(f, "First");
		Row r = s.getRow(0);
		// A whole-number double comes back as "12" with no ".0", while 0.125 keeps its fraction,
		// and the string cell is trimmed of its spaces.
		assertEquals("12", PoiUtil.getCellValueToString(r.getCell(0)));
		assertEquals("0.125", PoiUtil.getCellValueToString(r.getCell(1)));
		assertEquals("text", PoiUtil.getCellValueToString(r.getCell(2)));
		assertEquals("true", PoiUtil.getCellValueToString(r.getCell(3)));
		assertEquals("3", PoiUtil.getCellValueToString(r.getCell(4)));
		assertEquals("true", PoiUtil.getCellValueToString(r.getCell(6)));
		// Cell 5 exists but is blank, and cell 9 was never created, so getCell returns null for
		// it; both give an empty string.
		assertEquals("", PoiUtil.getCellValueToString(r.getCell(5)));
		assertEquals("", PoiUtil.getCellValueToString(r.getCell(9)));
		// The index is zero-based, so 1 is the sheet created second.
		assertEquals("Second", PoiUtil.getPoiSheet(f, 1).getSheetName());
		assertNull(PoiUtil.getPoiSheet(f, "Missing"));
		assertEquals(2, PoiUtil.getAllPoiSheetsMap(f).size());
		assertEquals("First", PoiUtil.getAllPoiSheetsList(f).get(0).getSheetName());
	}
}
