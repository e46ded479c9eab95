/*
 * Handles the creation of a declaration (DR-PART) and builds its matching D-RFI or D-RFI(H)
 * document. The category is read from Page Three list01, with the supplier, part and specification
 * read from the cover page and Page Three. action() reuses the document already linked in list02
 * or creates a new one, and cross-links it with the declaration. It adds the part, and for D-RFI
 * the specification, substance relationships and composition rows. It then releases the document
 * through a new change and adds it under the supplier's D-HIS BOM. doAction, or either action(Map)
 * overload, must fill reqInfo before action() runs.
 */
package com.cyvivex.plm.pgc.javapx;

import com.agile.api.APIException;
import com.agile.api.ChangeConstants;
import com.agile.api.CommonConstants;
import com.agile.api.DeclarationConstants;
import com.agile.api.IAgileClass;
import com.agile.api.IAgileObject;
import com.agile.api.IAgileSession;
import com.agile.api.IChange;
import com.agile.api.IDataObject;
import com.agile.api.IDeclaration;
import com.agile.api.IItem;
import com.agile.api.INode;
import com.agile.api.IRow;
import com.agile.api.ISupplier;
import com.agile.api.ITable;
import com.agile.api.ITwoWayIterator;
import com.agile.api.IWorkflow;
import com.agile.api.ItemConstants;
import com.agile.api.SpecificationConstants;
import com.agile.px.ActionResult;
import com.agile.px.EventActionResult;
import com.agile.px.ICreateEventInfo;
import com.agile.px.IEventAction;
import com.agile.px.IEventInfo;
import com.cyvivex.plm.constants.AConstants;
import com.cyvivex.plm.util.AUtil;
import com.cyvivex.plm.utilobj.Ini;
import com.cyvivex.plm.utilobj.LogIt;

import java.util.HashMap;
import java.util.Map;

