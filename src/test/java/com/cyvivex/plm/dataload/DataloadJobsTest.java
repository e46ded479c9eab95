package com.cyvivex.plm.dataload;

import static com.cyvivex.plm.dataload.DataloadTestData.rows;
import static com.cyvivex.plm.dataload.DataloadTestData.run;
import static com.cyvivex.plm.dataload.DataloadTestData.save;
import static com.cyvivex.plm.PlmTestData.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;

import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The data-load mains, run from the working folder on workbooks of the names their code gives. */
public class DataloadJobsTest {
	/**
	 * These three fixed names are where the mains look for their input, and tearDown deletes all
	 * of them after every test.
	 */
	static final File LIST_XLSX = new File("import_list_sample.xlsx");
	static final File PART_XLSX = new File("D:\\Workspace\\Presale\\demo\\for plmdemo (new)\\BOM樣本.xlsx");
	static final File FIX_XLSX = new File("D:\\Workspace\\PLM\\Projects\\ACME\\fix_data_0210\\異動清單0202-0206-ALL.xlsx");
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	private File data;

	@Before
	public void setUp() throws Exception {
		data = DataloadTestData.install(tmp.getRoot());
	}

	@After
	public void tearDown() {
		System.clearProperty("plm.data");
		LIST_XLSX.delete();
		PART_XLSX.delete();
		FIX_XLSX.delete();
	}

	@Test
	public void importListValuesExtendsFlatAndCascadedLists() throws Exception {
		Workbook wb = new XSSFWorkbook();
		// The Flat sheet gives list name, list API name, value and value API name per row. "Red,
		// dark" is stored with a full-width comma, so the check looks for "Red， dark".
		rows(wb.createSheet("Flat"), 0, new String[] { "Name", "API", "Value", "ValueAPI" },
				new String[] { "顏色", "ColorList", "Red, dark", "Red_01" }, new String[] { "顏色", "ColorList", "Green" },
				new String[] { "尺寸", "SizeList", "Large", "" });
		// The Region sheet is cascaded: V1 and A1 give the first level and V2 and A2 the second,
		// so "Asia|Taiwan" sits under Asia. Europe itself is still added even though its France
		// row is dropped.
		rows(wb.createSheet("Region"), 0, new String[] { "Name", "API", "V1", "A1", "V2", "A2" },
				new String[] { "Region", "RegionList", "Asia", "Asia_1", "Taiwan", "Taiwan_1" },
				new String[] { "Region", "RegionList", "Asia", "Asia_1", "Japan", "Japan_1" },
				new String[] { "Region", "RegionList", "Europe", "Europe_1", "France", "Taiwan_1" });
		save(wb, LIST_XLSX);
		String out = run(ImportListValuesFromXlsx.class);
		String t = text(data);
		// An existing value is found by its API name; a missing or blank API cell takes the value's name.
		assertTrue(t, t.contains("[list ColorList]\napi = ColorList\nvalue = Red， dark | api=Red_01\nvalue = Green | api=Green\n"));
		assertTrue(t, t.contains("[list 尺寸]\napi = SizeList\nvalue = Large | api=Large\n"));
		// A value whose API name is taken is left out without an error.
		assertTrue(t, t.contains("[list Region]\napi = RegionList\ncascaded = true\nvalue = Asia | api=Asia_1\n"
				+ "value = Asia|Taiwan | api=Taiwan_1\nvalue = Asia|Japan | api=Japan_1\nvalue = Europe | api=Europe_1\n\n"));
		// The output ends right after the heading for error messages, meaning no error followed
		// it.
		assertTrue(out, out.endsWith("以下錯誤訊息\n"));
	}

