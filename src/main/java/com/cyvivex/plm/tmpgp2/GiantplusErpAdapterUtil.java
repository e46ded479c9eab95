/*
 * Helpers that move an Agile change through release while pushing ERP database changes.
 * checkAndSubmit reopens the change in its own session, numbers the next revisions, audits it,
 * runs the given SQL in one transaction and then promotes the workflow, stopping at the first
 * failure. Each outcome is written into the change's multitext tracking field through
 * logTrackingMsg. BoundSqls lets callers keep readable statement text in the list while the
 * database receives bound parameters. Smaller helpers pick a default supply type and subinventory
 * by component number prefix, translate ERP parameter codes through an admin list, and build an
 * Oracle sysdate expression.
 */
package com.cyvivex.plm.tmpgp2;

import com.agile.api.APIException;
import com.agile.api.ChangeConstants;
import com.agile.api.IAdminList;
import com.agile.api.IAgileList;
import com.agile.api.IAgileSession;
import com.agile.api.ICell;
import com.agile.api.IChange;
import com.agile.api.IItem;
import com.agile.api.IRow;
import com.agile.api.ITable;
import com.agile.api.ITwoWayIterator;
import com.agile.api.ItemConstants;
import com.cyvivex.plm.constants.AConstants;
import com.cyvivex.plm.util.AUtil;
import com.cyvivex.plm.utilobj.Ini;
import com.cyvivex.plm.utilobj.LogIt;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class GiantplusErpAdapterUtil {

    /**
     * Fills in a missing supply type by component number prefix, where the text "null" in any
     * case, once trimmed, counts as missing. For example ("10812", null) gives "6" and ("2261", "
     * NULL ") gives "3", while any other prefix returns the input unchanged, which may be null.
     * compNbr must not be null.
     */
    static String getCustomSupplyType(String compNbr, String supplyType) {
        if ((supplyType == null || supplyType.trim().toLowerCase().equals("null"))) {
            if (compNbr.startsWith("108") || compNbr.startsWith("116"))
            {
                supplyType = "6";
            } else if (compNbr.startsWith("226")) {
                supplyType = "3";
            }
        }
        return supplyType;
    }

    /**
     * Subinventory for components starting with 226, chosen by organization id 142 or 144; every
     * other case returns an empty string.
     */
    static String getCustomSubInv(String compNbr, int orgId) {
        if ((compNbr.startsWith("226"))) {
            if (orgId == 142)
            {
                return "D70線邊";
            } else if (orgId == 144) {
                return "H70線邊";
            }
        }
        return "";
    }

    /**
     * Same rule, keyed on the organization number prefix BD or HC instead of the id.
     */
    static String getCustomSubInv(String compNbr, String orgNbr) {
        if ((compNbr.startsWith("226"))) {
            if (orgNbr.startsWith("BD")) {
                return "D70線邊";
            } else if (orgNbr.startsWith("HC")) {
                return "H70線邊";
            }
        }
        return "";
    }

    /**
     * Runs the release steps in a fixed order, so SQL only touches the ERP after the audit passes
     * and promotion only happens after the SQL commits. Any failure is written to the change and
     * rethrown. A promotion failure means the SQL has already been committed.
     */
    public static void checkAndSubmit(IChange cn, List<String> sqls,
                                      Ini ini, LogIt log) throws Exception {
        String chgNumber = cn.getName();
        String tmp;
        // A separate session is opened from the AgileAP settings and the change is reloaded
        // through it, so the work below runs under that session; it is closed in finally whatever
        // happens.
        IAgileSession agileAPSession = AUtil.getAgileSession(ini, "AgileAP");
        try {
            cn = (IChange) agileAPSession.getObject(3, chgNumber);
            log.log(2, "自動產生change新版次:" + cn);
            //產生新版次
            genNextRev(cn);
            log.log(2, "執行Audit:" + cn + ":" + cn.getStatus());

            //先執行audit,成功才繼續
            String[] auditRetString = getAuditResult(cn);
            log.log(3, auditRetString[0]);
            log.log(3, auditRetString[1]);
            // Only the blocking text at index 0 decides; skipped warnings at index 1 are logged
            // but never stop the release.
            if (!(auditRetString[0].trim().length() > 0)) {
                log.log(2, "執行批次Sql");
                String ret = executeBatchSql(sqls, ini);
                if (ret.startsWith("ERROR:")) {
                    tmp = "執行資料庫變更指令發生錯誤，sql未成功執行，請調查原因==>\n" + ret;
                    for (String sql : sqls)
                        tmp += "\n" + sql;
                    tmp += "\n" + ret;
                    log.log(tmp);
                    logTrackingMsg(cn, log, "■ " + tmp);
                    throw new Exception(tmp);

                }
                String statusRet = changeToNextStatus(cn);
                if (statusRet.startsWith("ERROR:")) {
                    tmp = "表單推進到下一站發生錯誤，但sql已執行，請調查原因==>" + statusRet + "\n" + ret;
                    logTrackingMsg(cn, log, "■ " + tmp);
                    throw new Exception(tmp);
                } else {
                    log.log(2, "表單推進到下一站==>" + statusRet);
                    logTrackingMsg(cn, log, "□ " + ret);
                }
            } else {
                // The audit failure message puts the blocking and skipped text first, followed by
                // the SQL that was not run.
                tmp = "表單發行檢查未通過，以下sql未執行，請調查原因==>";
                for (String sql : sqls)
                    tmp += "\n" + sql;
                tmp = auditRetString[0] + "\n" + auditRetString[1] + "\n" + tmp;
                logTrackingMsg(cn, log, "■ " + tmp);
                throw new Exception(tmp.trim());
            }
        } finally {
            agileAPSession.close();
        }
    }

    /**
     * Runs the change's audit and sorts each reported problem into two texts. Index 0 holds
     * blocking problems grouped under a 【cell name】 header, and index 1 holds problems that are
     * ignored. A blank index 0 means the change may be released.
     */
    public static String[] getAuditResult(IChange cn) throws Exception {
        if (cn == null || cn.getWorkflow() == null)
            throw new Exception("表單不存在或流程未指定");
        // Warnings are enabled so the audit reports them as well.
        cn.getSession().enableAllWarnings();
        String auditResult = "";
        String auditSkip = "";
        String tmp;
        Map mp = cn.audit();
        Iterator itt = mp.entrySet().iterator();
        while (itt.hasNext()) {
            Map.Entry m = (Map.Entry) itt.next();
            ICell c = (ICell) m.getKey();
            // Length before this cell's header, used below to drop the header when the cell adds
            // nothing.
            int resultLen = auditResult.length();
            if (c != null) {
                auditResult += new StringBuilder().append("【").append(c.getName())
                        .append("】").toString();
            }
            Iterator it2 = ((Collection) m.getValue()).iterator();
            while (it2.hasNext()) {
                APIException e2 = (APIException) it2.next();
                // These codes, and any message starting with "Warning:", go only to auditSkip and
                // never block the release.
                if (e2.getErrorCode().equals(180)
                        || e2.getErrorCode().equals(568)
                        || e2.getErrorCode().equals(1068)
                        || e2.getErrorCode().equals(447)
                        || e2.getMessage().startsWith("Warning:")) {
                    auditSkip += (auditSkip.length() > 0 ? "\n" : "")
                            + "略過警告或錯誤：(" + e2.getErrorCode() + ")"
                            + e2.getMessage();
                } else {
                    if (e2.getMessage().startsWith(
                            "The following required fields are missing:")) {
                        auditResult += (auditResult.length() > 0 ? "\n" : "")
                                + "必填欄位："
                                + e2.getMessage()
                                .replaceAll(
                                        "The following required fields are missing:",
                                        "").trim();
                    } else if (e2.getMessage()
                            .startsWith("Unreleased child:")) {

                        auditResult += (auditResult.length() > 0 ? "\n" : "") + "料號無效："
                                + e2.getMessage().replaceAll("Unreleased child:", "").trim();

                        // The child list is read between the first "(" and the last ")" and split
                        // on commas, and the part of each entry before ":" is taken as the item
                        // number.
                        tmp = e2.getMessage();
                        try {
                            if (tmp.indexOf("(") > -1 && tmp.indexOf(")") > -1) {
                                String[] compArr = tmp.substring(
                                        (tmp.indexOf("(") + 1),
                                        tmp.lastIndexOf(")")).split(",");
                                for (String compStr : compArr) {
                                    IItem comp = (IItem) cn.getSession().getObject(2, compStr.trim().split(":")[0]);
                                    //移除尚未發行(無first released change)的site
                                    ITable siteTbl = comp
                                            .getTable(ItemConstants.TABLE_SITES);
                                    ITwoWayIterator itr = siteTbl
                                            .getTableIterator();
                                    List<IRow> removeList = new ArrayList<IRow>();
                                    while (itr.hasNext()) {
                                        IRow row = (IRow) itr.next();
                                        System.out.println(row.getReferent().getName());
                                        // Sites with an empty first released change are removed
                                        // from the component. The child is still reported in auditResult,
                                        // so this audit still fails.
                                        if (row
                                                .getValue(
                                                        ItemConstants.ATT_SITES_FIRST_RELEASED_CHANGE)
                                                .toString().length() == 0) {
                                            removeList.add(row);
                                        }
                                    }
                                    for (IRow row : removeList) {
                                        siteTbl.removeRow(row);
                                    }

                                }
                            }
                        } catch (Exception ee) {
                        }
                    } else if (e2.getMessage().startsWith(
                            "Not all approvers responded.")
                            || e2.getMessage().startsWith(
                            "No errors or warnings.")) {
                        // These messages are dropped entirely and appear in neither text.
                        continue;
                    } else
                        auditResult += (auditResult.length() > 0 ? "\n" : "") + "例外 : ("
                                + e2.getErrorCode() + ")" + e2.getMessage();
                }
            }
            // If the header was the only thing appended, the added length is the name plus the two
            // brackets, so it is cut off. For example, a cell named "Title" with only skipped or
            // dropped problems adds exactly 7 characters and leaves nothing behind.
            if (c != null && auditResult.length() == resultLen + c.getName().length() + 2) auditResult = auditResult.substring(0, resultLen);
        }
        return new String[]{auditResult, auditSkip};
    }

    /**
     * Promotes the change to its default next status with warnings disabled and returns the new
     * status name. On failure it returns text starting with "ERROR:" instead of throwing, which
     * checkAndSubmit tests for.
     */
    public static String changeToNextStatus(IChange cn) {
        try {
            cn.getSession().disableAllWarnings();
            //重新refresh
            cn.refresh();
            // Warnings are re-enabled only on success; on an APIException the session is left with
            // warnings disabled.
            cn.changeStatus(cn.getDefaultNextStatus(), false, "", false, false, null, null, null, null, false);//promote
            cn.getSession().enableAllWarnings();
            return cn.getStatus().getName();
        } catch (APIException e) {
            e.printStackTrace();
            return "ERROR:" + e.toString() + ",change:" + cn;
        }
    }

    /**
     * Sets the new revision of each affected item that has no sites to one above its highest
     * numeric revision. Values that do not parse as integers are ignored, so revisions "1", "2"
     * and "A" give "3", and an item with no numeric revision gets "1".
     */
    public static void genNextRev(IChange change) throws APIException {
        ITable table = change
                .getTable(ChangeConstants.TABLE_AFFECTEDITEMS);
        ITwoWayIterator itr = table.getTableIterator();
        while (itr.hasNext()) {
            IRow row = (IRow) itr.next();
            //skip affected items with sites
            if ((row.getValue(ChangeConstants.ATT_AFFECTED_ITEMS_SITES)
                    .toString().length()) > 0) {

            } else {
                int rev_num = 0;
                IItem item = (IItem) row.getReferent();
                Map mp = item.getRevisions();
                Iterator ite = mp.entrySet().iterator();
                while (ite.hasNext()) {
                    Map.Entry m = (Map.Entry) ite.next();
                    try {
                        if (Integer.parseInt(m.getValue().toString()) > rev_num) {
                            rev_num = Integer.parseInt(m.getValue().toString());
                        }
                    } catch (Exception ex) {
                    }
                }
                String targetRevi = new StringBuilder().append((rev_num + 1))
                        .toString();
                row.setValue(ChangeConstants.ATT_AFFECTED_ITEMS_NEW_REV,
                        targetRevi);
            }
        }
    }

    /**
     * Turns a parameter index and ERP value into the description kept in the GP_Parameter admin
     * list. The key is the parameter name, an underscore and the value, so index 13 with value "6"
     * looks up "Supply Type_6", while an index not in the switch gives a key of just "_6". When no
     * list entry matches, the value is returned unchanged.
     */
    public static String getGpParameterId(IAgileSession session, int paraIdx, String paraVal) throws Exception {
        String tmp = "";
        switch (paraIdx) {
            case 1:
                tmp = "Make Or Buy";
                break;
            case 2:
                tmp = "Inventory Planning Method";
                break;
            case 3:
                tmp = "Source Type";
                break;
            case 8:
                tmp = "Safety Stock";
                break;
            case 13:
                tmp = "Supply Type";
                break;
            case 19:
                tmp = "Planning Method";
                break;
            case 20:
                tmp = "Forecast Control";
                break;
            case 21:
                tmp = "Pegging";
                break;
            case 22:
                tmp = "Round Order Quantities";
                break;
            case 24:
                tmp = "Reduce MPS";
                break;
            case 25:
                tmp = "Planning Time Fence";
                break;

        }
        tmp += "_" + paraVal;
        IAdminList gpParameterList = session.getAdminInstance().getListLibrary()
                .getAdminList("GP_Parameter");
        IAgileList valueList = gpParameterList.getValues();
        Collection<IAgileList> col = valueList.getChildNodes();
        Iterator<IAgileList> itr = col.iterator();
        while (itr.hasNext()) {
            IAgileList item = itr.next();
            if (item.getValue().equals(tmp)) {
                return item.getDescription();
            }
        }
        return paraVal;
    }

    /**
     * Runs the statements in one transaction on the ErpInterface database and returns all of them
     * joined as text, each ending in ";" and a newline. On any exception the transaction is rolled
     * back and the result starts with "ERROR:", followed by the statements reached so far;
     * checkAndSubmit tests for that prefix.
     */
    public static String executeBatchSql(List<String> sqls, Ini ini) throws Exception {
        Connection conE = null;
        StringBuffer sb = new StringBuffer();
        try {
            conE = AUtil.getOracleDbConn(ini.getValue("ErpInterface", "driver"),
                    ini.getValue("ErpInterface", "url"),
                    ini.getValue("ErpInterface", "user"),
                    ini.getValue("ErpInterface", "pass")
            );
            // Auto-commit is off, so nothing is kept unless every statement succeeds and the
            // commit below runs.
            conE.setAutoCommit(false);
            Statement stmt = conE.createStatement();
            for (int k = 0; k < sqls.size(); k++) {
                String s = sqls.get(k);
                sb.append(sqls.get(k) + ";\n");
                // lines starting with "--" are only recorded, not executed
                if (!s.startsWith("--")) {
                    // For a BoundSqls list each element runs at once as a prepared statement, so
                    // every non-comment element must be text returned by its bind. Plain lists are
                    // batched and sent together at executeBatch.
                    if (sqls instanceof BoundSqls) {
                        ((BoundSqls) sqls).execute(conE, s);
                    } else {
                        stmt.addBatch(sqls.get(k));
                    }
                }
            }
            // For a BoundSqls list the batch is empty here, since its statements already ran
            // above.
            stmt.executeBatch();
            conE.commit();
            stmt.close();
            System.out.println(sb.toString());
        } catch (Exception e) {

            try {
                conE.rollback();
            } catch (Exception ee) {
            }
            try {
                conE.close();
            } catch (Exception ee) {
            }
            return "ERROR:" + e.toString() + "\n" + sb.toString();
        } finally {
            try {
                conE.close();
            } catch (Exception ee) {
            }
        }
        return sb.toString();

    }

    //儲存追蹤訊息,方便troubleshoot

    public static void logTrackingMsg(IChange change, LogIt log, String sqlt) {
        // Each call overwrites the tracking field with the new text rather than appending. Any
        // failure while writing it is swallowed, so logging never interrupts the caller.
        try {
            log.log(sqlt);
            // The field keeps at most 3800 characters plus a marker. When the text is longer, the
            // full log file is attached to the change, and deleted only once it is attached.
            if (sqlt.length() > 3800) {
                sqlt = sqlt.substring(0, 3800) + "...(Continue)";
                try {
                    change.getTable(ChangeConstants.TABLE_ATTACHMENTS)
                            .createRow(log.getLogFilePath());
                    log.deleteLogFile();
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }
            change.setValue(ChangeConstants.ATT_PAGE_TWO_MULTITEXT10, sqlt);
        } catch (Exception e) {
        }
    }

    /**
     * Builds an Oracle to_date expression for the current time, so the pattern given to to_date
     * must match the one AConstants.SYS_DATE_FORMAT formats with.
     */
    public static String getSysdateForSql() {
        return "to_date('" + AConstants.SYS_DATE_FORMAT.format(Calendar.getInstance().getTime()) + "','yyyy/mm/dd hh24:mi:ss')";
    }

    /**
     * Statements whose values are bound as parameters. Each element is a statement with its values
     * written in, as logs and messages show it; executeBatchSql runs the statement given to bind()
     * instead, with each '?' bound to its value as text and each bare ? to its value ("null" as null).
     */
    public static class BoundSqls extends ArrayList<String> {
        /**
         * Maps each statement text returned by bind to its placeholder statement and parameter
         * values; execute looks entries up by that exact text.
         */
        private final Map<String, Object[]> bound = new HashMap<String, Object[]>();

        /**
         * Each '?' or bare ? takes the next value in order, so values needs one entry per
         * placeholder. For example, bind("update t set a='?', b=? where c=?", "O'K", "null", "5")
         * returns "update t set a='O''K', b=null where c=5" and stores "update t set a=?, b=?
         * where c=?" with {"O'K", null, "5"}. bind does not add to the list, so the caller adds
         * the returned text.
         */
        public String bind(String sql, String... values) {
            Matcher m = Pattern.compile("'\\?'|\\?").matcher(sql);
            StringBuffer text = new StringBuffer();
            String[] params = new String[values.length];
            for (int i = 0; m.find(); i++) {
                String v = String.valueOf(values[i]);
                boolean quoted = m.group().length() > 1;
                // A quoted match, which is longer than one character, is always bound as text,
                // even "null"; only a bare ? with "null" becomes a null parameter.
                params[i] = quoted || !"null".equals(v) ? v : null;
                // quoteReplacement keeps any $ or \ in a value from being read as a group
                // reference by appendReplacement.
                m.appendReplacement(text, Matcher.quoteReplacement(quoted ? "'" + v.replace("'", "''") + "'" : v));
            }
            m.appendTail(text);
            bound.put(text.toString(), new Object[]{sql.replace("'?'", "?"), params});
            return text.toString();
        }

        /**
         * Prepares the stored statement, binds every parameter in order with setString (null
         * entries are passed as null), then runs it once on the caller's connection without
         * committing.
         */
        public void execute(Connection conE, String text) throws SQLException {
            Object[] b = bound.get(text);
            PreparedStatement ps = conE.prepareStatement((String) b[0]);
            String[] params = (String[]) b[1];
            for (int i = 0; i < params.length; i++)
                ps.setString(i + 1, params[i]);
            ps.executeUpdate();
            ps.close();
        }
    }
}