public class Pgc06_DrPartCreated implements IEventAction {
	private LogIt  log = null;
	private Ini ini = null;
	/**
	 * Event data keyed by strings; action() reads only "DataObject" and casts it to a declaration,
	 * so that key must hold one.
	 */
	private Map<String, Object> reqInfo = null;
	private final String CodeName = "PGC-06：依申報類別自動創建對應之申報文件";
	public Pgc06_DrPartCreated() {
		init();
	}
	public Pgc06_DrPartCreated(Map<String, Object> reqInfo) {
		init();
		this.reqInfo = reqInfo;
	}
	private void init() {
		this.log = new LogIt(this.getClass().getSimpleName(), "", false);
		this.ini = new Ini(AConstants.INI_FILE_PATH);
	}
	/**
	 * Runs from doAction's finally block and nulls log and reqInfo, so the instance cannot run
	 * action() again; any exception here is swallowed.
	 */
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
		// The given Ini replaces the one loaded in init() only when the file paths differ;
		// otherwise the existing one is kept.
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
			// A fresh map is built from each event; the cast to ICreateEventInfo means a
			// non-create event fails here and is returned as a -1 result.
			reqInfo = new HashMap<String, Object>();
			reqInfo.put("CurrentUser", session.getCurrentUser());
			reqInfo.put("EventName", request.getEventName());
			reqInfo.put("EventHandlerName", request.getEventHandlerName());
			reqInfo.put("EventSubscriberName", request.getEventSubscriberName());
			reqInfo.put("EventType()", request.getEventType());
			ICreateEventInfo info = (ICreateEventInfo) request;
			reqInfo.put("DataObject", info.getDataObject());
			reqInfo.put("NewNumber", info.getNewNumber());
			reqInfo.put("NewSubClassID", info.getNewSubclassId());
			reqInfo.put("AttributeIds", info.getAttributeIds());
			reqInfo.put("Cells", info.getCells());
			this.log.addTopicPrefix(info.getDataObject());
			action();
			// Result code 1 reports success, while the catch returns -1 with the exception
			// attached.
			return new EventActionResult(request, new ActionResult(1, null));
		} catch (Exception e) {
			this.log.logException(e);
			return new EventActionResult(request, new ActionResult(-1, e));
		} finally {
			close();
		}
	}
	public void action() throws Exception {
		//IEventAction1----創建事件
		IDataObject ido = (IDataObject) this.reqInfo.get("DataObject");
		IAgileSession session = ido.getSession();
		this.log.logHeading(CodeName);
		
		//取得申報單-----
		IDeclaration drPart = (IDeclaration)ido;
		this.log.log("DR-PART 物料申報單:" + ido);
		//供應商
		ISupplier supplier = (ISupplier)drPart.getCell(DeclarationConstants.ATT_COVER_PAGE_SUPPLIER).getReferent();
		this.log.log(1, "供應商:\t" + supplier);
		//申報類型
		String drRfiType = "" + drPart.getValue(CommonConstants.ATT_PAGE_THREE_LIST01);
		this.log.log(1, "申報類別:\t" + drRfiType);
		//申報"物料"編號
		IDataObject part = drPart.getCell(CommonConstants.ATT_PAGE_THREE_LIST03).getReferent();
		this.log.log(1, "申報物料:\t" + part);
		//申報"法規"編號
		IDataObject spec = drPart.getCell(CommonConstants.ATT_PAGE_THREE_LIST04).getReferent();
		this.log.log(1, "申報法規:\t" + spec);
		
		//依照DR-PART(產品申報單)的申報類別(Page3.list01)自動創建對應的申報文件物件(D-RFI(H)/D-RFI)
		// 類別以"2"開頭為D-RFI, 以"1"開頭為D-RFI(H)
		
		boolean isDRFI = drRfiType.startsWith("2");
		boolean isDRFIH = drRfiType.startsWith("1");
		if (!isDRFI && !isDRFIH) throw new Exception("『DR-PART類別』為必要欄位");
		
		//創建或者取得D-RFI(H)文件物件
		this.log.log("(1)Auto Create D-RFI(H)");
		// For D-RFI the name is "PGC_D_RFI"; otherwise "H" is appended, giving "PGC_D_RFIH".
		IAgileClass subclass = session.getAdminInstance().getAgileClass("PGC_D_RFI" + (isDRFI ? "" : "H"));
		this.log.log(1, "D-RFI(H):\t" + subclass);
		// An already linked document is reused, so running this again does not create a second
		// one.
		IItem drfi_h = (IItem)drPart.getCell(CommonConstants.ATT_PAGE_THREE_LIST02).getReferent();
		boolean noDrfih = drfi_h == null;
		if (noDrfih) {
			// The new number comes from the first autonumber source of the subclass.
			drfi_h = (IItem)session.createObject(subclass,
					subclass.getAutoNumberSources()[0].getNextNumber());
		}
		this.log.log(1, (noDrfih ? "ADD:\t" : "GET:\t") + drfi_h);
		// These links are two-way: the document points to the declaration and supplier, and the
		// declaration points back to the document through list02.
		drfi_h.setValue(CommonConstants.ATT_PAGE_THREE_LIST04, drPart);//關聯父件
		drfi_h.setValue(CommonConstants.ATT_PAGE_THREE_LIST05, supplier);//供應商
		drPart.setValue(CommonConstants.ATT_PAGE_THREE_LIST02, drfi_h);//申報文件連結至產品申報單
		IRow rowDrPartItm = null;
		drfi_h.setValue(CommonConstants.ATT_PAGE_THREE_LIST01, part);//D-RFI(H)的申報物料編號
		
		try {
			// With no part, no Items row is made and rowDrPartItm stays null, so no composition
			// rows are created later.
			rowDrPartItm = part != null ? drPart.getTable(DeclarationConstants.TABLE_ITEMS).createRow(part) 
					: null;
			this.log.log(1, "Add item[" + part + "] to DR-PART/Item Tab");
		} catch (APIException e) {
			// On a duplicate-item error, the existing Items row is located instead by comparing
			// each row's item number with the part's name; if several match, the last one wins.
			if ("90053".equals(e.getErrorCode().toString())) {
				// 要判斷新增的物料是否已經存在過,如是則會跳出錯誤
				// 90053: Duplicate value(s) not allowed in field "Item Number" on the DR's Item tab.
				ITwoWayIterator itr = drPart.getTable(DeclarationConstants.TABLE_ITEMS).getTableIterator();
				while (itr.hasNext()) {
					IRow row = (IRow) itr.next();
					String t = row.getValue(DeclarationConstants.ATT_ITEMS_ITEM_NUMBER).toString();
					if (t.equals(part.getName())) rowDrPartItm = row;
				}
				this.log.log(1, "Get item row [" + rowDrPartItm + "] from DR-PART/Item Tab");
			} else throw e;
		}

		if (isDRFI) {
			drfi_h.setValue(CommonConstants.ATT_PAGE_THREE_LIST03, spec);//申報法規編號
			try {
				// Error 90065 is logged as an already present specification; any other API error
				// is rethrown.
				if (spec != null) drPart.getTable(DeclarationConstants.TABLE_SPECIFICATION).createRow(spec);
				this.log.log(1, "Add Specification["+spec+"] to DR-PART/Specification Tab");
			} catch (APIException e) {
				if ("90065".equals(e.getErrorCode().toString())) {
					// 要判斷新增的法規是否已經存在過,如是則會跳出錯誤
					this.log.log(1, "Get Specification["+spec+"] from DR-PART/Specification Tab");
				} else throw e;
			}
			
			//建立D-FRI(H)申報文件與法規(即限用物質)關聯
			//先清除D-RFI(H)中所有的限用物質
			ITable tblRfiRestrictedSubstances = drfi_h.getTable(ItemConstants.TABLE_RELATIONSHIPS);
			// The relationships are cleared first so they mirror the specification's current
			// substances on every run rather than accumulating.
			tblRfiRestrictedSubstances.clear();
			
			// From here on, composition rows are parented to the Items row of the part, read again
			// from the tab; with no part there is none.
			ITwoWayIterator itr1 = drPart.getTable(DeclarationConstants.TABLE_ITEMS).getTableIterator();
			while (part != null && itr1.hasNext()) {
				IRow row = (IRow) itr1.next();
				if (row.getValue(DeclarationConstants.ATT_ITEMS_ITEM_NUMBER).toString().equals(part.getName())) rowDrPartItm = row;
			}
			
			ITable composition = drPart.getTable(DeclarationConstants.TABLE_ITEMCOMPOSITION);
			//依據法規編號取得對應之限用物質(加入D-RFI(H)限用物質頁籤)
			// Without a specification there are no substances, so the relationships stay empty.
			ITable tblRestrictedSubstances = spec != null ? spec.getTable(SpecificationConstants.TABLE_SUBSTANCES) : null;
			// Each substance becomes a relationship row on the document and, when the part's Items
			// row exists, a composition row under it.
			if (tblRestrictedSubstances != null) for (ITwoWayIterator itr = tblRestrictedSubstances.getReferentIterator(); itr.hasNext();) {
				IDataObject o = (IDataObject)itr.next();
				this.log.log(2, "FOR 限用物質" + o);
				tblRfiRestrictedSubstances.createRow(o);
				this.log.log(3, "加入此限用物質至D-RFI:" + drfi_h);
				if (rowDrPartItm == null) continue;//無行的話,不允許創建
				HashMap<Integer, IAgileObject> params = new HashMap<>();
				params.put(DeclarationConstants.ATT_PARENT_ROW, rowDrPartItm);
				params.put(DeclarationConstants.ATT_ITEM_COMPOSITION_SUBSTANCE_NAME, o);
				//依據 申報部物料&&所對應之法規所關聯的限用物質 創建相關的Row (確認表單尚未存在此Row)
				try {
					composition.createRow(params);
					this.log.log(3, "加入此限用物質至DR-PART單的" + part.getName() + "的限用物質頁籤");
				} catch (APIException e) {
					// A substance already present on the composition tab is only logged; any other
					// API error aborts the action.
					if ("90085".equals(e.getErrorCode().toString())) {
						this.log.log(3, "物質" + o + "已存在限用物質頁籤");
						/*
						Row may not be created because the Substance name field must have a unique value in all rows on the tab.
						*/
					} else throw e;
				}
			}
		}

		// Null fields print as "null" in these descriptions; the cover description names the
		// specification only for D-RFI.
		drfi_h.setValue(ItemConstants.ATT_TITLE_BLOCK_DESCRIPTION, "RFI for "+part+", "+spec+", "+supplier+", by "+drPart);
		drPart.setValue(DeclarationConstants.ATT_COVER_PAGE_DESCRIPTION, "Declaration for "+part + 
				(isDRFI ? ", "+spec+", " : ", ")+supplier);
		
		//建X1 PGCpcc並發行D-RFI(H)-----
		IAgileClass subclassMaintainChange = session.getAdminInstance().getAgileClass("PGCMaintainChange");
		IChange pgcc = (IChange)session.createObject(subclassMaintainChange, 
				subclassMaintainChange.getAutoNumberSources()[0].getNextNumber());
		// The workflow whose API name matches is set; if none matches, the change keeps whatever
		// workflow it has.
		for (IWorkflow w : pgcc.getWorkflows()) {
			if ("PGCMaintainWorkflow".equals(w.getAPIName())) pgcc.setWorkflow(w);
		}session.disableAllWarnings();
		pgcc.getTable(ChangeConstants.TABLE_AFFECTEDITEMS).createRow(drfi_h);
		session.enableAllWarnings();
		// Revision handling is delegated to AUtil with "Released" before the change status is
		// advanced.
		AUtil.genNextRev(pgcc, "Released");
		// The change moves to its default next status; the boolean flags are false and the
		// notification lists are null.
		pgcc.changeStatus(pgcc.getDefaultNextStatus(), false, "",
				false, false, null, null, null, null, false);
		this.log.log(1, drfi_h.getRevision());
		
		//把D-RFI(H)加到對應供應商D-HIS的子件中-----
		this.log.log("(2)Add D-RFI(H) to D-HIS");
		// The D-HIS item comes from the supplier's Page Three list23, and the document is added to
		// that item's BOM.
		IItem dhis = (IItem)supplier.getCell(CommonConstants.ATT_PAGE_THREE_LIST23).getReferent();
		this.log.log(1, "GET D-HIS:\t" + dhis);
		try {
			dhis.getTable(ItemConstants.TABLE_BOM).createRow(drfi_h);
			this.log.log(1, "Add D-RFI(H):\t" + drfi_h + " to D-HIS:" + dhis);
		} catch (APIException e) {
			// Error code 109 is ignored; any other API error is rethrown.
			if (!"109".equals(e.getErrorCode() + "")) throw e;
		}
		
		// The declaration is given the first workflow in its list.
		drPart.setWorkflow(drPart.getWorkflows()[0]);
		this.log.log("#主程式結束");
	}
}
