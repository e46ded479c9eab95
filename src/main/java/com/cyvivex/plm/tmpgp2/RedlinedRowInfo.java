/*
 * Wraps one BOM row of a redlined item and, in the constructor, copies its display values, redline
 * flags and redline differences into fields. init reads the row's added, removed and modified
 * flags first; the reference designator diff is then split into added and removed comma lists, and
 * for modified rows every other cell whose value differs from its old value is collected. Later
 * getters return these cached values, while getCells, getCell, getValue and getOldValue read the
 * live row each time. print writes one tab-separated line per row to standard output for tracing.
 */
package com.cyvivex.plm.tmpgp2;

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

public class RedlinedRowInfo {
	
	private String FindNum;
	private String RefDes;
	private String Rev;
	private String Phase;
	private String Site;
	private String ItemDesc;
	private String ItemNumber;
	private String Qty; //Non-Print
	private String RefMainPartNumber;
	private String MorS;
	private String Yield; //Non-Print
	private String OpCode;
	private String SupplyType; //Non-Print
	private String SupplyInv; //Non-Print
	
	/**
	 * Kept so that the cell getters read the live row rather than the values cached by init.
	 */
	private IRow Row;
	private IDataObject DataObject;
	
	private Integer RowId;
	/**
	 * Cells whose current and old values differ; only built for rows flagged as modified, and null
	 * for every other row.
	 */
	private ICell[] DiffCells;
	public boolean IsRedlinedAdd;
	public boolean IsRedlinedDel;
	public boolean IsRedlinedUpd;
	/**
	 * True when any of the added, removed or modified flags is set on the row.
	 */
	public boolean HasRedlined;
	public boolean IsMainPart;
	public boolean IsAlternativeMaterial;
	/**
	 * True when the reference designator cell has at least one added or removed element in its
	 * redline difference.
	 */
	public boolean HasRedlinedRefDes;
	
	/**
	 * Set only when HasRedlinedRefDes is true; otherwise both arrays stay null.
	 */
	private String[] RefDesArrayAdd;
	private String[] RefDesArrayDel;
	private String RefDesAdd;
	private String RefDesDel;
		
	public String getFindNum() {
		return FindNum;
	}
	
	public String getItemNumber() {
		return ItemNumber;
	}
	
	public String getRefDes() {
		return RefDes;
	}
	
	public String getRev() {
		return Rev;
	}

	public String getPhase() {
		return Phase;
	}
	
	public String getSite() {
		return Site;
	}
	
	public String getDesc() {
		return ItemDesc;
	}
	
	public String getQty() {
		return Qty;
	}
	
	
	public String getYield() {
		return Yield;
	}

	/**
	 * Returns the same field as getRefMainPartNumber.
	 */
	public String getAlternativeMaterial() {
		return RefMainPartNumber;
	}

	public String getMorS() {
		return MorS;
	}
	
	public String getRefMainPartNumber() {
		return RefMainPartNumber;
	}

	public String getOpCode() {
		return OpCode;
	}

	public String getSupplyType() {
		return SupplyType;
	}

	public String getSupplyInv() {
		return SupplyInv;
	}

	public IDataObject getRefObj() {
		return DataObject;
	}

	public Integer getRowId() {
		return RowId;
	}
	
	public ICell[] getCells() throws APIException {
		return Row.getCells();
	}
	
	public ICell getCell(Object attribute) throws APIException {
		return Row.getCell(attribute);
	}

	public ICell[] getDiffCells() {
		return DiffCells;
	}
	
	public Object getValue(Object attribute) throws APIException {
		return Row.getCell(attribute).getValue();
	}
	
	public Object getOldValue(Object attribute) throws APIException {
		return Row.getCell(attribute).getOldValue();
	}

	
	public String getRefDesAdd() {
		return RefDesAdd;
	}

	public String getRefDesDel() {
		return RefDesDel;
	}

	public String[] getRefDesArrayAdd() {
		return RefDesArrayAdd;
	}

	public String[] getRefDesArrayDel() {
		return RefDesArrayDel;
	}
	
	public IRow getIRow() {
		return Row;
	}

	
	/**
	 * All reading happens here, so any APIException from the row aborts construction.
	 */
	public RedlinedRowInfo(IRow row) throws Exception {
		init(row);
	}

