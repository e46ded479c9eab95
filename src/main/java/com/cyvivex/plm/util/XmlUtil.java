/*
 * Loads an XML file with dom4j's SAXReader and walks down from an element through a pipe-separated
 * chain of child tag names, taking the first child of each name. main runs this against a fixed
 * local file and prints what it finds; any exception is printed.
 */
package com.cyvivex.plm.util;

import java.io.File;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;

public class XmlUtil {
	public static void main(String[] args){
		try {
			// The lookup returns null if any tag in the chain is missing. A null result then fails
			// on the next line and lands in the catch below.
			Element rootEmt = getRootElement("D:\\Dropbox\\Workspace\\Domain\\PLM\\Projects\\2014 Sample Customer (9221to932)\\tmp\\extend-source\\MappingProfile.xml");
			//回傳的是 dom4j.tree.DefaultElement物件
			Element targetElement=getTargetElement(rootEmt,"AgileDBConnection");

			System.out.println(targetElement.getName());
			System.out.println(targetElement.attributeValue("JDBCDRIVER"));
			System.out.println(targetElement.elementText("JDBCDRIVER"));
			System.out.println(rootEmt.element("AgileDBConnection").getName());
			System.out.println(targetElement.attributes());


		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	public static Element getRootElement(String xmlFilePath) throws DocumentException{
		SAXReader reader = new SAXReader();
		Document document=reader.read(new File(xmlFilePath));
		return document.getRootElement();
	}
	/**
	 * Prepends the start element's own name so that segment 0 stands for elem and matching begins
	 * at depth 1.
	 */
	public static Element getTargetElement(Element elem,String retrivingPath){
		/**
		 * Function:根據name取得回目標元素
		 * 注意：如果有同名元素，只回第一個
		 * Call Example:getTargetElement(rootEmt,"tagName-0|tagName-1|tagName-2"); 
		 * 
		 *  */
		return getTargetElement(elem,elem.getName()+"|"+retrivingPath,1);
	}
	private static Element getTargetElement(Element elem,String path,int depth){
		String[] segments=path.split("\\|");
		// Example: R with "A|B" becomes "R|A|B". Depth 1 takes child A, depth 2 takes B under it,
		// and depth 3 returns B. A missing child or an inner empty segment such as "A||B" yields
		// null. Java's split drops trailing empty segments, so "A|" acts like "A".
		return (depth>=segments.length)?
				elem
				:(elem==null || segments[depth].length()==0)? 
					null
					:getTargetElement(elem.element(segments[depth]), path, depth+1)
					;
	}
}
