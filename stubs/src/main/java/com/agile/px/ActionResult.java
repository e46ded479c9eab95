// Stand-in for the PLM server's extension API (com.agile.px), written for this project: only the members the project uses.
package com.agile.px;

/** The outcome of an action: a result code and a value (text, exception or nothing). */
public class ActionResult {
	final int type;
	final Object value;

	public ActionResult(int type, Object value) {
		this.type = type;
		this.value = value;
	}

	public String toString() {
		return "ActionResult(" + type + ", " + value + ")";
	}
}
