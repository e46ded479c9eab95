/*
 * Runs TempTableAdapterUnitTest.main end to end on the sample PLM data and an H2 database in SQL
 * Server mode, then checks two outcomes: the SAP_TEMPTABLE rows and the change's section of the
 * data file. setUp points the [SapAdapterTempTable] section at the in-memory database and rebuilds
 * the schema. Each test may patch the copied sample before main runs, and rows and change read the
 * results back.
 */
package com.cyvivex.plm.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import com.cyvivex.plm.PlmTestData;

/**
 * TempTableAdapterUnitTest's main on a copy of stubs/sample/tmpgp2-plm-data.txt, the SAP temp table
 * in an in-memory H2 database made from stubs/sap-temptable-schema.sql; C:\Agile\config.ini is
 * written to the working folder.
 */
public class TempTableAdapterTest {
	/**
	 * DB_CLOSE_DELAY=-1 keeps the in-memory database alive between connections, so rows sees what
	 * main wrote through its own connection.
	 */
	static final String DB = "jdbc:h2:mem:h4sap;MODE=MSSQLServer;DB_CLOSE_DELAY=-1";
	static final String INI = "C:\\Agile\\config.ini";
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	File data;

	@Before
	public void setUp() throws Exception {
		data = PlmTestData.installSample(tmp.getRoot(), "tmpgp2-plm-data.txt");
		// The ini section names only a driver and a URL, and this test's own connections likewise
		// pass no user or password.
		Files.write(new File(INI).toPath(), (PlmTestData.AGILE_AP
				+ "[SapAdapterTempTable]\ndriver = org.h2.Driver\nurl = " + DB + "\n").getBytes(StandardCharsets.UTF_8));
		try (Connection c = DriverManager.getConnection(DB)) {
			// The database outlives each connection, so everything an earlier test created is
			// dropped before the schema script runs again.
			c.createStatement().execute("DROP ALL OBJECTS");
			c.createStatement().execute(new String(Files.readAllBytes(new File(PlmTestData.BASE, "stubs/sap-temptable-schema.sql").toPath()), "UTF-8"));
		}
	}

	@After
	public void tearDown() {
		System.clearProperty("plm.data");
		new File(INI).delete();
	}

	private String rows() throws Exception {
		StringBuilder sb = new StringBuilder();
		try (Connection c = DriverManager.getConnection(DB);
				ResultSet rs = c.createStatement().executeQuery("select CHANGE_NUMBER, ITEM_NUMBER, SITES from SAP_TEMPTABLE")) {
			while (rs.next()) sb.append(rs.getString(1)).append('|').append(rs.getString(2)).append('|').append(rs.getString(3)).append(';');
		}
		return sb.toString();
	}

	private String change() throws Exception {
		String t = new String(Files.readAllBytes(data.toPath()), StandardCharsets.UTF_8);
		// Returns everything from the change's header to the end of the file, so the contains
		// checks search that whole tail.
		return t.substring(t.indexOf("[object ECN C00114]"));
	}

	@Test
	public void mainWritesTheAffectedItemsAndMovesTheChangeOn() throws Exception {
		// 105-1000 is also on other pending changes: a skipped warning, no finding.
		TempTableAdapterUnitTest.main(new String[0]);
		// The two items that have no site get an empty third column, and only 105-1000 carries BD.
		assertEquals("C00114|300-0004|;C00114|300-0003|;C00114|105-1000|BD;", rows());
		assertTrue(change(), change().contains("status = Released\n"));
		assertTrue(change(), change().contains("Page Two.ERP Tracking = □ insert into SAP_TEMPTABLE("));
	}

	@Test
	public void aStatusMoveThatFailsAfterTheSqlIsReported() throws Exception {
		String t = new String(Files.readAllBytes(data.toPath()), StandardCharsets.UTF_8);
		// Starting the change at Released makes the status move that follows the SQL fail. The
		// rows are still written, and the failure text, which notes that the SQL already ran, goes
		// into ERP Tracking.
		Files.write(data.toPath(), t.replace("[object ECN C00114]\nworkflow = ERP Change\nstatus = Submitted",
				"[object ECN C00114]\nworkflow = ERP Change\nstatus = Released").getBytes(StandardCharsets.UTF_8));
		TempTableAdapterUnitTest.main(new String[0]);
		assertEquals("C00114|300-0004|;C00114|300-0003|;C00114|105-1000|BD;", rows());
		assertTrue(change(), change().contains("Page Two.ERP Tracking = ■ 表單推進到下一站發生錯誤，但sql已執行，請調查原因==>ERROR:"));
	}

	@Test
	public void anAuditFindingStopsItWithNoRows() throws Exception {
		String t = new String(Files.readAllBytes(data.toPath()), StandardCharsets.UTF_8);
		// Blanking Reason For Change produces an audit finding. As a result no row is inserted,
		// the status stays Submitted, and the required-field message is written to ERP Tracking.
		Files.write(data.toPath(), t.replace("Cover Page.Reason For Change = SAP", "Cover Page.Reason For Change =").getBytes(StandardCharsets.UTF_8));
		TempTableAdapterUnitTest.main(new String[0]);
		assertEquals("", rows());
		assertTrue(change(), change().contains("status = Submitted\n"));
		assertTrue(change(), change().contains("Page Two.ERP Tracking = ■ 【Cover Page.Reason For Change】\\n必填欄位：Reason For Change"));
	}
}
