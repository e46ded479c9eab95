/*
 * Stand-in for the SAP JCo library, written from this project's callers (util/JcoUtil,
 * test/CallRfcDoCreateCAN, test/ModifyBOMSynTest), not recalled from the maker's library.
 * This file is the small SAP system behind it: not part of the library's API.
 */
package com.sap.conn.jco;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.function.BiConsumer;

/**
 * An SAP system in this process. It keeps change numbers, materials and BOMs in one plain-text
 * file (system property sap.standin.data, default sap-standin.txt in the working folder), reads
 * it at each call and writes it back after the call. The format is written at the top of the
 * file (HEAD below); a person can write the file by hand.
 */
final class SapSystem {
	static final String FILE_PROPERTY = "sap.standin.data";

	/** Function name: its import, export and table lists (see JCoParameterList). */
	static final Map<String, String[]> FUNCTIONS = new HashMap<String, String[]>();
	static {
		String stpo = "(ITEM_NODE ITEM_COUNT ITEM_CATEG ITEM_NO COMPONENT COMP_QTY COMP_UNIT EXPL_TYPE AI_GROUP AI_PRIO"
				+ " AI_STRATEG USAGE_PROB VALID_FROM CHANGE_NO IDENTIFIER FLDELETE CUFACTOR DEP_LINK)";
		String bom = "MATERIAL PLANT BOM_USAGE ALTERNATIVE VALID_FROM";
		String text = "(IDENTIFIER LINE_NO TEXT)";
		FUNCTIONS.put("Z_MM_CREATE_CAN", new String[] { "PI_AENNR PI_AETXT PI_DATUV PI_AEGRU",
				"PE_RESULT PE_RETURN(TYPE ID NUMBER MESSAGE)", "" });
		FUNCTIONS.put("CSAP_MAT_BOM_READ", new String[] { bom, "", "T_STPO" + stpo });
		FUNCTIONS.put("Z_PP_BOM_MAINTAIN", new String[] { bom + " CHANGE_NO BASE_QUAN BASE_UNIT ALT_TEXT ACTIVE",
				"PT_OUTPUT(RESULT TYPE ID NUMBER MESSAGE) PE_RFC_SN",
				"T_STPO" + stpo + " T_STPO_T" + text + " T_STPO_B" + text });
		FUNCTIONS.put("Z_MM_MATERIAL_CHANGE", new String[] { "PI_AENNR", "",
				"PT_BASE(MATNR MEINS MSTAE MSTDE MATKL GEWEI) PT_BASE_OUTPUT(MATNR RESULT TYPE ID NUMBER MESSAGE)" });
	}

	private static final String HEAD = "# SAP stand-in data. One record a line: a key, then fields separated by |.\n"
			+ "# Dates are yyyyMMdd; an empty 'valid to' is open. Lines starting with # are ignored.\n"
			+ "# SN   | last PE_RFC_SN given\n"
			+ "# CAN  | change number | valid from | text | reason\n"
			+ "# MAT  | material | base unit | status | status valid from | material group | weight unit | last change number\n"
			+ "# BOM  | material | plant | usage | alternative | base quantity | base unit | alternative text | last change number\n"
			+ "# ITEM | node | count | item no | component | quantity | unit | valid from | valid to | last change number\n"
			+ "#        (an ITEM belongs to the BOM line above it)\n"
			+ "# T    | one T text line of the ITEM above (B likewise for its B texts)\n";
	private static final int CAN = 4, MAT = 7, BOM = 8, ITEM = 9;
	private static final int FROM = 6, TO = 7, ITEM_CHANGE = 8;

	private static final class Item {
		String[] f = new String[ITEM];
		List<String> t = new ArrayList<String>(), b = new ArrayList<String>();
	}

	private static final class Bom {
		String[] f = new String[BOM];
		List<Item> items = new ArrayList<Item>();
	}

	/** A call that SAP refuses: its message goes back in the function's answer. */
	private static final class Refused extends Exception {
		private static final long serialVersionUID = 1L;

		Refused(String message) {
			super(message);
		}
	}

	private final Map<String, String[]> cans = new LinkedHashMap<String, String[]>();
	private final Map<String, String[]> mats = new LinkedHashMap<String, String[]>();
	private final List<Bom> boms = new ArrayList<Bom>();
	private long sn;