	@Test
	public void importListValuesTakesNumbersAndListsWithoutApiNameAndSkipsEmptySheetsAndRowsWithoutValue() throws Exception {
		Workbook wb = new XSSFWorkbook();
		wb.createSheet("Sheet1");
		// The first sheet is left empty, and the row with no value adds nothing. The cells "#5"
		// and "#12" end up as the values 5 and 12.
		rows(wb.createSheet("Flat"), 0, new String[] { "Name", "API", "Value", "ValueAPI" }, new String[] { "電壓", "", "#5" },
				new String[] { "電壓", "" }, new String[] { "電壓", "", "#12", "" });
		save(wb, LIST_XLSX);
		String out = run(ImportListValuesFromXlsx.class);
		String t = text(data);
		// The rows of one name without API name fill one list; numbers are values; a row without a value adds none.
		assertTrue(t, t.matches("(?s).*\n\\[list 電壓\\]\napi = TmpAPI_\\w{6}_\nvalue = 5 \\| api=TmpAPI_\\w{6}_5\n"
				+ "value = 12 \\| api=TmpAPI_\\w{6}_12\n\n.*"));
		assertTrue(out, out.endsWith("以下錯誤訊息\n"));
	}

	@Test
	public void apiNamesKeepLettersDigitsAndUnderscoresAndShortOnesGetAPrefix() {
		// The full-width comma and the hyphen are dropped, while letters, digits and the
		// underscore stay: "Red_，dark-1" becomes "Red_dark1".
		assertEquals("Red_dark1", ImportListValuesFromXlsx.genAPIName("Red_，dark-1"));
		// Only "ab" survives from "顏色ab", which is short, so the name gets the TmpAPI_ prefix and
		// six random characters.
		assertTrue(ImportListValuesFromXlsx.genAPIName("顏色ab").matches("TmpAPI_[A-Za-z0-9]{6}_ab"));
	}

	private void partSheet(String... parents) throws Exception {
		Workbook wb = new XSSFWorkbook();
		wb.createSheet("Cover");
		wb.createSheet("Notes");
		// The BOM sheet comes third, after two other sheets. Its rows give level, sequence,
		// parent, child, quantity, unit and description.
		rows(wb.createSheet("BOM"), 0, new String[] { "Lvl", "Seq", "", "Parent", "Child", "Qty", "UOM", "Description" },
				new String[] { "1", "10", "", parents[0], "P00001", "#1", "EA", "New text" },
				new String[] { "1", "20", "", parents[1], "P00020", "#2", "EA", "MLCC 1uF" },
				new String[] { "1", "30", "", parents[2], "P00021", "#4", "EA", "MLCC 10uF" });
		save(wb, PART_XLSX);
		// main is called directly rather than through run, so its output is not captured.
		ImportPartFromXlsx.main(new String[0]);
	}

	@Test
	public void importPartCreatesMissingChildrenAndNumbersThemFromTheAssemblySource() throws Exception {
		// All three rows hang under one existing parent. Each child takes the next ASM number in
		// turn (ASM000100, ASM000101, ASM000102), which leaves the autonumber's next at 103.
		partSheet("ASM000001", "ASM000001", "ASM000001");
		String t = text(data);
		assertTrue(t, t.contains("Title Block.Description = Chip resistor 10k\nTitle Block.Rev Release Date = 2024/02/02 10:00:00\n"
				+ "Page Two.Text13 = ASM000100\n"));
		assertTrue(t, t.contains("[object Part P00020]\nTitle Block.Description = MLCC 1uF\nPage Two.Text13 = ASM000101\n"));
		assertTrue(t, t.contains("[object Part P00021]\nTitle Block.Description = MLCC 10uF\nPage Two.Text13 = ASM000102\n"));
		assertTrue(t, t.contains("[autonumber ASM]\nprefix = ASM\ndigits = 6\nnext = 103\n"));
	}

