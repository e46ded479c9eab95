package com.cyvivex.plm.dataload;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Method;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.FillPatternType;
import org.apache.poi.ss.usermodel.IndexedColors;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import com.cyvivex.plm.PlmTestData;

/** Data of the data-load and admin tests: the stand-in's data file, workbooks, and a main run with its output. */
public class DataloadTestData {

	/** Copies dataload-data.txt into the folder and points the stand-in (-Dplm.data) at the copy. */
	public static File install(File folder) throws Exception {
		return PlmTestData.install(folder, DataloadTestData.class.getResourceAsStream("dataload-data.txt"));
	}

	/** Rows from index first on: null leaves no cell, "*text" has the grey fill of indexed colour 55, "#n" is a number. */
	public static Sheet rows(Sheet s, int first, String[]... rows) {
		CellStyle grey = s.getWorkbook().createCellStyle();
		grey.setFillForegroundColor(IndexedColors.GREY_40_PERCENT.getIndex());
		grey.setFillPattern(FillPatternType.SOLID_FOREGROUND);
		for (String[] cells : rows) {
			Row r = s.createRow(first++);
			for (int j = 0; j < cells.length; j++) {
				String t = cells[j];
				if (t == null) continue;
				Cell c = r.createCell(j);
				if (t.startsWith("*")) c.setCellStyle(grey);
				if (t.startsWith("#")) c.setCellValue(Double.parseDouble(t.substring(1)));
				else c.setCellValue(t.startsWith("*") ? t.substring(1) : t);
			}
		}
		return s;
	}

	public static File save(Workbook wb, File f) throws Exception {
		try (FileOutputStream o = new FileOutputStream(f)) {
			wb.write(o);
		}
		wb.close();
		return f;
	}

	public static String run(Class<?> main, String... args) throws Exception {
		return run(main.getMethod("main", String[].class), (Object) args);
	}

	/** Runs the static method and returns what it printed on the console. */
	public static String run(Method m, Object... args) throws Exception {
		return PlmTestData.stdout(() -> m.invoke(null, args));
	}
}
