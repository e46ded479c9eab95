/*
 * Shared constants: the configuration file path and setting names, the Taipei time zone, date and
 * number formats, a notification template name, a marker string and Agile Page Two attribute IDs.
 */
package com.cyvivex.plm.constants;

import com.agile.api.CommonConstants;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

public class AConstants {

	public static final String INI_FILE_PATH= "C:\\Agile\\config.ini";
	public static final String INI_PARA_DEFAULT_AGILEDB = "AgileDB";
	/**
	 * AgileAP is the key BulkDisableListValues passes with its Ini to AUtil.getAgileSession.
	 */
	public static final String INI_PARA_DEFAULT_AGILEAP = "AgileAP";

	public static final TimeZone  SYS_TIME_ZONE =  TimeZone.getTimeZone("Asia/Taipei");
	public static final SimpleDateFormat	SYS_DATE_FORMAT = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.TAIWAN);
	public static final SimpleDateFormat SYS_DATE_FORMAT2 = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss.SSS", Locale.TAIWAN);
	/**
	 * Keeps up to two fraction digits and drops trailing zeros: 3.14159 gives 3.14 and 2.0 gives
	 * 2.
	 */
	public static final DecimalFormat SYS_DECIMAL_FORMAT = new DecimalFormat("#.##");

	public static final String MAIL_TMPL_URI = "AgileNotificationTemplate.html";
	public static final String AutoAttributeCombineKey = "[AutoAttrCombine:";
	/**
	 * These IDs alias CommonConstants Page Two fields, so code can refer to them by purpose.
	 */
	public static final Integer RoutableAwaitingApprovalBaseId = CommonConstants.ATT_PAGE_TWO_MULTILIST14;//慎者物件權陳核關卡流程		Awaiting Approval
	public static final Integer RoutableReviewCommentsBaseId = CommonConstants.ATT_PAGE_TWO_MULTITEXT45;//慎者物件權流程陳核關卡意見		Review Comments
	public static final Integer RoutableWorkflowCommentsBaseId = CommonConstants.ATT_PAGE_TWO_MULTITEXT44;//慎者物件權流程陳核提交意見		Workflow Comments
	public static final Integer ObjPrivilegeMarkBaseId = CommonConstants.ATT_PAGE_TWO_MULTILIST15;//慎者物件權陳核控制		Object privilege mark

}
