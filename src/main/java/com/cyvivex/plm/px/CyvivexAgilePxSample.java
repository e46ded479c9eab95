package com.cyvivex.plm.px;

import com.agile.api.IAgileSession;
import com.agile.api.IDataObject;
import com.agile.api.INode;
import com.agile.px.ActionResult;
import com.agile.px.ICustomAction;
import com.cyvivex.plm.utilobj.LogIt;

public class CyvivexAgilePxSample implements ICustomAction {
	private static final String CodeName = "<在此修改程式名稱>";

	/**
	 * Any exception from action is reported as result code 0 with the exception; normal completion
	 * returns 1.
	 */
	public ActionResult doAction(IAgileSession session, INode _node, IDataObject ido) {
		try {
			action(ido);
		} catch (Exception e) {
			e.printStackTrace();
			return new ActionResult(0, e);
		}
		return new ActionResult(1, "");
	}

	public static void action(IDataObject ido) {

		LogIt log = new LogIt(CodeName, "", false);
		log.logHeading(CodeName);
		log.log("#主程式結束");
	}

}
