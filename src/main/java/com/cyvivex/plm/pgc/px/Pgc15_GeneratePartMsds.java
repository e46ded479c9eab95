/*
 * A custom action whose doAction calls action and reports 1 with an empty message, or 0 with
 * AUtil's exception info for "com.cyvivex". action only creates a log named by CodeName and writes
 * its heading and an end line; it reads nothing from ido.
 */
package com.cyvivex.plm.pgc.px;

import com.agile.api.IAgileSession;
import com.agile.api.IDataObject;
import com.agile.api.INode;
import com.agile.px.ActionResult;
import com.agile.px.ICustomAction;
import com.cyvivex.plm.util.AUtil;
import com.cyvivex.plm.utilobj.LogIt;

public class Pgc15_GeneratePartMsds implements ICustomAction 
{
	private static final String CodeName = "PGC-15 生成材料成份表";
	@SuppressWarnings("rawtypes")
	@Override
	public ActionResult doAction(IAgileSession session, INode node, IDataObject ido)
	{		
		try
		{
			action(ido);
		} 
		catch (Exception e)
		{
			return new ActionResult(0, AUtil.getExceptionInfo(e, "com.cyvivex"));
		}
		return new ActionResult(1, "");
	}
	/** 主程式  -----------------------------------------------------------------------------*/
	public static void action(IDataObject ido){
		final LogIt log	= new LogIt(CodeName, "", false); 
		log.logHeading(CodeName);
		log.log("#主程式結束");
	}//end
}
