/*
 * Builds one insert statement per affected-item row of the change, carrying the change number, the
 * item number and the row's sites. The whole list then goes, with a freshly read default Ini and
 * the caller's log, to TempTableAdapterUtil.checkAndSubmit. PLM API errors reach the caller, and
 * any other exception stops here.
 */
package com.cyvivex.plm.adapter;

import com.agile.api.APIException;
import com.agile.api.ChangeConstants;
import com.agile.api.IChange;
import com.agile.api.IRow;
import com.agile.api.ITwoWayIterator;
import com.cyvivex.plm.utilobj.Ini;
import com.cyvivex.plm.utilobj.LogIt;

import java.util.ArrayList;
import java.util.List;

/**
 * SAP TempTable適配器：表單的受影響物料寫入 SAP_TEMPTABLE
 */
public class TempTableAdapterControl {

	public static void TempTableAdapterECN(IChange chg, LogIt log) throws APIException {
		List<String> sqls = new ArrayList<String>();
		ITwoWayIterator itr = chg.getTable(ChangeConstants.TABLE_AFFECTEDITEMS).getTableIterator();
		while (itr.hasNext()) {
			IRow row = (IRow) itr.next();
			// Values are spliced straight into the SQL text, so each one goes through sqlText. The
			// sites value is first turned into a string by String.valueOf.
			sqls.add(String.format("insert into SAP_TEMPTABLE(CHANGE_NUMBER,ITEM_NUMBER,SITES) values('%s','%s','%s')",
					sqlText(chg.getName()), sqlText(row.getReferent().getName()),
					sqlText(String.valueOf(row.getValue(ChangeConstants.ATT_AFFECTED_ITEMS_SITES)))));
		}
		try {
			TempTableAdapterUtil.checkAndSubmit(chg, sqls, new Ini(), log);
		} catch (APIException e) {
			// An APIException is rethrown unchanged so the caller sees PLM failures, while every
			// other exception type falls to the next handler.
			throw e;
		} catch (Exception e) {
			// Audit, SQL or status failure: checkAndSubmit has written it to the change, here it is only logged.
			log.log("ERROR:" + e.getMessage());
		}
	}

	/**
	 * Doubles each single quote so that the value stays one SQL string literal, for example A'B
	 * becomes A''B.
	 */
	private static String sqlText(String s) {
		return s.replace("'", "''");
	}
}
