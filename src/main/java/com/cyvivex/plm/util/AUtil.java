package com.cyvivex.plm.util;

import com.agile.api.APIException;
import com.agile.api.AgileSessionFactory;
import com.agile.api.ChangeConstants;
import com.agile.api.IAgileSession;
import com.agile.api.IChange;
import com.agile.api.IDataObject;
import com.agile.api.IItem;
import com.agile.api.IManufacturingSite;
import com.agile.api.IRoutable;
import com.agile.api.IRow;
import com.agile.api.ITwoWayIterator;
import com.agile.api.IUser;
import com.agile.api.IUserGroup;
import com.agile.api.ItemConstants;
import com.agile.api.NodeConstants;
import com.agile.api.UserGroupConstants;
import com.cyvivex.plm.constants.AConstants;
import com.cyvivex.plm.utilobj.Ini;

import java.security.SecureRandom;
import java.sql.Connection;
import java.sql.DriverManager;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

/** Shared helpers: PLM sign-in, database connections, revisions, lookups and small text tools. */
public class AUtil {

	/** Signs in with the [AgileAP] url, username and password of the default ini; null on failure. */
	public static IAgileSession getAgileSession() {
		return getAgileSession(new Ini(), AConstants.INI_PARA_DEFAULT_AGILEAP);
	}

	/** Signs in with the url, username and password of the given ini section; null on failure. */
	public static IAgileSession getAgileSession(Ini ini, String section) {
		return getAgileSession(ini.getValue(section, "url"), ini.getValue(section, "username"),
				ini.getValue(section, "password"));
	}

	/** Prints the cause and returns null when the sign-in fails. */
	public static IAgileSession getAgileSession(String url, String user, String password) {
		try {
			Map<Integer, String> params = new HashMap<Integer, String>();
			params.put(AgileSessionFactory.USERNAME, user);
			params.put(AgileSessionFactory.PASSWORD, password);
			params.put(AgileSessionFactory.URL, url);
			return AgileSessionFactory.createSessionEx(params);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/** The "Web Server URL" property of the server location node. */
	public static String getWebServerURL(IAgileSession session) throws APIException {
		return (String) session.getAdminInstance().getNode(NodeConstants.NODE_SERVER_LOCATION)
				.getProperty("Web Server URL").getValue();
	}

	/** Prints the cause and returns null when the connection fails. */
	public static Connection getOracleDbConn(String driver, String url, String user, String password) {
		try {
			Class.forName(driver);
			return DriverManager.getConnection(url, user, password);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/** Prints the cause and returns null when the connection fails. */
	public static Connection getMssqlDbConn(String driver, String url) {
		try {
			Class.forName(driver);
			return DriverManager.getConnection(url);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/** A connection (auto-commit) from the driver, url, user and pass of the given ini section. */
	public static Connection getAgileDbConnection(Ini ini, String section) {
		return getOracleDbConn(ini.getValue(section, "driver"), ini.getValue(section, "url"),
				ini.getValue(section, "user"), ini.getValue(section, "pass"));
	}

	/** The exception text followed by its stack frames whose class names start with the prefix. */
	public static String getExceptionInfo(Exception e, String packagePrefix) {
		StringBuilder sb = new StringBuilder(e.toString());
		for (StackTraceElement st : e.getStackTrace())
			if (st.getClassName().startsWith(packagePrefix)) sb.append("\n\tat ").append(st);
		return sb.toString();
	}

	/**
	 * Sets the new revision of each affected item without sites: the highest numeric revision the
	 * item reached through a change now at the named status (or with no change), plus one.
	 */
	public static void genNextRev(IChange change, String statusName) throws APIException {
		IAgileSession session = change.getSession();
		ITwoWayIterator itr = change.getTable(ChangeConstants.TABLE_AFFECTEDITEMS).getTableIterator();
		while (itr.hasNext()) {
			IRow row = (IRow) itr.next();
			if (NULL(row.getValue(ChangeConstants.ATT_AFFECTED_ITEMS_SITES)).toString().length() > 0) continue;
			int rev = 0;
			for (Map.Entry<?, ?> m : ((IItem) row.getReferent()).getRevisions().entrySet()) {
				IRoutable chg = (IRoutable) session.getObject(3, m.getKey());
				if (chg != null && !statusName.equals(chg.getStatus().getName())) continue;
				try {
					rev = Math.max(rev, Integer.parseInt(m.getValue().toString()));
				} catch (NumberFormatException ex) {
				}
			}
			row.setValue(ChangeConstants.ATT_AFFECTED_ITEMS_NEW_REV, String.valueOf(rev + 1));
		}
	}

	public static IItem getItemByItemName(IAgileSession session, String itemNumber) throws APIException {
		return (IItem) session.getObject(2, itemNumber);
	}

	public static IManufacturingSite getSiteBySiteName(IAgileSession session, String siteName) throws APIException {
		return (IManufacturingSite) session.getObject(46, siteName);
	}

	/** The sites on the item's Sites table. */
	public static List<IManufacturingSite> getSiteListByItem(IItem item) throws APIException {
		List<IManufacturingSite> sites = new ArrayList<IManufacturingSite>();
		for (ITwoWayIterator itr = item.getTable(ItemConstants.TABLE_SITES).getReferentIterator(); itr.hasNext();)
			sites.add((IManufacturingSite) itr.next());
		return sites;
	}

	/** The given users, with each user group replaced by its members; no user twice. */
	public static IUser[] getUsers(IDataObject[] usersOrGroups) throws APIException {
		Set<IUser> users = new LinkedHashSet<IUser>();
		for (IDataObject o : usersOrGroups) {
			if (o instanceof IUserGroup) {
				for (ITwoWayIterator itr = o.getTable(UserGroupConstants.TABLE_USERS).getReferentIterator(); itr.hasNext();)
					users.add((IUser) itr.next());
			} else users.add((IUser) o);
		}
		return users.toArray(new IUser[0]);
	}

	/** n random letters and digits. */
	public static String getRandom(int n) {
		String chars = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
		SecureRandom random = new SecureRandom();
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < n; i++) sb.append(chars.charAt(random.nextInt(chars.length())));
		return sb.toString();
	}

	/** The non-empty parts of the text between delimiters, sorted. */
	public static List<String> SortToStringList(String text, String delimiter) {
		List<String> list = new ArrayList<String>();
		for (String s : Arrays.asList(text.split(Pattern.quote(delimiter))))
			if (s.trim().length() > 0) list.add(s.trim());
		java.util.Collections.sort(list);
		return list;
	}

	public static Object NULL(Object o) {
		return NULL(o, "");
	}

	public static Object NULL(Object o, String dflt) {
		return o == null ? dflt : o;
	}

	public static boolean IsNotNULL(Object o) {
		return o != null;
	}
}