	@Test
	public void importPartStopsAtAParentThatIsNotInTheServer() throws Exception {
		PrintStream err = System.err;
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		System.setErr(new PrintStream(b, true, "UTF-8"));
		try {
			// The first row is handled, giving P00001 the number ASM000100. The second row's
			// parent is missing, so the error goes to System.err and neither P00020 nor P00021
			// appears.
			partSheet("ASM000001", "ASM999999", "ASM000001");
		} finally {
			System.setErr(err);
		}
		assertTrue(b.toString("UTF-8"), b.toString("UTF-8").contains("父階料號不存在：ASM999999"));
		String t = text(data);
		assertTrue(t, t.contains("Page Two.Text13 = ASM000100\n"));
		assertFalse(t, t.contains("P00020") || t.contains("P00021"));
	}

	@Test
	public void fixAdataPartLogsEachRowOfTheBatchWindowAgainstTheServer() throws Exception {
		Workbook wb = new XSSFWorkbook();
		// The header row and two filler rows come first, together with an early P00002 row. The
		// rows checked in the output are placed from row 200 on, and one more row is placed at
		// 400.
		rows(wb.createSheet("異動"), 0, new String[] { "料號", "WERKS", "DoneSites", "PROFL", "Product_Category", "BRGEW",
				"Customer_Code", "Page Three.RoHS", "Page Three.Remark", "2001", "Description" }, new String[] { "Part" },
				new String[] { "title" }, new String[] { "P00002", "1100" });
		rows(wb.getSheetAt(0), 200,
				new String[] { "P00001", "1100,1200,", "1100,1200,", "Green", "Resistor", "#12", "Acme Trading(C001)", "Yes", null, "",
						"Chip resistor 10k" },
				new String[] { "P00002", "1100,1200,", "", "Normal", "Resistor", "3.5", "", "Yes", "new remark", "", "Chip resistor 22k" },
				new String[] { "P00003", "", "", "", "", "", "", "Yes", "", "R-47K", "Chip resistor 47k, 1%" },
				new String[] { "P00004", "", "", "", "", "", "", "", "", "", "Chip resistor 100k" }, new String[] { "P99999", "1100" });
		rows(wb.getSheetAt(0), 400, new String[] { "P00003", "1300" });
		save(wb, FIX_XLSX);
		String before = text(data);
		String out = run(FixAdataPart.class);
		// FixAdataPart only compares and reports, so the data file must be byte for byte what it
		// was.
		assertEquals(before, text(data));
		// A missing cell in the middle of a row compares as empty.
		assertTrue(out, out.matches("(?s).*\n200\tP00001\t[^\t]+ 2024\tA\tMD0000000101\tPart\t==>\t\t□OK\n.*"));
		// Each mismatch reads sheet value→server value. For example, the sheet's WERKS
		// "1100,1200," shows as 1100;1200 against 1100 in PLM.
		assertTrue(out, out.contains("\tA\tMD0000000101\tPart\t==>\t\t■Page Two.工廠 (WERKS):1100;1200→1100"
				+ "\t■Page Two.商品類別 (Product_Category):Resistor→Capacitor\t■Page Three.RoHS:Yes→No\t■◎Page Three.Remark:new remark→old remark\n"));
		assertTrue(out, out.contains("\tA\t●EC0000000007●Fast Change\tPart\t==>\t\t■Title Block.Description:Chip resistor 47k, 1%→Chip resistor 47k\n"));
		// A revision that no change gave is compared all the same.
		assertTrue(out, out.contains("\n203\tP00004\tnull\t01\t●INIT\tPart\t==>\t\t□OK\n"));
		// A number that PLM does not know gives the last line of the output, with the not-found
		// mark.
		assertTrue(out, out.endsWith("\n204\tP99999\t■PLM找不到此料號\n"));
		// Neither the early rows nor the row at 400 may print a line.
		assertFalse(out, out.contains("\n5\t") || out.contains("\n400\t"));
	}

