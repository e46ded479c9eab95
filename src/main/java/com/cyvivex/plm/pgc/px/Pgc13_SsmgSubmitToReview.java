/*
 * Marks the triggering object as awaiting approval when it is submitted, by writing a fixed status
 * text into its Page Three List04 attribute. doAction delegates to action. The catch in action
 * passes any APIException on unchanged, and the finally block writes the end line to the log on
 * success and on failure alike.
 */
package com.cyvivex.plm.pgc.px;

import com.agile.api.APIException;
import com.agile.api.CommonConstants;
import com.agile.api.IAgileSession;
import com.agile.api.IDataObject;
import com.agile.api.INode;
import com.agile.px.ActionResult;
import com.agile.px.ICustomAction;
import com.cyvivex.plm.util.AUtil;
import com.cyvivex.plm.utilobj.LogIt;

/*******************************************************************************
@程式說明	：PGC-13：供應商均質(S-SMG)提交審核時自動更新均質狀態
 *******************************************************************************/
public class Pgc13_SsmgSubmitToReview implements ICustomAction 
{
	private static final String CodeName = "PGC-13：供應商均質(S-SMG)提交審核時自動更新均質狀態(Action→提交)";
	/**
	 * doAction returns 1 on success. On failure it returns 0 with the exception info for
	 * "com.cyvivex".
	 */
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

	/** 主程式----------------------------------------------------------------------*/
	public static void action(IDataObject ido) throws APIException
	{
		final LogIt log	= new LogIt("ObjActionBySsmgSubmitToReview", "", false); 
		log.logHeading(CodeName);
		try
		{
			// Set directly on the data object without a cast, so any object class that carries
			// this attribute is accepted.
			ido.setValue(CommonConstants.ATT_PAGE_THREE_LIST04, "等待審核(Awaiting Approval)");	
		}
		catch (APIException e)
		{
			throw e;
		}
		finally
		{
			log.log("#主程式結束");
		}
	}//end
}
