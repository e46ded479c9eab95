/*
 * Thin helpers around Apache POI for opening a workbook and reading its sheets and cells as text.
 * The File overloads each open a fresh workbook through WorkbookFactory, while the Workbook
 * overloads reuse one already open. getCellValueToString turns any cell into a display string,
 * formatting numbers without exponent notation or trailing zeros.
 */
package com.cyvivex.plm.util;

import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.poi.openxml4j.exceptions.InvalidFormatException;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;

public class PoiUtil {

	/**
	 * Dumps each row of the first sheets of a fixed local file, tab-separated, as a manual check.
	 */
	public static void main(String[] args) throws InvalidFormatException, IOException {
		System.out.println("Only for function testing");
		//test
		File xlsFile = new File	("D:\\Dropbox\\Workspace\\Domain\\PLM\\Projects\\2013 Sample Customer (SC)\\2.Elaboration(規劃)\\E02 Workshop 需求訪談-研討會\\CAS NO-資料庫(201305).xls");
		Workbook workbook = WorkbookFactory.create(xlsFile);
		int numberOfSheets = workbook.getNumberOfSheets();
		for(int sheetIdx = 0;sheetIdx<numberOfSheets;sheetIdx++){
			Sheet sheet = workbook.getSheetAt(sheetIdx);
			
			System.out.println("Sheet: " + sheet.getSheetName());
			
			for(int i =0;i<=sheet.getLastRowNum();i++){
				Row row = sheet.getRow(i);
				
				String tmp = "";
				// A null row is printed as an empty line; missing cells inside a row print as
				// "null".
				for(int j =0;row!=null && j<row.getLastCellNum();j++){
					tmp += (tmp.length()==0?"":"\t")+row.getCell(j);
				}
				System.out.println(tmp);
			}
			
			// Stops after the sheet at index 3, so at most four sheets are printed.
			if(sheetIdx>2)
				break;
		}
		System.out.println("#END");
	}
	
	public static Workbook getPoiWorkbook(File excelFile) throws InvalidFormatException, IOException{
		return WorkbookFactory.create(excelFile);
	}
	
	public static Sheet getPoiSheet(Workbook workbook,String sheetName) {
		return workbook.getSheet(sheetName);
	}
	
	/**
	 * Opens the whole workbook on every call, so reading several sheets this way parses the file
	 * once per sheet.
	 */
	public static Sheet getPoiSheet(File excelFile,String sheetName) throws InvalidFormatException, IOException {
		Workbook workbook = WorkbookFactory.create(excelFile);
		return getPoiSheet(workbook, sheetName);
	}
	
	
	public static Sheet getPoiSheet(Workbook workbook,int sheetIdx) {
		return workbook.getSheetAt(sheetIdx);
	}
	
	public static Sheet getPoiSheet(File excelFile,int sheetIdx) throws InvalidFormatException, IOException {
		Workbook workbook = WorkbookFactory.create(excelFile);
		return getPoiSheet(workbook, sheetIdx);
	}

	/**
	 * Sheets are keyed by name, so lookups are by name and the map does not keep sheet order; use
	 * getAllPoiSheetsList when order matters.
	 */
	public static Map<String,Sheet> getAllPoiSheetsMap(File excelFile) throws InvalidFormatException, IOException{
		Workbook workbook = WorkbookFactory.create(excelFile);
		Map<String,Sheet> sheets = new HashMap<String,Sheet>();
		int numberOfSheets = workbook.getNumberOfSheets();
		for(int sheetIdx = 0;sheetIdx<numberOfSheets;sheetIdx++){
			Sheet sheet = workbook.getSheetAt(sheetIdx);
			sheets.put(sheet.getSheetName(), sheet);
		}
		return sheets;
	}
	
	public static List<Sheet> getAllPoiSheetsList(File excelFile) throws InvalidFormatException, IOException{
		Workbook workbook = WorkbookFactory.create(excelFile);
		List<Sheet> sheets = new ArrayList<Sheet>();
		int numberOfSheets = workbook.getNumberOfSheets();
		for(int sheetIdx = 0;sheetIdx<numberOfSheets;sheetIdx++){
			Sheet sheet = workbook.getSheetAt(sheetIdx);
			sheets.add(sheet);
		}
		return sheets;
	}
	
	
	
	//Convert excel cell to string ,especially for Numeric type , cause double problem
	public static String getCellValueToString(Cell cell) {
		// String type : 1 , Formula type : 2 , Numeric type : 0
		if (cell == null)
			return "";

		// Gives up to fourteen decimals with no trailing zeros and no grouping; for example, 3.0
		// gives "3", 1.50 gives "1.5", and 1.0E10 gives "10000000000".
		DecimalFormat df = new DecimalFormat("#.##############");
		switch (cell.getCellType()) {
		case Cell.CELL_TYPE_BOOLEAN:
			return cell.getBooleanCellValue() + "";
		case Cell.CELL_TYPE_ERROR:
			return cell.getErrorCellValue() + "";
		case Cell.CELL_TYPE_FORMULA:
			// Returns the cached string result trimmed. For a non-string result getStringCellValue
			// throws: a numeric or boolean result is then given as that cell type would be, and
			// any other (an error) as the formula text from toString.
			String s = cell + "";
			try {
				s = cell.getStringCellValue().trim();
			} catch (Exception e) {
				// Numeric results go through the same DecimalFormat as plain numeric cells, so a
				// formula giving 2.0 reads "2".
				if (cell.getCachedFormulaResultType() == Cell.CELL_TYPE_NUMERIC) s = df.format(cell.getNumericCellValue());
				if (cell.getCachedFormulaResultType() == Cell.CELL_TYPE_BOOLEAN) s = cell.getBooleanCellValue() + "";
			}
			return s;
		case Cell.CELL_TYPE_NUMERIC:
			return df.format(cell.getNumericCellValue());
		case Cell.CELL_TYPE_STRING:
			return cell.getStringCellValue().trim();
		case Cell.CELL_TYPE_BLANK:
			return "";
		default:
			// Unknown cell types are returned with a marker character in front so they stand out
			// in the output.
			return "■" + cell.toString();
		}

	}
	
}