	/**
	 * Unlike a call through JCo, which runs in the SAP system its destination names, every call
	 * here runs in this process against the local data file, whichever destination was given; the
	 * file is read afresh, the function is applied, and the whole file is written back, even after
	 * a read such as CSAP_MAT_BOM_READ.
	 */
	static synchronized void execute(JCoFunction function) throws JCoException {
		File file = new File(System.getProperty(FILE_PROPERTY, "sap-standin.txt"));
		SapSystem sap = new SapSystem();
		try {
			sap.load(file);
		} catch (IOException | RuntimeException e) {
			throw new JCoException("Cannot read " + file.getAbsolutePath() + ": " + e.getMessage());
		}
		if (function.name.equals("Z_MM_CREATE_CAN"))
			sap.createCan(function);
		else if (function.name.equals("CSAP_MAT_BOM_READ"))
			sap.readBom(function);
		else if (function.name.equals("Z_PP_BOM_MAINTAIN"))
			sap.maintainBom(function);
		else
			sap.changeMaterial(function);
		try {
			sap.save(file);
		} catch (IOException e) {
			throw new JCoException("Cannot write " + file.getAbsolutePath() + ": " + e.getMessage());
		}
	}

	/** Creates change number PI_AENNR; one that exists already is refused. */
	private void createCan(JCoFunction function) {
		JCoParameterList in = function.getImportParameterList(), out = function.getExportParameterList();
		String number = in.getString("PI_AENNR").trim();
		boolean ok = !number.isEmpty() && !cans.containsKey(number);
		if (ok)
			cans.put(number, new String[] { number, day(in.getString("PI_DATUV")), in.getString("PI_AETXT"),
					in.getString("PI_AEGRU") });
		out.setValue("PE_RESULT", ok ? "1" : "0");
		JCoStructure ret = out.getStructure("PE_RETURN");
		answer(ret::set, ok, number.isEmpty() ? "PI_AENNR is empty"
				: "Change number " + number + (ok ? " created" : " already exists"));
	}

	/** Returns in T_STPO the items valid on VALID_FROM; a BOM that does not exist raises. */
	private void readBom(JCoFunction function) throws JCoException {
		JCoParameterList in = function.getImportParameterList();
		Bom bom = bom(in);
		if (bom == null)
			throw new JCoException("ERROR: no BOM " + name(in));
		String date = day(in.getString("VALID_FROM"));
		JCoTable t = function.getTableParameterList().getTable("T_STPO");
		t.clear();
		for (Item i : bom.items) {
			if (!valid(i, date))
				continue;
			t.appendRow();
			String[] names = { "ITEM_NODE", "ITEM_COUNT", "ITEM_NO", "COMPONENT", "COMP_QTY", "COMP_UNIT", "VALID_FROM" };
			for (int k = 0; k < names.length; k++)
				t.setValue(names[k], i.f[k]);
			t.setValue("CHANGE_NO", i.f[ITEM_CHANGE]);
		}
		if (t.getNumRows() > 0)
			t.setRow(0);
	}

	/**
	 * Creates (no ITEM_NODE, or all zeros), changes or deletes (FLDELETE X) the item in T_STPO row 0
	 * of the BOM the header names, with the T_STPO_T and T_STPO_B rows of that row's IDENTIFIER.
	 * ACTIVE 1 creates the BOM, ACTIVE 2 needs it to exist. Answers in PT_OUTPUT and PE_RFC_SN.
	 */
	private void maintainBom(JCoFunction function) {
		JCoParameterList out = function.getExportParameterList();
		String message;
		boolean ok = false;
		try {
			message = maintain(function.getImportParameterList(), function.getTableParameterList());
			ok = true;
		} catch (Refused e) {
			message = e.getMessage();
		}
		JCoStructure output = out.getStructure("PT_OUTPUT");
		output.set("RESULT", ok ? "1" : "0");
		answer(output::set, ok, message);
		out.setValue("PE_RFC_SN", String.valueOf(++sn));
	}

