package com.cyvivex.plm.tmpgp;

import com.agile.api.ChangeConstants;
import com.agile.api.IItem;
import com.agile.api.IRow;
import com.agile.api.ITable;
import com.agile.api.ITwoWayIterator;
import com.agile.api.ItemConstants;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Splits one affected item's redline BOM into added, removed and modified rows, keeping only rows
 * for the affected item's site.
 */
public class AffectedItemRedlinedInfo {
	public String AffectedItemName = "";
	public String AffectedItemSite = "";
	private Map<Object,RedlinedRowInfo> redlinedRowAdd = new HashMap<Object,RedlinedRowInfo>();
	private Map<Object,RedlinedRowInfo> redlinedRowDel = new HashMap<Object,RedlinedRowInfo>();
	private Map<Object,RedlinedRowInfo> redlinedRowUpd = new HashMap<Object,RedlinedRowInfo>();
	private Map<Object,RedlinedRowInfo> redlinedRowAll = new HashMap<Object,RedlinedRowInfo>();
	private Map<String,Object> itmRowIdMap = new HashMap<String,Object>();
	
	public Map<Object,RedlinedRowInfo> getRedlinedRowAdd(){ return redlinedRowAdd;}
	public Map<Object,RedlinedRowInfo> getRedlinedRowDel(){ return redlinedRowDel;}
	public Map<Object,RedlinedRowInfo> getRedlinedRowUpd(){ return redlinedRowUpd;}
	public Map<Object,RedlinedRowInfo> getRedlinedRowAll(){ return redlinedRowAll;}
	
	public AffectedItemRedlinedInfo(IRow affectedItmTabRow) throws Exception{
		IItem itm = (IItem)affectedItmTabRow.getReferent();
		AffectedItemName = itm.getName();
		AffectedItemSite = affectedItmTabRow.getValue(ChangeConstants.ATT_AFFECTED_ITEMS_SITES).toString();
		ITable affItmRlBomTab = itm.getTable(ItemConstants.TABLE_REDLINEBOM);
		
		// Warnings stay disabled on this session afterwards; nothing here re-enables them.
		affectedItmTabRow.getSession().disableAllWarnings();
		Map<Object,RedlinedRowInfo> redlineBomRows = new HashMap<Object,RedlinedRowInfo>();
		ITwoWayIterator itr = affItmRlBomTab.getTableIterator();
		while(itr.hasNext()){
			IRow row = (IRow)itr.next();
			redlineBomRows.put(row.getRowId(), new RedlinedRowInfo(row));
		}	
		Iterator<Map.Entry<Object,RedlinedRowInfo>> entryIter = redlineBomRows.entrySet().iterator();		
		while(entryIter.hasNext()){
			Map.Entry<?,?> entry = entryIter.next();
			RedlinedRowInfo rowInfo = (RedlinedRowInfo)entry.getValue();	
			
			// If two rows share an item number, the one visited later wins. HashMap order is
			// unspecified, so which row is kept is arbitrary. Removed rows are keyed by their old
			// item number.
			this.itmRowIdMap.put(rowInfo.getItemNumber(), rowInfo.getRowId());
			this.redlinedRowAll.put(rowInfo.getRowId(), rowInfo);
			
			// Rows are classified only when the site string matches exactly. Each row goes into
			// one map: removal wins over addition, and addition wins over update.
			if(rowInfo.HasRedlined && this.AffectedItemSite.equals(rowInfo.getSite())){			
				if(rowInfo.IsRedlinedDel){
					redlinedRowDel.put(rowInfo.getRowId(), rowInfo);
				}else if(rowInfo.IsRedlinedAdd){
					redlinedRowAdd.put(rowInfo.getRowId(), rowInfo);
				}else if(rowInfo.IsRedlinedUpd){
					redlinedRowUpd.put(rowInfo.getRowId(), rowInfo);
				}			
			}
		}	
	}
	
	
	
	/**
	 * Returns null when the item number is unknown.
	 */
	public RedlinedRowInfo getRedlinedRowInfoByItemNumber(String itmNumber){
		return this.redlinedRowAll.get(this.itmRowIdMap.get(itmNumber));
	}
	
	
	/**
	 * Always returns an empty array.
	 */
	public String[] generateSqlEcInfo(){
		List<String> sqls = new ArrayList<String>();
		
		
		return sqls.toArray(new String[0]);
	}
	
	/**
	 * Prints removed rows, then added rows, then modified rows. Within each group the order is
	 * HashMap order.
	 */
	public void print() throws Exception{	
		Iterator<Map.Entry<Object,RedlinedRowInfo>> entryIter = redlinedRowDel.entrySet().iterator();		
		
		while(entryIter.hasNext()){
			Map.Entry<?,?> entry = entryIter.next();
			RedlinedRowInfo rowInfo = (RedlinedRowInfo)entry.getValue();		
			rowInfo.print();
		}
			
			
		entryIter = redlinedRowAdd.entrySet().iterator();
		while(entryIter.hasNext()){
			Map.Entry<?,?> entry = entryIter.next();
			RedlinedRowInfo rowInfo = (RedlinedRowInfo)entry.getValue();		
			rowInfo.print();
		}
		
		entryIter = redlinedRowUpd.entrySet().iterator();
		while(entryIter.hasNext()){
			Map.Entry<?,?> entry = entryIter.next();
			RedlinedRowInfo rowInfo = (RedlinedRowInfo)entry.getValue();		
			rowInfo.print();
		}
	}
	
	
	
}
