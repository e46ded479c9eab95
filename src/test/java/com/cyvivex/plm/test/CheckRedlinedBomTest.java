package com.cyvivex.plm.test;

import static org.junit.Assert.assertEquals;


import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.agile.px.PxHost;
import com.cyvivex.plm.PlmTestData;

/** CheckRedlinedBom through the host on a copy of stubs/sample/tmpgp2-plm-data.txt. */
public class CheckRedlinedBomTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@After
	public void tearDown() {
		System.clearProperty("plm.data");
	}

	private String check(String change) throws Exception {
		PlmTestData.installSample(tmp.getRoot(), "tmpgp2-plm-data.txt");
		return String.valueOf(PxHost.run("admin", "<password>", CheckRedlinedBom.class.getName(), "3:" + change));
	}

	@Test
	public void reportsEachMistakeOfTheSiteRedline() throws Exception {
		assertEquals("ActionResult(0, ●不可同時存在相同主料:300-0003\n●用量Qty必須為數字型態:(40)116-0002-Qty=2x\n"
				+ "●代用主料必須存在於BOM:(80)300-0006-代用主料=300-0007\n)", check("CK00001"));
	}

	@Test
	public void aCleanRedlineGivesAnEmptyText() throws Exception {
		assertEquals("ActionResult(0, )", check("CK00002"));
	}
}