	private String maintain(JCoParameterList in, JCoParameterList tables) throws Refused {
		String date = day(in.getString("VALID_FROM")), change = in.getString("CHANGE_NO").trim();
		String active = in.getString("ACTIVE").trim(), name = name(in);
		Bom bom = bom(in);
		if (!change.isEmpty() && !cans.containsKey(change))
			throw new Refused("Change number " + change + " does not exist");
		if (!active.equals("1") && !active.equals("2"))
			throw new Refused("ACTIVE '" + active + "' is neither 1 (create BOM) nor 2 (change BOM)");
		if (active.equals("1") && bom != null)
			throw new Refused("BOM " + name + " already exists");
		if (active.equals("2") && bom == null)
			throw new Refused("BOM " + name + " does not exist");
		JCoTable row = tables.getTable("T_STPO");
		if (row.getNumRows() == 0)
			throw new Refused("T_STPO has no row");
		row.setRow(0);
		String node = row.getString("ITEM_NODE").trim(), count = row.getString("ITEM_COUNT").trim();
		boolean delete = row.getString("FLDELETE").trim().equals("X"), fresh = node.replace("0", "").isEmpty();
		Item old = null;
		if (!fresh) {
			for (int k = 0; bom != null && k < bom.items.size() && old == null; k++) {
				Item i = bom.items.get(k);
				if (i.f[0].equals(node) && (count.isEmpty() || i.f[1].equals(count)) && valid(i, date))
					old = i;
			}
			if (old == null)
				throw new Refused("BOM " + name + " has no item node " + node + " count " + count + " on " + date);
		} else if (delete) {
			throw new Refused("FLDELETE needs the ITEM_NODE and ITEM_COUNT of the item");
		} else if (row.getString("ITEM_NO").trim().isEmpty() || row.getString("COMPONENT").trim().isEmpty()) {
			throw new Refused("A new item needs ITEM_NO and COMPONENT");
		}

		if (bom == null) {
			bom = new Bom();
			String[] key = { "MATERIAL", "PLANT", "BOM_USAGE", "ALTERNATIVE" };
			for (int k = 0; k < key.length; k++)
				bom.f[k] = in.getString(key[k]).trim();
			boms.add(bom);
		}
		bom.f[4] = in.getString("BASE_QUAN");
		bom.f[5] = in.getString("BASE_UNIT");
		bom.f[6] = in.getString("ALT_TEXT");
		bom.f[7] = change;
		Item item;
		String did;
		if (delete) {
			item = old;
			end(bom, old, date, change);
			did = "deleted";
		} else {
			if (fresh) {
				item = new Item();
				Arrays.fill(item.f, "");
				item.f[0] = next(bom, 0);
				did = "created";
			} else if (old.f[FROM].compareTo(date) < 0) {
				item = new Item();
				item.f = old.f.clone();
				item.t.addAll(old.t);
				item.b.addAll(old.b);
				end(bom, old, date, change);
				did = "changed";
			} else {
				item = old;
				did = "changed";
			}
			if (item != old) {
				item.f[1] = next(bom, 1);
				item.f[FROM] = date;
				bom.items.add(item);
			}
			String[] fields = { "ITEM_NO", "COMPONENT", "COMP_QTY", "COMP_UNIT" };
			for (int k = 0; k < fields.length; k++) {
				String v = row.getString(fields[k]).trim();
				if (!v.isEmpty())
					item.f[2 + k] = v;
			}
			String id = row.getString("IDENTIFIER").trim();
			List<String> t = texts(tables.getTable("T_STPO_T"), id), b = texts(tables.getTable("T_STPO_B"), id);
			if (!t.isEmpty())
				item.t = t;
			if (!b.isEmpty())
				item.b = b;
		}
		item.f[ITEM_CHANGE] = change;
		return "BOM " + name + " item " + item.f[2] + " " + item.f[3] + " (node " + item.f[0] + ") " + did;
	}

	/** Applies each PT_BASE row (its non-blank fields) to its material; one PT_BASE_OUTPUT row each. */
	private void changeMaterial(JCoFunction function) {
		String change = function.getImportParameterList().getString("PI_AENNR").trim();
		JCoTable in = function.getTableParameterList().getTable("PT_BASE");
		JCoTable out = function.getTableParameterList().getTable("PT_BASE_OUTPUT");
		out.clear();
		String[] fields = { "MEINS", "MSTAE", "MSTDE", "MATKL", "GEWEI" };
		for (int r = 0; r < in.getNumRows(); r++) {
			in.setRow(r);
			String number = in.getString("MATNR").trim();
			String[] mat = mats.get(number);
			out.appendRow();
			out.setValue("MATNR", number);
			String message;
			if (mat == null) {
				message = "Material " + number + " does not exist";
			} else if (!change.isEmpty() && !cans.containsKey(change)) {
				message = "Change number " + change + " does not exist";
			} else {
				for (int k = 0; k < fields.length; k++) {
					String v = in.getString(fields[k]).trim();
					if (!v.isEmpty())
						mat[1 + k] = fields[k].equals("MSTDE") ? day(v) : v;
				}
				mat[6] = change;
				message = null;
			}
			out.setValue("RESULT", message == null ? "1" : "0");
			answer(out::setValue, message == null, message == null ? "Material " + number + " changed" : message);
		}
		if (out.getNumRows() > 0)
			out.setRow(0);
	}

	private static void answer(BiConsumer<String, Object> to, boolean ok, String message) {
		to.accept("TYPE", ok ? "S" : "E");
		to.accept("ID", "ZSTANDIN");
		to.accept("NUMBER", ok ? "000" : "001");
		to.accept("MESSAGE", message);
	}

	private Bom bom(JCoParameterList in) {
		for (Bom b : boms)
			if (b.f[0].equals(in.getString("MATERIAL").trim()) && b.f[1].equals(in.getString("PLANT").trim())
					&& b.f[2].equals(in.getString("BOM_USAGE").trim())
					&& b.f[3].equals(in.getString("ALTERNATIVE").trim()))
				return b;
		return null;
	}