	private String fixAdataPartDo(String rohs) throws Exception {
		Workbook wb = new XSSFWorkbook();
		// The Old column sits between the RoHS and Remark columns. A second P00002 row and an
		// unknown part follow the two real rows.
		rows(wb.createSheet("異動"), 0, new String[] { "料號", "Page Three.RoHS", "Old", "Page Three.Remark", "Description" },
				new String[] { "Part" }, new String[] { "title" },
				new String[] { "P00002", rohs, null, "new remark", "Chip resistor 22k" },
				new String[] { "P00003", "Exempt", "", "remark 3", "Chip resistor 47k" }, new String[] { "P00002", "No", "", "row 2" },
				new String[] { "P99999", "Yes" });
		save(wb, FIX_XLSX);
		return run(FixAdataPartDo.class);
	}

	/** The object's section of the data file. */
	private String object(String number) throws Exception {
		String t = text(data);
		int i = t.indexOf(" " + number + "]\n");
		// Cuts from the " number]" header to the next section start, or to the end of the file for
		// the last object.
		return t.substring(i, t.indexOf("\n[", i) < 0 ? t.length() : t.indexOf("\n[", i));
	}

	@Test
	public void fixAdataPartDoWritesTheDifferencesIntoTheRedlinePageThreeOfTheChange() throws Exception {
		String out = fixAdataPartDo("Yes");
		String p2 = object("P00002"), p3 = object("P00003");
		assertTrue(p2, p2.matches("(?s).*\nrow Redline Page Three \\d+ = .*change=MD0000000152.*"));
		// The redline holds the new value with its list description, while Page Three keeps the
		// current No value.
		assertTrue(p2, p2.contains("Remark=new remark") && p2.contains("RoHS=Yes[RoHS 2.0]") && p2.contains("Page Three.RoHS = No[Not RoHS]"));
		// An obsolete list value is enabled for the write and made obsolete again.
		assertTrue(p3, p3.contains("Remark=remark 3") && p3.contains("RoHS=Exempt"));
		assertTrue(text(data).contains("value = Exempt | api=ROHS_EXEMPT | obsolete=true\n"));
		// The output shows the order: the obsolete value is enabled, set, then disabled again.
		assertTrue(out, out.contains("\t\t\t\tExempt is disable, need to enable \n\t\t\t\tenable!\n\t\t\t\tsetvalue!\n\t\t\t\tdisable!\n"));
		// Only the first P00002 row is applied, so the later row's remark never reaches the data
		// file.
		assertFalse(text(data), text(data).contains("Remark=row 2"));
	}

	@Test
	public void fixAdataPartDoLeavesAValueThatIsNotInTheListAsItWas() throws Exception {
		String out = fixAdataPartDo("Maybe");
		// The unknown list value is reported and its target stays null. Remark is still written
		// for the same part.
		assertTrue(out, out.contains("\t\t\t\t■找不到list value:Maybe\n\t\t\t\ttarget==null\n"));
		String p2 = object("P00002");
		assertTrue(p2, p2.contains("Remark=new remark") && !p2.contains("RoHS=Maybe") && !p2.contains("old RoHS"));
	}

	@Test
	public void fixAdataPartDoSkipsPageTwoAndGivesABlankListCellNoEntry() throws Exception {
		Workbook wb = new XSSFWorkbook();
		// WERKS is a Page Two column and is skipped. Blank RoHS cells make no RoHS entry, but the
		// output reports an empty list value.
		rows(wb.createSheet("異動"), 0, new String[] { "料號", "WERKS", "Page Three.RoHS", "Page Three.Remark" }, new String[] { "Part" },
				new String[] { "title" }, new String[] { "P00002", null, null, "new remark" }, new String[] { "P00003", "1300", null, "remark 3" });
		save(wb, FIX_XLSX);
		String out = run(FixAdataPartDo.class);
		String p2 = object("P00002");
		assertTrue(p2, p2.contains("Remark=new remark") && !p2.contains("RoHS=Yes"));
		assertTrue(object("P00003").contains("Remark=remark 3"));
		assertTrue(out, out.contains("\t\t\t\t■找不到list value:\n"));
	}
}
