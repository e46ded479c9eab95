/*
 * Reacts to a table update on a PGC_D_RFI document by copying its relationship text01 values
 * elsewhere. For each updated row with action code 2, the relationship referent's Page Three
 * text01 supplies an attribute name. The changed text01 cell is written to that Page Three
 * attribute on the document. It is also written into the declared PPM of matching composition rows
 * on the declaration linked through list04, which Pgc06 sets. doAction fills reqInfo with
 * "DataObject" and "Table" before calling action().
 */
package com.cyvivex.plm.pgc.javapx;

import com.agile.api.CommonConstants;
import com.agile.api.DeclarationConstants;
import com.agile.api.IAgileSession;
import com.agile.api.IDataObject;
import com.agile.api.IDeclaration;
import com.agile.api.INode;
import com.agile.api.IRow;
import com.agile.api.ITable;
import com.agile.api.ITwoWayIterator;
import com.agile.px.ActionResult;
import com.agile.px.EventActionResult;
import com.agile.px.IEventAction;
import com.agile.px.IEventDirtyCell;
import com.agile.px.IEventDirtyRowUpdate;
import com.agile.px.IEventDirtyTable;
import com.agile.px.IEventInfo;
import com.agile.px.IUpdateTableEventInfo;
import com.cyvivex.plm.constants.AConstants;
import com.cyvivex.plm.utilobj.Ini;
import com.cyvivex.plm.utilobj.LogIt;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class Pgc09_UpdateDrfiRelation implements IEventAction {
	private LogIt  log = null;
	private Ini ini = null;
	private Map<String, Object> reqInfo = null;
	private final String CodeName = "PGC-09：法規類申報文件(D-RFI)限用物質屬性被更新時自動更新至Page3";
	public Pgc09_UpdateDrfiRelation() {
		init();
	}
	public Pgc09_UpdateDrfiRelation(Map<String, Object> reqInfo) {
		init();
		this.reqInfo = reqInfo;
	}
	private void init() {
		this.log = new LogIt(this.getClass().getSimpleName(), "", false);
		this.ini = new Ini(AConstants.INI_FILE_PATH);
	}
	public void close() {
		try {
			this.log.close();
			this.reqInfo.clear();
			this.log = null;this.reqInfo = null;
			this.ini = null;
		} catch (Exception e) {}
	}
	/**
	 * [For Java API, Action & UI] 事件處理程序
	 * @param reqInfo 參數Map
	 * @throws Exception
	 */
	public void action(Map<String, Object> reqInfo) throws Exception {
		this.reqInfo = reqInfo;
		action();
	}
	/**
	 * [For Java API, Action & UI] 事件處理程序
	 * @param reqInfo 參數Map
	 * @param ini 指定使用那個config.ini
	 * @throws Exception
	 */
	public void action(Map<String, Object> reqInfo, Ini ini) throws Exception {
		this.reqInfo = reqInfo;
		if (!ini.IniFilePath.equals(this.ini.IniFilePath)) {
			this.log.log("Replace Ini from " + this.ini.IniFilePath + " with " + ini.IniFilePath);
			this.ini = ini;
		}
		action();
	}
	/**
	 * [For Java PX, Transaction] 事件處理程序
	 * @param session 當前的Session(連線)
	 * @param actionNode 當前的Node
	 * @param request 當前的Event
	 * @return 事件執行結果
	 */
	public EventActionResult doAction(IAgileSession session, INode actionNode, IEventInfo request) {
		try {
			reqInfo = new HashMap<String, Object>();
			reqInfo.put("CurrentUser", session.getCurrentUser());
			reqInfo.put("EventName", request.getEventName());
			reqInfo.put("EventHandlerName", request.getEventHandlerName());
			reqInfo.put("EventSubscriberName", request.getEventSubscriberName());
			reqInfo.put("EventType()", request.getEventType());
			IUpdateTableEventInfo info = (IUpdateTableEventInfo) request;
			reqInfo.put("DataObject", info.getDataObject());
			// The dirty table is stored so action() can walk the updated rows; a non-table-update
			// event fails the cast above and returns -1.
			reqInfo.put("Table", info.getTable());
			action();
			return new EventActionResult(request, new ActionResult(1, null));
		} catch (Exception e) {
			this.log.logException(e);
			return new EventActionResult(request, new ActionResult(-1, e));
		} finally {
			close();
		}
	}
	public void action() throws Exception {
		//IEventAction2----Table更新事件
		IDataObject ido = (IDataObject) this.reqInfo.get("DataObject");
		// Any other class returns at once, before any heading is logged.
		if(!ido.getAgileClass().getAPIName().equals("PGC_D_RFI")) return;
		// Ensures the heading and explanation are logged once, and only when at least one
		// qualifying row exists.
		boolean match = false;
		IEventDirtyTable table = (IEventDirtyTable)this.reqInfo.get("Table");
		for (Iterator<?> itr = table.iterator(); itr.hasNext();) {
			IEventDirtyRowUpdate row = (IEventDirtyRowUpdate)itr.next();
			// Only rows whose action code is 2 are processed; all others are skipped.
			if (row.getAction() != 2) continue;
			if (!match) {
				this.log.logHeading(CodeName);
				this.log.log("D-RFI 供應商物料申報文件(法規):" + ido);
				match = true;
				this.log.log(1, "(1)RFI文件的 限用物質(relationship)頁籤 被更新時，");
				this.log.log(1, "(2)自動將「PPM」(relationship.text01)的值更新至P3屬性的RoHS物質欄位中");
			}
			this.log.log(2, "取得異動資料:" + row.getReferent());
			String attrName = row.getReferent().getValue(CommonConstants.ATT_PAGE_THREE_TEXT01).toString();
			// An empty name on the referent means there is no target attribute, so the row is
			// skipped.
			if (attrName.length() == 0) continue;
			// For example, a referent text01 of "Lead" targets the attribute "Page Three.Lead".
			attrName = "Page Three." + attrName;
			for (IEventDirtyCell c : row.getCells()) {
				this.log.log(3, c.getAttribute().getName() + "==>" + c.getValue());
				// Only the text01 cell of the relationship row is copied; other changed cells are
				// just logged.
				if (c.getAttributeId().equals(CommonConstants.ATT_RELATIONSHIPS_TEXT01)) {
					ido.setValue(attrName, c.getValue());
					this.log.log(3, "更新" + ido + "." + attrName + "==" + c.getValue());
					// The declaration is read again for every copied cell; if none is linked, only
					// the document attribute is updated.
					IDeclaration drPart = (IDeclaration)ido.getCell(CommonConstants.ATT_PAGE_THREE_LIST04).getReferent();
					if (drPart!=null) {
						ITable composition = drPart.getTable(DeclarationConstants.TABLE_ITEMCOMPOSITION);
						for (ITwoWayIterator itr2 = composition.getTableIterator(); itr2.hasNext();) {
							IRow rowSubstance = (IRow)itr2.next();
							// A composition row matches when its referent equals the updated
							// relationship row's referent.
							if (!row.getReferent().equals(rowSubstance.getReferent())) continue;
							try {
								rowSubstance.setValue(DeclarationConstants.ATT_ITEM_COMPOSITION_DECLARED_PPM, c.getValue());
								this.log.log(3, "更新DR-Part單的item composition值ok");
								// Copying stops at the first successful write; a failed write is
								// logged and the search continues with the next matching row.
								break;
							} catch (Exception e) {
								this.log.log(3, "更新DR-Part單的item composition值fail."+e.getMessage());
							}
						}
					}
				}
			}
		}
		if (match) this.log.log("#主程式結束/" + CodeName);
	}
}
