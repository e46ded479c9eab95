package com.cyvivex.plm.tmpgp2;

import com.agile.api.APIException;
import com.agile.api.IChange;
import com.agile.api.IManufacturingSite;
import com.agile.api.IRow;
import com.agile.api.ITable;
import com.agile.api.ITwoWayIterator;
import com.cyvivex.plm.util.AUtil;

import java.util.HashMap;
import java.util.Map;

public class AdapterUtil {
	/**
	 * 回清單上的 Plant 代碼所對應的 IManufacturingSite 物件
	 */
	public static IManufacturingSite getGpChgSiteObject(IChange change) throws APIException{
		return AUtil.getSiteBySiteName(change.getSession(), change.getValue(GiantplusErpAdapterConstants.ChangP3Site).toString());
	}
	
	/**
	 * Throws NullPointerException if the site attribute value is null.
	 */
	public static String getGpChgSiteName(IChange change) throws APIException{
		return change.getValue(GiantplusErpAdapterConstants.ChangP3Site).toString();
	}
	
	/**
	 * Keyed by row id. Every row is wrapped, so a single row that fails construction aborts the
	 * whole map.
	 */
	public static Map<Object,RedlinedRowInfo> getBomRowsMap(ITable table) throws Exception{
		Map<Object,RedlinedRowInfo> map = new HashMap<Object,RedlinedRowInfo>();
		ITwoWayIterator itr = table.getTableIterator();
		while(itr.hasNext()){
			IRow row = (IRow)itr.next();
			map.put(row.getRowId(), new RedlinedRowInfo(row));
		}		
		return map;
	}
	
}
