package com.cyvivex.plm.app;

import static com.cyvivex.plm.dataload.DataloadTestData.rows;
import static com.cyvivex.plm.dataload.DataloadTestData.run;
import static com.cyvivex.plm.dataload.DataloadTestData.save;
import static com.cyvivex.plm.PlmTestData.text;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.cyvivex.plm.dataload.DataloadTestData;

/** The admin tools, run from the working folder with the ini files their code names. */
public class AppJobsTest {
	static final File CONFIG = new File("Config.ini"), LOG = new File("BulkDisableListValues.log");
	static final File DEFAULT_INI = new File("C:\\Agile\\config.ini");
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
		CONFIG.delete();
		LOG.delete();
		DEFAULT_INI.delete();
	}

	/**
	 * Writes an [AgileAP] section that signs in as admin with the given password, followed by any
	 * extra sections passed in more.
	 */
	private static void ini(File f, String password, String more) throws Exception {
		Files.write(f.toPath(), ("[AgileAP]\nurl = http://plm.example:7001/Agile\nusername = admin\npassword = " + password + "\n" + more)
				.getBytes(StandardCharsets.UTF_8));
	}

	@Test
	public void bulkDisableMakesGreyValuesObsoleteAndReportsMissingLists() throws Exception {
		File folder = tmp.newFolder("lists");
		// After a blank first column come three groups of four columns, one group per list: the
		// list title followed by three further columns.
		String[] head = { null, "Size", "代碼", "簡碼", "組合", "Color", "代碼", "簡碼", "組合", "Power", "代碼", "簡碼", "組合" };
		Workbook wb = new XSSFWorkbook();
		// The rows give list titles, then list codes, then values; a leading "*" marks a value to
		// disable. Thus 0402 and Blue become obsolete, 1005 is reported not found, and the Power
		// list is reported missing.
		rows(wb.createSheet("Main"), 0, head, new String[] { null, "Size A", null, null, null, "Body colour", null, null, null, "Power P" },
				new String[0], new String[] { null, "S01", null, null, null, "C01", null, null, null, "P01" }, new String[0],
				new String[] { null, "*0402", null, null, null, "Red", null, null, null, "*1/16W" },
				new String[] { null, "0603", null, null, null, "*Blue" }, new String[] { null, "*1005" });
		rows(wb.createSheet("Old"), 0, head, new String[] { null, "Size A" }, new String[0], new String[] { null, "S01" },
				new String[0], new String[] { null, "*0603" });
		// The hidden sheet is skipped, so its "*0603" leaves 0603 active, as the first assertion
		// on the data file shows.
		wb.setSheetHidden(1, true);
		save(wb, new File(folder, "01_Resistor Chip.xlsx"));
		// The [BulkDisableListValues] file key points the tool at the folder that holds the
		// workbook.
		ini(CONFIG, "<password>", "[BulkDisableListValues]\nfile = " + folder + "\n");
		String out = run(BulkDisableListValues.class);
		String t = text(data);
		assertTrue(t, t.contains("value = 0402 | api=SIZE_0402 | obsolete=true\nvalue = 0603 | api=SIZE_0603\nvalue = 0805 | api=SIZE_0805\n"));
		assertTrue(t, t.contains("value = Red | api=COLOR_RED\nvalue = Blue | api=COLOR_BLUE | obsolete=true\n"));
		assertTrue(out, out.contains("\t\t\t■1005\tnot found\n"));
		// The output ends with the skip note for the hidden sheet, then "End.", then the missing
		// list for the Power group of 01_Resistor Chip.xlsx with its code P01.
		assertTrue(out, out.endsWith("\t\t==>隱藏狀態，略過\nEnd.\n找不到list:AD_Parts_ResistorChip_Power (P01)\n"));
		assertTrue(text(LOG).endsWith("找不到list:AD_Parts_ResistorChip_Power (P01)\n"));
	}

	@Test
	public void threadSampleRunLogsTheUserOfTheDefaultIniOrGoesOnWithoutASession() throws Exception {
		// With the right password the run prints the signed-in user admin before "Closed.".
		ini(DEFAULT_INI, "<password>", "");
		assertTrue(run(aThreadSample.class.getMethod("runX")).startsWith("admin\nClosed.\n"));
		// A wrong password makes the sign-in fail, yet runX still carries on to "Closed." without
		// printing a user.
		ini(DEFAULT_INI, "wrong", "");
		PrintStream err = System.err;
		// Whatever the failed run writes to System.err is discarded, and the stream is restored in
		// finally.
		System.setErr(new PrintStream(new ByteArrayOutputStream()));
		try {
			String out = run(aThreadSample.class.getMethod("runX"));
			assertFalse(out, out.contains("admin"));
			assertTrue(out, out.contains("Closed."));
		} finally {
			System.setErr(err);
		}
	}
}