	private void init(IRow row) throws APIException {
		IsRedlinedUpd = row.isFlagSet(ItemConstants.FLAG_IS_REDLINE_MODIFIED);
		IsRedlinedAdd = row.isFlagSet(ItemConstants.FLAG_IS_REDLINE_ADDED);
		IsRedlinedDel = row.isFlagSet(ItemConstants.FLAG_IS_REDLINE_REMOVED);
		HasRedlined = IsRedlinedAdd || IsRedlinedDel || IsRedlinedUpd; 
		
		// Started as empty strings so the comma-joining loop below can test length and append
		// without null checks.
		RefDesAdd = "";
		RefDesDel = "";
		this.Row = row;
		this.FindNum = (String) Row.getValue(ItemConstants.ATT_BOM_FIND_NUM);
		this.ItemNumber = (String) Row.getValue(ItemConstants.ATT_BOM_ITEM_NUMBER);
		this.RefDes = (String) Row.getValue(ItemConstants.ATT_BOM_REF_DES);
		
		this.Rev = (String) Row.getValue(ItemConstants.ATT_BOM_ITEM_REV);
		// Site, Phase and MorS are read with toString, so a null value in any of them makes init
		// throw NullPointerException.
		this.Site = Row.getValue(ItemConstants.ATT_BOM_SITES).toString();
		this.Phase = Row.getValue(ItemConstants.ATT_BOM_ITEM_LIFECYCLE_PHASE).toString();
		this.ItemDesc = (String) Row.getValue(ItemConstants.ATT_BOM_ITEM_DESCRIPTION);
		this.Qty = (String) Row.getValue(ItemConstants.ATT_BOM_QTY);
		
		this.RefMainPartNumber = (String) Row.getValue(RedlinedBomConstants.BaseIdRefMainPartNumber);
		this.MorS = Row.getValue(RedlinedBomConstants.BaseIdCompPartOrSubCompPart).toString();
		// An empty yield reads as null and is kept as null.
		this.Yield = Objects.toString(Row.getValue(RedlinedBomConstants.BaseIdYield), null);
		this.OpCode = (String) Row.getValue(RedlinedBomConstants.BaseIdOpCode);
		this.DataObject = Row.getReferent();
		this.RowId = Row.getRowId();
		
		// Supply fields are optional: if either read fails, the exception is dropped and both keep
		// whatever was set before the failure, null by default.
		try {
			this.SupplyInv = Row.getValue(RedlinedBomConstants.BaseIdSupplyInv).toString();
			this.SupplyType = getListDescriptions(Row.getValue(RedlinedBomConstants.BaseIdSupplyType));
		} catch (Exception e) {
		}
		
		// The reference designator cell is cast to read its element-level redline difference,
		// which plain cells do not give.
		IReferenceDesignatorCell refDesCell = (IReferenceDesignatorCell) Row.getCell(ItemConstants.ATT_BOM_REF_DES);
		Collection<?> diffs = refDesCell.getRedlinedDifference();
		Iterator<?> itr = diffs.iterator();
		while(itr.hasNext()) {
			IDiffElement element = (IDiffElement)itr.next();
			if(element.isAdded()) {
				// Elements are joined with commas in iteration order; for example, added elements
				// R1 and R2 give RefDesAdd "R1,R2".
				RefDesAdd += (RefDesAdd.length() > 0 ? "," : "") + element.getValue();
			}
			if(element.isRemoved()){
				RefDesDel += (RefDesDel.length() > 0 ? "," : "") + element.getValue();
			}
		}
		
		if (RefDesAdd.length() + RefDesDel.length() > 0) {
			HasRedlinedRefDes = true;
			// Splitting an empty string yields one empty element, so a row with only additions
			// gets RefDesArrayDel as an array holding a single "".
			RefDesArrayAdd = RefDesAdd.split(",");
			RefDesArrayDel = RefDesDel.split(",");
		}
		
		if(IsRedlinedUpd) {
			List<ICell> diffList = new ArrayList<ICell>();
			for(ICell cell:Row.getCells()){
				try {
					// The reference designator cell is left out because its changes are already
					// held in RefDesAdd and RefDesDel. Two null values are equal.
					if(!cell.getId().equals(ItemConstants.ATT_BOM_REF_DES) && !Objects.equals(cell.getValue(), cell.getOldValue())){
						diffList.add(cell);
					}
				}catch (Exception e){
					// values that cannot be compared count as changed
					diffList.add(cell);
				}
			}
			
			// Copies the list into the array that getDiffCells and print use.
			DiffCells = new ICell[diffList.size()];
			for(int i=0;i<DiffCells.length;i++) {
				DiffCells[i] = diffList.get(i);
			}
		} 
		
		if(IsRedlinedDel) {
			// A removed row's current item number is replaced by the cell's old value, so the
			// printed and returned number is the one that was removed.
			this.ItemNumber = (String) Row.getCell(ItemConstants.ATT_BOM_ITEM_NUMBER).getOldValue();
		}
		
		// The two flags compare MorS with two different one-character markers; any other value
		// leaves both false.
		this.IsMainPart = "主".equals(MorS);
		this.IsAlternativeMaterial = "代".equals(MorS);
	}
	
	/**
	 * Prefix shows "●" when redlined followed by A, D and U for each set flag; for example, an
	 * added row starts "●A" and an unchanged row starts with nothing.
	 */
	public void print() throws APIException {
		String tmp = HasRedlined ? "●" : "";
		tmp += IsRedlinedAdd ? "A" : "";
		tmp += IsRedlinedDel ? "D"	: "";
		tmp += IsRedlinedUpd ? "U"	: "";
		tmp += "\t" + Site + "\t" + FindNum + "\t" + ItemNumber + "\t["+Rev+"]\t" + Phase  + "\t" + MorS + RefMainPartNumber +  "\t" + RefDesAdd + "\t" + RefDesDel+ "\t" + ItemDesc;
		if(IsRedlinedUpd) {
			// Only reached for modified rows, where DiffCells was built, so the array is not null
			// here.
			for(ICell cell:DiffCells) {
				tmp += "\t;" + cell.getId() + "/" + cell.getName() + ":" + cell.getOldValue()+ "→"+cell.getValue();
			}
		}
		
		System.out.println(tmp);
	}
	
	/**
	 * Joins the descriptions of the list's selected values with commas; an empty selection gives
	 * an empty string, and the argument must be an IAgileList or the cast throws.
	 */
	public String getListDescriptions(Object arg) throws APIException {
		String ret = "";
		IAgileList list = (IAgileList)arg;
		for(int i=0;i<list.getSelection().length;i++) {
			ret += (ret.length() > 0?",":"") + list.getSelection()[i].getDescription();
		}
		return ret;
	}
	
}
