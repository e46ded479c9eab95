package com.cyvivex.plm.tmpgp;

import com.agile.api.APIException;
import com.agile.api.IAgileList;
import com.agile.api.ICell;
import com.agile.api.IDataObject;
import com.agile.api.IDiffElement;
import com.agile.api.IReferenceDesignatorCell;
import com.agile.api.IRow;
import com.agile.api.ItemConstants;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

/**
 * Snapshot of one redline BOM row: current values, flags for added, removed or modified, and the
 * reference designators the redline added and removed.
 */
public class RedlinedRowInfo {
	
	
	private String FindNum;
	private String RefDes;
	private String Rev;
	private String Phase;
	private String Site;
	private String ItemDesc;
	private String ItemNumber;
	private String Qty;
	private String OldQty;
	private String RefMainPartNumber;
	private String MorS;
	private String Yield;
	private String OpCode;
	private String OldRefMainPartNumber;
	private String SupplyType;
	private String SupplyInv;
	private IRow Row;
	private IDataObject DataObject;
	private Integer RowId;
	private ICell[] DiffCells;
	
	public boolean IsRedlinedAdd;
	public boolean IsRedlinedDel;
	public boolean IsRedlinedUpd;
	public boolean HasRedlined;
	public boolean IsMainPart;
	public boolean IsAlternativeMaterial;
	public boolean IsMainAlternativeChgd;
	public boolean HasRedlinedRefDes;
	
	private String[] RefDesArrayAdd;
	private String[] RefDesArrayDel;
	private String RefDesAdd;
	private String RefDesDel;
	
	public String getFindNum() { return FindNum;}
	public String getItemNumber() { return ItemNumber;}
	public String getRefDes() { return RefDes;}
	public String getRev() { return Rev;}
	public String getPhase() { return Phase; }
	public String getSite() { return Site;}
	public String getDesc() { return ItemDesc; }
	public String getQty() { return Qty;}
	public String getOldQty() { return OldQty;}
	public String getYield() { return Yield;}
	public String getMorS() { return MorS; }
	public String getRefMainPartNumber() { return RefMainPartNumber;}
	public String getOldRefMainPartNumber() { return OldRefMainPartNumber;}
	public String getOpCode() { return OpCode; }
	public String getSupplyType() { return SupplyType; }
	public String getSupplyInv() { return SupplyInv; }
	public IDataObject getRefObj() {return DataObject;}
	public Integer getRowId() {return RowId;}
	public ICell[] getCells() throws APIException { return Row.getCells(); }
	public ICell getCell(Object p) throws APIException { return Row.getCell(p); }
	public ICell[] getDiffCells(){ return DiffCells; }
	public Object getValue(Object p) throws APIException { return Row.getCell(p).getValue(); }
	public Object getOldValue(Object p) throws APIException { return Row.getCell(p).getOldValue(); }
	
	public String getRefDesAdd(){ return RefDesAdd;}
	public String getRefDesDel(){ return RefDesDel;}
	public String[] getRefDesArrayAdd(){ return RefDesArrayAdd;}
	public String[] getRefDesArrayDel(){ return RefDesArrayDel;}
	public IRow getIRow(){ return this.Row;}
	

	public RedlinedRowInfo(IRow row) throws Exception{
		this.init(row);
	}

