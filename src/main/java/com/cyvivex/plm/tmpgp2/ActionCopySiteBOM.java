package com.cyvivex.plm.tmpgp2;

import com.agile.api.IAgileSession;
import com.agile.api.IChange;
import com.agile.api.IDataObject;
import com.agile.api.INode;
import com.agile.px.ActionResult;
import com.agile.px.ICustomAction;
import com.cyvivex.plm.utilobj.LogIt;

public class ActionCopySiteBOM implements ICustomAction{

	/**
	 * Copies the BOM from the change's copy-from site to its site. The result is null when the copy
	 * is done; an error is printed and comes back as a result with result code 0 and the exception.
	 */
	public ActionResult doAction(IAgileSession session, INode node, IDataObject ido) {
		try{
			IChange change = (IChange)ido;
			String bomFromSite = change.getValue(GiantplusErpAdapterConstants.ChangRefBomP3CopyBomFromSite).toString();
			String bomToSite = change.getValue(GiantplusErpAdapterConstants.ChangP3Site).toString();
			GiantplusErpAdapterBom.doCopySiteBom(change, new LogIt(), bomFromSite, bomToSite);
			
		}catch(Exception e){
			e.printStackTrace();
			return new ActionResult(0, e);
		}
		return null;
	}

}
