/*
 * Builds an AttributeConfig from each attribute of the Part class, read in the test session set up
 * by Programs.install, and compares name, API name, description, visibility, type and required.
 * The three sample attributes expect type null and required false.
 */
package com.cyvivex.plm.config;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.agile.api.IAttribute;
import com.cyvivex.plm.test.Programs;
import com.cyvivex.plm.test.TestAgileSession;

public class AttributeConfigTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@After
	public void cleanUp() {
		// Undoes after every test what Programs.install set up.
		Programs.cleanUp();
	}

	@Test
	public void nameApiNameDescriptionAndVisibleComeFromTheAttributesProperties() throws Exception {
		Programs.install(tmp.getRoot(), "YOUR_PASSWORD");
		List<String> got = new ArrayList<String>();
		// The session signs in with the same password given to install, and an empty URL.
		for (IAttribute a : TestAgileSession.getAgileSession("", "admin", "YOUR_PASSWORD").getAdminInstance().getAgileClass("Part").getAttributes()) {
			AttributeConfig c = new AttributeConfig(a);
			got.add(c.name + "|" + c.apiname + "|" + c.desc + "|" + c.visible + "|" + c.type + "|" + c.required);
		}
		assertEquals("[Number|Number||true|null|false, Description|Description|What the item is|true|null|false, "
				+ "Create User|CreateUser||false|null|false]", got.toString());
	}
}