	/**
	 * Required attributes are read up front, so a failing read or cast aborts construction. Only
	 * the supply inventory and supply type reads are allowed to fail.
	 */
	private void init(IRow row) throws APIException{
		IsRedlinedUpd = row.isFlagSet(ItemConstants.FLAG_IS_REDLINE_MODIFIED);
		IsRedlinedAdd = row.isFlagSet(ItemConstants.FLAG_IS_REDLINE_ADDED);
		IsRedlinedDel = row.isFlagSet(ItemConstants.FLAG_IS_REDLINE_REMOVED);
		HasRedlined = IsRedlinedAdd || IsRedlinedDel || IsRedlinedUpd;	
		RefDesAdd = "";
		RefDesDel = "";
		
		Row = row;
		FindNum = (String)Row.getValue(ItemConstants.ATT_BOM_FIND_NUM);
		ItemNumber = (String)Row.getValue(ItemConstants.ATT_BOM_ITEM_NUMBER);
		RefDes = (String)Row.getValue(ItemConstants.ATT_BOM_REF_DES);
		Rev = (String)Row.getValue(ItemConstants.ATT_BOM_ITEM_REV);
		// These toString() calls throw NullPointerException if the cell value is null.
		Site = Row.getValue(ItemConstants.ATT_BOM_SITES).toString();
		Phase = Row.getValue(ItemConstants.ATT_BOM_ITEM_LIFECYCLE_PHASE).toString();
		ItemDesc = (String)Row.getValue(ItemConstants.ATT_BOM_ITEM_DESCRIPTION);
		Qty = (String)Row.getValue(ItemConstants.ATT_BOM_QTY);
		OldQty = (String)Row.getCell(ItemConstants.ATT_BOM_QTY).getOldValue();
		RefMainPartNumber = (String)Row.getValue(RedlinedBomConstants.BaseIdRefMainPartNumber);
		OldRefMainPartNumber = (String)Row.getCell(RedlinedBomConstants.BaseIdRefMainPartNumber).getOldValue(); 
		MorS = Row.getValue(RedlinedBomConstants.BaseIdCompPartOrSubCompPart).toString();
		// An empty yield reads as null and is kept as null.
		Yield = Objects.toString(Row.getValue(RedlinedBomConstants.BaseIdYield), null);	
		OpCode = (String)Row.getValue(RedlinedBomConstants.BaseIdOpCode);
		DataObject = Row.getReferent();
		RowId = Row.getRowId();
		
		
		// If these reads fail, the error is swallowed. SupplyInv, SupplyType or both then stay
		// null, depending on where the failure happened.
		try{
			SupplyInv = Row.getValue(RedlinedBomConstants.BaseIdSupplyInv).toString(); 
			SupplyType = getListDescriptions(Row.getValue(RedlinedBomConstants.BaseIdSupplyType));
		}catch(Exception e){}
		
		IReferenceDesignatorCell refDesCell = (IReferenceDesignatorCell)Row.getCell(ItemConstants.ATT_BOM_REF_DES);
		
		Collection<?> diffs = refDesCell.getRedlinedDifference();
		
		// Designators are joined with commas. For example, added R1 and R3 give "R1,R3".
		Iterator<?> itr = diffs.iterator();
		while(itr.hasNext()){
			IDiffElement element = (IDiffElement)itr.next();
			if(element.isAdded()){
				RefDesAdd += (RefDesAdd.length() > 0?",":"") + element.getValue();
			}
			if(element.isRemoved()){
				RefDesDel += (RefDesDel.length() > 0?",":"") + element.getValue();
			}
		}	
		
		// The arrays are only built when some designator changed; otherwise both stay null. If
		// only one side changed, the other side's split of "" yields a one-element array holding
		// "".
		if ((RefDesAdd.length() + RefDesDel.length()) > 0) { 
			HasRedlinedRefDes = true;
			RefDesArrayAdd = RefDesAdd.split(",");
			RefDesArrayDel = RefDesDel.split(",");
		}
			
		// DiffCells stays null unless the row is flagged modified. print() reads it under the same
		// flag.
		if (IsRedlinedUpd) {
			List<ICell> diffList = new ArrayList<ICell>();
			for (ICell c : Row.getCells()) { 
				try {
					// Designator changes are left out here because they are already held in
					// RefDesAdd and RefDesDel.
					if(!c.getId().equals(ItemConstants.ATT_BOM_REF_DES)){
						// Two null values are equal, so a cell empty before and after is not
						// counted as changed.
						if (!Objects.equals(c.getValue(), c.getOldValue())) {
							diffList.add(c);
						}
					}
				} catch (Exception e) {
					diffList.add(c);
				}				
			}		
			DiffCells = new ICell[diffList.size()];			
			for(int i=0;i<DiffCells.length;i++){
				DiffCells[i] = diffList.get(i);	
			}
		}
		// For a removed row, the item number is taken from the old value of the cell.
		if (IsRedlinedDel){
			ItemNumber = (String)Row.getCell(ItemConstants.ATT_BOM_ITEM_NUMBER).getOldValue();
		}
		
		// These are exact matches against literals. Any other MorS value leaves both flags false.
		IsMainPart = "主".equals(MorS);
		IsAlternativeMaterial = "代".equals(MorS);
		ICell CellMorS = Row.getCell(RedlinedBomConstants.BaseIdCompPartOrSubCompPart);
		// Throws NullPointerException if the current value is null.
		IsMainAlternativeChgd = !CellMorS.getValue().equals(CellMorS.getOldValue());
		
	}
	
	/**
	 * Writes one tab-separated line to stdout. A modified row starts with "●U", and each changed
	 * cell is appended as ";id/name:old→new".
	 */
	public void print() throws APIException{
		String tmp = "";
			
		tmp += HasRedlined?"●":"";  
		tmp += IsRedlinedAdd?"A":"";  
		tmp += IsRedlinedDel?"D":"";  
		tmp += IsRedlinedUpd?"U":"";  
		tmp += "\t" + Site + "\t" + FindNum + "\t" + ItemNumber + "\t" + "[" + Rev + "]" + "\t";
		tmp += Phase + "\t" + MorS + RefMainPartNumber +"\t";
		
		tmp += RefDesAdd + "\t" + RefDesDel + "\t";
		
		tmp += ItemDesc;
		
		if(IsRedlinedUpd){
			for(ICell cell : DiffCells){				
				tmp += "\t;" + cell.getId() + "/" + cell.getName() + ":" + cell.getOldValue() + "→" + cell.getValue();
			}
		}
		
		System.out.println(tmp);
	}
	
	/**
	 * Joins the descriptions of the selected list entries with commas. An empty selection gives
	 * "". A value that is not an IAgileList fails the cast.
	 */
	public String getListDescriptions(Object obj) throws APIException{
		String ret = "";
		IAgileList ial = (IAgileList)obj;
		
		for(int i=0;i<ial.getSelection().length;i++){						
			ret += (ret.length()>0? ",":"") + ial.getSelection()[i].getDescription();
		}
		
		return ret;
	}
}