	private static String name(JCoParameterList in) {
		return in.getString("MATERIAL").trim() + "/" + in.getString("PLANT").trim() + "/"
				+ in.getString("BOM_USAGE").trim() + "/" + in.getString("ALTERNATIVE").trim();
	}

	private static boolean valid(Item i, String date) {
		return i.f[FROM].compareTo(date) <= 0 && (i.f[TO].isEmpty() || date.compareTo(i.f[TO]) < 0);
	}

	/** Ends the item's validity on the date under the change; one that starts on or after it is dropped. */
	private static void end(Bom bom, Item item, String date, String change) {
		if (item.f[FROM].compareTo(date) >= 0)
			bom.items.remove(item);
		item.f[TO] = date;
		item.f[ITEM_CHANGE] = change;
	}

	/** The next free node (column 0) or count (column 1) of the BOM, 8 digits. */
	private static String next(Bom bom, int column) {
		int max = 0;
		for (Item i : bom.items) {
			try {
				max = Math.max(max, Integer.parseInt(i.f[column]));
			} catch (NumberFormatException e) {
				// not a number: takes no place in the count
			}
		}
		return String.format("%08d", max + 1);
	}

	/** The TEXT of the rows with this IDENTIFIER, in LINE_NO order. */
	private static List<String> texts(JCoTable table, String id) {
		Map<String, String> lines = new TreeMap<String, String>();
		for (int r = 0; r < table.getNumRows() && !id.isEmpty(); r++) {
			table.setRow(r);
			if (table.getString("IDENTIFIER").trim().equals(id))
				lines.put(table.getString("LINE_NO"), table.getString("TEXT"));
		}
		return new ArrayList<String>(lines.values());
	}

	/** The text JCo keeps for a value: null is blank, a Date is yyyyMMdd. */
	static String text(Object value) {
		if (value == null)
			return "";
		if (value instanceof Date)
			return new SimpleDateFormat("yyyyMMdd").format((Date) value);
		return value.toString();
	}

	/** A date as yyyyMMdd (yyyy-MM-dd is taken too); blank is today. */
	private static String day(String date) {
		String d = date.trim().replace("-", "");
		return d.isEmpty() ? text(new Date()) : d;
	}

	private void load(File file) throws IOException {
		if (!file.exists())
			return;
		Bom bom = null;
		Item item = null;
		int n = 0;
		for (String line : Files.readAllLines(file.toPath(), StandardCharsets.UTF_8)) {
			n++;
			line = line.replace("\uFEFF", "").trim();
			if (line.isEmpty() || line.startsWith("#"))
				continue;
			int bar = line.indexOf('|');
			String key = (bar < 0 ? line : line.substring(0, bar)).trim(), rest = bar < 0 ? "" : line.substring(bar + 1);
			if (key.equals("SN")) {
				sn = Long.parseLong(rest.trim());
			} else if (key.equals("CAN")) {
				String[] f = fields(rest, CAN);
				cans.put(f[0], f);
			} else if (key.equals("MAT")) {
				String[] f = fields(rest, MAT);
				mats.put(f[0], f);
			} else if (key.equals("BOM")) {
				bom = new Bom();
				bom.f = fields(rest, BOM);
				boms.add(bom);
				item = null;
			} else if (key.equals("ITEM") && bom != null) {
				item = new Item();
				item.f = fields(rest, ITEM);
				bom.items.add(item);
			} else if ((key.equals("T") || key.equals("B")) && item != null) {
				(key.equals("T") ? item.t : item.b).add(rest.trim());
			} else {
				throw new IOException("line " + n + ": cannot place '" + line + "'");
			}
		}
	}

	private static String[] fields(String rest, int size) {
		String[] f = new String[size];
		String[] parts = rest.split("\\|", -1);
		for (int k = 0; k < size; k++)
			f[k] = k < parts.length ? parts[k].trim() : "";
		return f;
	}

	private void save(File file) throws IOException {
		StringBuilder sb = new StringBuilder(HEAD).append("SN | ").append(sn).append('\n');
		for (String[] f : cans.values())
			line(sb, "CAN", f);
		for (String[] f : mats.values())
			line(sb, "MAT", f);
		for (Bom b : boms) {
			line(sb, "BOM", b.f);
			for (Item i : b.items) {
				line(sb, "ITEM", i.f);
				for (String t : i.t)
					sb.append("T | ").append(t.replaceAll("[\r\n]", " ")).append('\n');
				for (String t : i.b)
					sb.append("B | ").append(t.replaceAll("[\r\n]", " ")).append('\n');
			}
		}
		Files.write(file.toPath(), sb.toString().getBytes(StandardCharsets.UTF_8));
	}

	private static void line(StringBuilder sb, String key, String[] fields) {
		sb.append(key);
		for (String f : fields)
			sb.append(" | ").append(f.replaceAll("[|\r\n]", " "));
		sb.append('\n');
	}
}
