/*
 * Checks that XmlUtil.getTargetElement walks a "|"-separated path of child names from the given
 * element, and that a path which cannot be followed gives null.
 */
package com.cyvivex.plm.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.File;
import java.nio.file.Files;

import org.dom4j.Element;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class XmlUtilTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void targetElementFollowsThePathFromTheGivenElement() throws Exception {
		File f = tmp.newFile("MappingProfile.xml");
		Files.write(f.toPath(), ("<Profile><AgileDBConnection JDBCDRIVER=\"d1\"><JDBCDRIVER>d2</JDBCDRIVER>"
				+ "<Pool><Size>5</Size></Pool></AgileDBConnection></Profile>").getBytes("UTF-8"));
		Element root = XmlUtil.getRootElement(f.getPath());
		assertEquals("d1", XmlUtil.getTargetElement(root, "AgileDBConnection").attributeValue("JDBCDRIVER"));
		// Each segment selects a child of the element reached so far: AgileDBConnection, then
		// Pool, then Size, whose text is "5".
		assertEquals("5", XmlUtil.getTargetElement(root, "AgileDBConnection|Pool|Size").getText());
		// An empty path makes no step, so the starting element itself comes back.
		assertEquals(root, XmlUtil.getTargetElement(root, ""));
		assertNull(XmlUtil.getTargetElement(root, "AgileDBConnection|Missing|Size"));
		// An empty segment between two bars matches no child, so the walk stops with null.
		assertNull(XmlUtil.getTargetElement(root, "AgileDBConnection||Pool"));
	}
}
