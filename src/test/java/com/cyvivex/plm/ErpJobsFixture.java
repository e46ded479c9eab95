package com.cyvivex.plm;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.h2.tools.RunScript;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;

import com.agile.api.IAgileSession;
import com.agile.api.IChange;
import com.cyvivex.plm.util.AUtil;
import com.cyvivex.plm.utilobj.Ini;

/**
 * The ERP adapters' jobs on a copy of a sample data file, with the ERP interface tables in an
 * in-memory H2 database (Oracle mode) made from stubs/erp-schema.sql; C:\Agile\config.ini and
 * config.ini ([AgileAP], [ErpInterface]) are written to the working folder.
 */
public abstract class ErpJobsFixture {
	public static final String DB = "jdbc:h2:mem:erp;MODE=Oracle;DB_CLOSE_DELAY=-1";
	public static final String INI = "C:\\Agile\\config.ini";
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	protected File data;
	protected Ini ini;
	protected IAgileSession session;
	private final String sample;

	protected ErpJobsFixture(String sample) {
		this.sample = sample;
	}

	@Before
	public void setUpErp() throws Exception {
		data = PlmTestData.installSample(tmp.getRoot(), sample);
		byte[] text = (PlmTestData.AGILE_AP + "[ErpInterface]\ndriver = org.h2.Driver\nurl = " + DB + "\nuser = sa\npass = sa\n")
				.getBytes(StandardCharsets.UTF_8);
		Files.write(new File(INI).toPath(), text);
		Files.write(new File("config.ini").toPath(), text);
		ini = new Ini(INI);
		sql("DROP ALL OBJECTS");
		try (Connection c = DriverManager.getConnection(DB, "sa", "sa")) {
			RunScript.execute(c, new FileReader(new File(PlmTestData.BASE, "stubs/erp-schema.sql")));
		}
		session = AUtil.getAgileSession(ini, "AgileAP");
	}

	@After
	public void tearDownErp() {
		System.clearProperty("plm.data");
		for (File f : new File(".").getAbsoluteFile().listFiles())
			if (f.getName().startsWith("C:\\Agile\\") || f.getName().equals("config.ini") || f.getName().startsWith("D:\\")) f.delete();
	}

	public static void sql(String sql) throws Exception {
		try (Connection c = DriverManager.getConnection(DB, "sa", "sa")) {
			c.createStatement().execute(sql);
		}
	}

	/** The rows of a query, each as its columns joined by "|". */
	public static String rows(String sql) throws Exception {
		List<String> l = new ArrayList<String>();
		try (Connection c = DriverManager.getConnection(DB, "sa", "sa"); ResultSet rs = c.createStatement().executeQuery(sql)) {
			while (rs.next()) {
				StringBuilder sb = new StringBuilder();
				for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++) sb.append(i > 1 ? "|" : "").append(rs.getString(i));
				l.add(sb.toString());
			}
		}
		return l.toString();
	}

	/** Writes the workbook GiantplusBomFix reads: one sheet per array, a header row, then its rows. */
	protected static void bomFixWorkbook(String[][]... sheets) throws Exception {
		try (HSSFWorkbook wb = new HSSFWorkbook(); FileOutputStream o = new FileOutputStream("D:\\Downloads\\186006504.xls")) {
			for (String[][] rows : sheets) {
				HSSFSheet sh = wb.createSheet();
				sh.createRow(0).createCell(0).setCellValue("Parent");
				for (int r = 0; r < rows.length; r++) {
					HSSFRow row = sh.createRow(r + 1);
					for (int c = 0; c < rows[r].length; c++)
						if (rows[r][c].length() > 0) row.createCell(c).setCellValue(rows[r][c]);
				}
			}
			wb.write(o);
		}
	}

	protected IChange chg(String number) throws Exception {
		return (IChange) session.getObject(3, number);
	}

	/** The section [header] of the data file as the jobs left it. */
	protected String section(String header) throws Exception {
		return PlmTestData.section(data, header);
	}
}
