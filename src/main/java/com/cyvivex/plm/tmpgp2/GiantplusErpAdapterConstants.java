/*
 * Attribute keys in "Table.Attribute" form, passed to getValue and setValue on changes and items;
 * each must match the configured attribute name exactly.
 */
package com.cyvivex.plm.tmpgp2;

public class GiantplusErpAdapterConstants {
	/****** PG *****/
	//Page Three
	public static String ChangP3Site="Page Three.廠區";
	//Item Sites
	public static String ItemSiteBomStatus="Sites.Site BOM Status";

	//替代BOM發行：Change Page Three 欄位
	public static String ChangAltBomReleaseP3Assembly = "Page Three.Assembly(成品)";
	/**
	 * The alternate BOM release reads these Page Three fields together.
	 */
	public static String ChangAltBomReleaseP3Component="Page Three.Component(原物料)";
	public static String ChangAltBomReleaseP3SupplyType="Page Three.Supply type(發料方式)";
	public static String ChangAltBomReleaseP3AltBomCode="Page Three.替代BOM  CODE";
	//複製新建BOM：來源廠區
	public static String ChangRefBomP3CopyBomFromSite="Page Three.複製來源廠區LOCAL料";
	//替代BOM資訊、要寫回Item Sites
	public static String ItemSiteAltBomPara="Sites.AltBomPara";
}
