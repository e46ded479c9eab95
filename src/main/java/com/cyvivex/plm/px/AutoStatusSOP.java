package com.cyvivex.plm.px;

import com.agile.api.IAgileSession;
import com.agile.api.IDataObject;
import com.agile.api.INode;
import com.agile.px.ActionResult;
import com.agile.px.ICustomAction;
import com.cyvivex.plm.util.PoiUtil;
import com.cyvivex.plm.utilobj.Ini;
import com.cyvivex.plm.utilobj.LogIt;

import java.io.File;

public class AutoStatusSOP implements ICustomAction {
	private LogIt log = null;
	private IDataObject ido = null;

	/**
	 * Both constructors call init, so log is set before doAction runs.
	 */
	public AutoStatusSOP() {
		init();
	}

	public AutoStatusSOP(IDataObject ido) {
		init();
		this.ido = ido;
	}

	private void init() {
		this.log = new LogIt(this.getClass().getSimpleName(), "", false);
	}

	/**
	 * Errors while closing are swallowed so they never replace the action's result.
	 */
	public void close() {
		try {
			log.close();
			log = null;
		} catch (Exception e) {
		}
	}

	public static void main() {

	}

	/**
	 * The log is closed and set to null after every call, so each instance serves a single
	 * doAction.
	 */
	public ActionResult doAction(IAgileSession session, INode _node, IDataObject ido) {

		try {
			this.ido = ido;
			action();
			return new ActionResult(1, null);
		} catch (Exception e) {
			log.logException(e);
			return new ActionResult(-1, e);
		} finally {
			close();
		}

	}

	/**
	 * Reads the ConfigFile path from the AutoStatusSOP section and loads sheet 0 of that file
	 * through PoiUtil.
	 */
	public void action() throws Exception {
		log.log(1, new StringBuilder("程式開始ido==").append(ido).append(",").append(log.getCurrentTimeString()).toString());
		Ini ini = new Ini();
		log.log(ini.getValue("AutoStatusSOP", "ConfigFile"));
		
		File sopCfg = new File(ini.getValue("AutoStatusSOP", "ConfigFile"));

		PoiUtil.getPoiSheet(sopCfg, 0);

		log.log(1, "程式結束");
		log.logSeparatorBar();

	}

}
