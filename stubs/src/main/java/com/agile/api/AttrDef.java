// Stand-in for the PLM server (in-process, backed by one data file): not part of the real API.
package com.agile.api;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * An attribute: id, "Tab.Name", API name, kind and optional admin list. Kinds: text, date, list,
 * multilist, object (another object), number (the object number), ref (a row's referent),
 * row (another row of the object), workflow, password.
 */
final class AttrDef implements IAttribute {
	Integer id;
	String idText, name, apiName, kind = "text", list;
	final Map<String, String> props = new LinkedHashMap<String, String>();

	String tab() {
		return name.indexOf(".") < 0 ? "" : name.substring(0, name.indexOf("."));
	}

	String shortName() {
		return name.substring(name.indexOf(".") + 1);
	}

	public String getName() {
		return name;
	}

	public String getAPIName() {
		return apiName;
	}

	public Object getId() {
		return id;
	}

	public IProperty getProperty(Object propertyId) {
		if (PropertyConstants.PROP_LIST.equals(propertyId)) return list == null ? null : new Prop("List", list);
		if (PropertyConstants.PROP_CHANGE_CONTROLLED.equals(propertyId))
			return new Prop("Change Controlled", props.containsKey("change controlled") ? props.get("change controlled") : "No");
		return null;
	}

	public IProperty[] getProperties() {
		List<IProperty> p = new ArrayList<IProperty>();
		p.add(new Prop("Name", shortName()));
		p.add(new Prop("API Name", apiName));
		p.add(new Prop("Description", props.containsKey("description") ? props.get("description") : ""));
		p.add(new Prop("Visible", props.containsKey("visible") ? props.get("visible") : "Yes"));
		return p.toArray(new IProperty[0]);
	}

	int dataType() {
		if (kind.equals("date")) return 3;
		if (kind.equals("list") || kind.equals("object") || kind.equals("workflow")) return 4;
		if (kind.equals("multilist")) return 5;
		return 1;
	}

	public String toString() {
		return name;
	}
}
