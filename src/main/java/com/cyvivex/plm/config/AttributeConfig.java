/*
 * Holds the settings of one Agile attribute, read from its property list. The constructor fills
 * only the name, API name, description and visibility; the other fields keep their Java defaults.
 */
package com.cyvivex.plm.config;

import com.agile.api.APIException;
import com.agile.api.IAttribute;
import com.agile.api.IProperty;

public class AttributeConfig {

	String name;
	String apiname;
	String desc;
	String defaultValue;
	String attribute;
	String type;

	int order;
	int scare;
	int minL;
	int maxL;
	int attType;
	boolean visible;
	boolean required;
	boolean chgCtrl;

	public AttributeConfig(IAttribute attr) throws APIException {
		IProperty[] props = attr.getProperties();
		for(IProperty p: props) {
			switch (p.getName()) {
			case "Name":
				this.name = p.getValue().toString();
				break;
			case "API Name":
				this.apiname = p.getValue().toString();
				break;
			case "Description":
				this.desc = p.getValue().toString();
				break;
			case "Visible":
				// Visible is true only when the property value prints as Yes.
				this.visible = ("Yes".equals(p.getValue()+"")) ? true:false;
				break;
			default:
				break;
			}
		}
	}

}
