// Stand-in for the PLM server (in-process, backed by one data file): not part of the real API.
package com.agile.api;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.CRC32;

/**
 * The server's whole content, read from the data file named by the system property plm.data
 * (default plm-data.txt in the working folder) and written back after every change. The format is
 * described in stubs/PLM-STANDIN.md.
 */
final class Server {
	static final String DATA_PROPERTY = "plm.data";
	static final String DEFAULT_DATA = "plm-data.txt";
	static final String DATE_FORMAT = "yyyy/MM/dd HH:mm:ss";
	/** The names of the redline flags of a row (ItemConstants.FLAG_IS_REDLINE_* is the index). */
	static final String[] REDLINE_FLAGS = { "", "added", "modified", "removed" };
	private static Server current;

	/** The tables: id, name, code of the error that refuses a referent already on the table (0: none). */
	static final Object[][] TABLES = { { ItemConstants.TABLE_BOM, "BOM", 109 },
			{ ItemConstants.TABLE_REDLINEBOM, "Redline BOM", 0 }, { ItemConstants.TABLE_SITES, "Sites", 525 },
			{ ItemConstants.TABLE_RELATIONSHIPS, "Relationships", 90100 },
			{ ItemConstants.TABLE_ATTACHMENTS, "Attachments", 0 }, { ItemConstants.TABLE_PENDINGCHANGES, "Pending Changes", 0 },
			{ ItemConstants.TABLE_REDLINEPAGETHREE, "Redline Page Three", 0 },
			{ ItemConstants.TABLE_REDLINEPAGETWO, "Redline Page Two", 0 },
			{ ChangeConstants.TABLE_AFFECTEDITEMS, "Affected Items", 406 }, { DeclarationConstants.TABLE_ITEMS, "Items", 90053 },
			{ DeclarationConstants.TABLE_SPECIFICATION, "Specification", 90065 },
			{ DeclarationConstants.TABLE_ITEMCOMPOSITION, "Item Composition", 90085 },
			{ SpecificationConstants.TABLE_SUBSTANCES, "Substances", 90101 }, { UserGroupConstants.TABLE_USERS, "Users", 112 } };

	final File file;
	long crc;
	final Map<String, String> settings = new LinkedHashMap<String, String>();
	final Map<String, AutoNum> autoNums = new LinkedHashMap<String, AutoNum>();
	final Map<String, ListDef> lists = new LinkedHashMap<String, ListDef>();
	final Map<String, Flow> flows = new LinkedHashMap<String, Flow>();
	final Map<String, ClassDef> classes = new LinkedHashMap<String, ClassDef>();
	final List<Rec> objects = new ArrayList<Rec>();
	final Map<String, List<String>> comments = new LinkedHashMap<String, List<String>>();
	int nextObjectId = 1;
	boolean loading;

	/** The server of the current data file, read again when the file changed since it was last read or written. */
	static synchronized Server get() throws APIException {
		File f = new File(System.getProperty(DATA_PROPERTY, DEFAULT_DATA)).getAbsoluteFile();
		if (current == null || !current.file.equals(f) || current.crc != crc(f)) current = new Server(f);
		return current;
	}

	private static long crc(File f) {
		try {
			CRC32 c = new CRC32();
			c.update(Files.readAllBytes(f.toPath()));
			return c.getValue();
		} catch (Exception e) {
			return -1;
		}
	}

	Session signIn(String user, String password, String url) throws APIException {
		Rec u = null;
		for (Rec r : objects)
			if (r.cls.type() == 42 && r.number.equals(user)) u = r;
		AttrDef pw = u == null ? null : attrOfKind(u.cls, "password");
		if (u == null || pw == null || password == null || !password.equals(u.vals.get(pw.id)))
			throw new APIException(1006, "Login failed for user " + user);
		return new Session(this, u, url);
	}

	// ---------------------------------------------------------------- lookups

	static String tableName(Integer id) {
		for (Object[] t : TABLES)
			if (t[0].equals(id)) return (String) t[1];
		return null;
	}

	static Integer tableId(Object idOrName) {
		for (Object[] t : TABLES)
			if (t[0].equals(idOrName) || t[1].equals(idOrName)) return (Integer) t[0];
		return null;
	}

	static int dupCode(Integer id) {
		for (Object[] t : TABLES)
			if (t[0].equals(id)) return (Integer) t[2];
		return 0;
	}

	/** The tab whose attributes make the table's columns: a redline table shows the tab it redlines. */
	static String attrTab(Integer tableId) {
		String n = tableName(tableId);
		return n != null && n.startsWith("Redline ") ? n.substring(8) : n;
	}

	/** True for a tab of table columns, false for a tab of the object itself (Title Block, Page Two, ...). */
	static boolean isRowTab(String tab) {
		for (Object[] t : TABLES)
			if (t[1].equals(tab) && !tab.startsWith("Redline ")) return true;
		return false;
	}

	static AttrDef attrOfKind(ClassDef cls, String kind) {
		for (AttrDef a : cls.allAttrs())
			if (a.kind.equals(kind) && !isRowTab(a.tab())) return a;
		return null;
	}

	/** An attribute among the given ones by IAttribute, id, "Tab.Name", name after the tab, or API name. */
	static AttrDef attr(List<AttrDef> attrs, Object key) {
		if (key instanceof IAttribute) key = ((AttrDef) key).id;
		for (AttrDef a : attrs)
			if (a.id.equals(key) || a.name.equals(key)) return a;
		for (AttrDef a : attrs)
			if (a.shortName().equals(key) || key.equals(a.apiName) || a.id.toString().equals(key)) return a;
		return null;
	}

	ClassDef classOf(Object key) {
		if (key instanceof ClassDef) return (ClassDef) key;
		for (ClassDef c : classes.values())
			if (key.equals(c.id) || key.equals(c.name) || key.equals(c.apiName) || key.toString().equals(String.valueOf(c.id))) return c;
		return null;
	}

	/** The top class of an object type number, for createObject by type. */
	ClassDef classOfType(int type) {
		for (ClassDef c : classes.values())
			if (c.parent == null && c.type() == type) return c;
		return null;
	}

	Rec byNumber(String number) {
		for (Rec r : objects)
			if (r.number.equals(number)) return r;
		return null;
	}

	ListDef list(String nameOrApi) {
		for (ListDef l : lists.values())
			if (l.name.equals(nameOrApi) || nameOrApi.equals(l.apiName)) return l;
		return null;
	}

	Flow flow(String nameOrApi) {
		for (Flow f : flows.values())
			if (f.name.equals(nameOrApi) || nameOrApi.equals(f.apiName)) return f;
		return null;
	}

	static Integer resolveId(String text) throws APIException {
		text = text.trim();
		try {
			if (text.matches("-?\\d+")) return Integer.valueOf(text);
			int dot = text.lastIndexOf('.');
			return (Integer) Class.forName("com.agile.api." + text.substring(0, dot)).getField(text.substring(dot + 1)).get(null);
		} catch (Exception e) {
			throw new APIException(1000, "Unknown id " + text);
		}
	}

	// ---------------------------------------------------------------- values

	/** The value of an attribute of an object (row null) or of one of its rows, as the API gives it. */
	Object value(Obj owner, RowRec row, AttrDef a) {
		Rec rec = owner.rec;
		if (a.kind.equals("number")) return rec.number;
		if (a.kind.equals("ref")) return row.ref == null ? "" : row.ref.number;
		if (a.kind.equals("workflow")) return rec.workflow;
		Object v = (row == null ? rec.vals : row.vals).get(a.id);
		if (a.kind.equals("list") || a.kind.equals("multilist"))
			return new Sel(v == null ? new ArrayList<String>() : new ArrayList<String>((List<String>) v), a.list == null ? null : list(a.list));
		// An empty object cell reads as an empty selection (its text is ""), as a list cell does.
		if (a.kind.equals("object")) return v == null ? new Sel(new ArrayList<String>(), null) : Obj.of(owner.session, (Rec) v);
		if (a.kind.equals("row")) return v == null ? null : new Row(new Tbl(owner, tableOf(rec, (RowRec) v)), (RowRec) v);
		if (a.kind.equals("date") && v != null) {
			try {
				return new SimpleDateFormat(DATE_FORMAT.substring(0, Math.min(DATE_FORMAT.length(), v.toString().length()))).parse(v.toString());
			} catch (Exception e) {
				return v;
			}
		}
		return v == null && a.kind.equals("text") ? "" : v;
	}

	static Integer tableOf(Rec rec, RowRec row) {
		for (Map.Entry<Integer, List<RowRec>> e : rec.tables.entrySet())
			if (e.getValue().contains(row)) return e.getKey();
		return null;
	}

	/**
	 * Sets an attribute of an object (row null) or row, checks it against its kind and list, and saves.
	 * A row of a redline table that the change did not add keeps the value before and is flagged modified.
	 */
	void set(Obj owner, RowRec row, AttrDef a, Object value) throws APIException {
		synchronized (this) {
			Map<Integer, Object> vals = row == null ? owner.rec.vals : row.vals;
			Object stored = store(owner.rec, a, value);
			Integer t = row == null || loading ? null : tableOf(owner.rec, row);
			if (t != null && tableName(t).startsWith("Redline ") && (row.flags & 1 << ItemConstants.FLAG_IS_REDLINE_ADDED) == 0) {
				if (!row.old.containsKey(a.id)) row.old.put(a.id, vals.get(a.id));
				if (!text(row.old.get(a.id)).equals(text(stored))) row.flags |= 1 << ItemConstants.FLAG_IS_REDLINE_MODIFIED;
			}
			if (a.kind.equals("ref") && row != null) row.ref = (Rec) stored;
			else if (a.kind.equals("number") || a.kind.equals("ref") || a.kind.equals("workflow"))
				throw new APIException(1008, a.name + " cannot be set here");
			else if (stored == null || (stored instanceof List && ((List<?>) stored).isEmpty())) vals.remove(a.id);
			else vals.put(a.id, stored);
			save();
		}
	}

	/** The stored form of a value for the attribute. */
	Object store(Rec owner, AttrDef a, Object value) throws APIException {
		if (value instanceof Obj) value = ((Obj) value).rec;
		if (a.kind.equals("object") || a.kind.equals("ref")) {
			if (value == null || value instanceof Rec) return value;
			if (value.toString().length() == 0) return null;
			Rec r = byNumber(value.toString());
			if (r == null) throw new APIException(1001, "No object " + value + " for " + a.name);
			return r;
		}
		if (a.kind.equals("row")) {
			if (value == null) return null;
			String id = value instanceof Row ? String.valueOf(((Row) value).r.id) : value.toString();
			for (List<RowRec> rows : owner.tables.values())
				for (RowRec r : rows)
					if (String.valueOf(r.id).equals(id)) return r;
			throw new APIException(1008, "No row " + id + " on " + owner.number);
		}
		if (a.kind.equals("list") || a.kind.equals("multilist")) {
			List<String> texts = new ArrayList<String>();
			Collection<?> items = value == null ? new ArrayList<Object>()
					: value instanceof Sel ? ((Sel) value).values
					: value instanceof Object[] ? Arrays.asList((Object[]) value)
					: value instanceof Collection ? (Collection<?>) value
					: value instanceof ListEntry ? Arrays.asList(((ListEntry) value).path())
					: Arrays.asList(a.kind.equals("multilist") ? value.toString().split(";") : new String[] { value.toString() });
			ListDef l = a.list == null ? null : list(a.list);
			for (Object o : items) {
				String t = (o instanceof ListEntry ? ((ListEntry) o).path() : String.valueOf(o)).trim();
				if (t.length() == 0) continue;
				if (l != null) {
					ListEntry e = l.find(t);
					if (e == null || (e.obsolete && !loading))
						throw new APIException(1004, "Invalid value " + t + " for " + a.name + " (list " + l.name + ")");
					t = e.path();
				}
				texts.add(t);
			}
			if (a.kind.equals("list") && texts.size() > 1) throw new APIException(1004, a.name + " takes one value");
			return texts;
		}
		if (value == null) return null;
		if (value instanceof Date) return new SimpleDateFormat(DATE_FORMAT).format((Date) value);
		return value.toString();
	}

	static String text(Object stored) {
		if (stored instanceof List) {
			StringBuilder sb = new StringBuilder();
			for (Object o : (List<?>) stored) sb.append(sb.length() > 0 ? ";" : "").append(o);
			return sb.toString();
		}
		if (stored instanceof Rec) return ((Rec) stored).number;
		if (stored instanceof RowRec) return String.valueOf(((RowRec) stored).id);
		return stored == null ? "" : stored.toString();
	}

	// ---------------------------------------------------------------- reading the file

	private Server(File f) throws APIException {
		file = f;
		List<String[]> objectLines = new ArrayList<String[]>();
		List<Rec> order = new ArrayList<Rec>();
		List<String> pending = new ArrayList<String>();
		String section = null;
		Object cur = null;
		int lineNo = 0;
		try {
			loading = true;
			if (!f.exists()) throw new APIException(1000, "No data file " + f + " (set -D" + DATA_PROPERTY + "=...)");
			for (String line : Files.readAllLines(f.toPath(), java.nio.charset.StandardCharsets.UTF_8)) {
				lineNo++;
				line = line.replace("\uFEFF", "").trim();
				if (line.length() == 0) continue;
				if (line.startsWith("#")) {
					pending.add(line);
					continue;
				}
				if (line.startsWith("[") && line.endsWith("]")) {
					section = line.substring(1, line.length() - 1).trim();
					comments.put(section, pending);
					pending = new ArrayList<String>();
					cur = startSection(section, order);
					continue;
				}
				int eq = line.indexOf('=');
				if (eq < 0 || section == null) throw new APIException(1000, "expected key = value");
				String key = line.substring(0, eq).trim(), val = unescape(line.substring(eq + 1).trim());
				if (cur instanceof Rec) objectLines.add(new String[] { String.valueOf(order.indexOf(cur)), key, val, String.valueOf(lineNo) });
				else readSetting(cur, key, val);
			}
			lineNo = 0;
			for (ClassDef c : classes.values()) {
				if (c.parentName != null && (c.parent = classes.get(c.parentName)) == null)
					throw new APIException(1000, "class " + c.name + ": no parent class " + c.parentName);
				if (c.idText != null) c.id = resolveId(c.idText);
			}
			int auto = 20001;
			for (ClassDef c : classes.values())
				if (c.id == null) c.id = auto++;
			for (Rec r : order) {
				r.cls = classOf(r.cls.name);
				if (r.cls == null) throw new APIException(1000, "object " + r.number + ": unknown class");
				r.objectId = nextObjectId++;
				objects.add(r);
			}
			for (int pass = 0; pass < 3; pass++)
				for (String[] l : objectLines) {
					lineNo = Integer.parseInt(l[3]);
					readObjectLine(order.get(Integer.parseInt(l[0])), l, pass);
				}
			loading = false;
			crc = crc(f);
		} catch (APIException e) {
			throw lineNo == 0 ? e : new APIException(1000, f + " line " + lineNo + ": " + e.getMessage());
		} catch (Exception e) {
			throw new APIException(1000, f + " line " + lineNo + ": " + e);
		}
	}

	private Object startSection(String section, List<Rec> order) throws APIException {
		String kind = section.split("\\s+")[0], name = section.substring(kind.length()).trim();
		if (kind.equals("server")) return settings;
		if (kind.equals("autonumber")) {
			AutoNum a = new AutoNum();
			a.name = name;
			a.server = this;
			autoNums.put(name, a);
			return a;
		}
		if (kind.equals("list")) {
			ListDef l = new ListDef();
			l.name = name;
			l.server = this;
			lists.put(name, l);
			return l;
		}
		if (kind.equals("workflow")) {
			Flow w = new Flow();
			w.name = name;
			flows.put(name, w);
			return w;
		}
		if (kind.equals("class")) {
			ClassDef c = new ClassDef();
			c.name = c.apiName = name;
			classes.put(name, c);
			return c;
		}
		if (kind.equals("object") && name.lastIndexOf(' ') > 0) {
			Rec r = new Rec();
			r.cls = new ClassDef();
			r.cls.name = name.substring(0, name.lastIndexOf(' ')).trim();
			r.number = name.substring(name.lastIndexOf(' ') + 1);
			r.comments = comments.get(section);
			order.add(r);
			return r;
		}
		throw new APIException(1000, "unknown section [" + section + "]");
	}

	/** "first | k=v | k=v" as the first part and a map of the others. */
	private static String fields(String val, Map<String, String> out) {
		String[] parts = (" " + val).split(" \\| "); // a row with no referent is written "row T 1 =  | file=..."
		for (int i = 1; i < parts.length; i++) {
			int eq = parts[i].indexOf('=');
			out.put(eq < 0 ? parts[i].trim() : parts[i].substring(0, eq).trim(), eq < 0 ? "" : parts[i].substring(eq + 1).trim());
		}
		return parts[0].trim();
	}

	private void readSetting(Object cur, String key, String val) throws APIException {
		Map<String, String> f = new LinkedHashMap<String, String>();
		if (cur == settings) settings.put(key, val);
		else if (cur instanceof AutoNum) {
			AutoNum a = (AutoNum) cur;
			if (key.equals("prefix")) a.prefix = val;
			else if (key.equals("digits")) a.digits = Integer.parseInt(val);
			else if (key.equals("next")) a.next = Integer.parseInt(val);
			else throw new APIException(1000, "unknown key " + key);
		} else if (cur instanceof ListDef) {
			ListDef l = (ListDef) cur;
			if (key.equals("api")) l.apiName = val;
			else if (key.equals("description")) l.description = val;
			else if (key.equals("enabled")) l.enabled = Boolean.parseBoolean(val);
			else if (key.equals("cascaded")) l.cascaded = Boolean.parseBoolean(val);
			else if (key.equals("value")) {
				String v = fields(val, f);
				ListEntry e = (ListEntry) l.root.addChild(l.cascaded ? v : v.replace("|", "\u0000"), f.containsKey("api") ? f.get("api") : v);
				e.value = e.value.replace("\u0000", "|");
				e.description = f.containsKey("description") ? f.get("description") : "";
				e.obsolete = Boolean.parseBoolean(f.get("obsolete"));
			} else throw new APIException(1000, "unknown key " + key);
		} else if (cur instanceof Flow) {
			Flow w = (Flow) cur;
			if (key.equals("api")) w.apiName = val;
			else if (key.equals("status")) {
				Flow.Status s = new Flow.Status(fields(val, f), f.containsKey("type") ? f.get("type") : "Pending");
				if (f.containsKey("approvers")) s.approvers.addAll(split(f.get("approvers")));
				w.statuses.add(s);
			} else throw new APIException(1000, "unknown key " + key);
		} else if (cur instanceof ClassDef) {
			ClassDef c = (ClassDef) cur;
			if (key.equals("api")) c.apiName = val;
			else if (key.equals("id")) c.idText = val;
			else if (key.equals("parent")) c.parentName = val;
			else if (key.equals("type")) c.type = Integer.valueOf(val);
			else if (key.equals("workflows")) c.workflows.addAll(split(val));
			else if (key.equals("autonumber")) {
				for (String n : split(val)) {
					if (!autoNums.containsKey(n)) throw new APIException(1000, "no [autonumber " + n + "]");
					c.autoNumbers.add(autoNums.get(n));
				}
			} else if (key.startsWith("attr ")) {
				AttrDef a = new AttrDef();
				a.idText = key.substring(5).trim();
				a.id = resolveId(a.idText);
				a.name = fields(val, f);
				a.apiName = f.containsKey("api") ? f.remove("api") : a.shortName().replaceAll("[^A-Za-z0-9_]", "");
				if (f.containsKey("type")) a.kind = f.remove("type");
				a.list = f.remove("list");
				a.props.putAll(f);
				c.attrs.add(a);
			} else throw new APIException(1000, "unknown key " + key);
		}
	}

	static List<String> split(String val) {
		List<String> l = new ArrayList<String>();
		for (String s : val.split(","))
			if (s.trim().length() > 0) l.add(s.trim());
		return l;
	}

	/** Pass 0: object fields and rows with their referents; pass 1: attribute values; pass 2: row values. */
	private void readObjectLine(Rec r, String[] line, int pass) throws APIException {
		String key = line[1], val = line[2];
		Obj o = new Obj(this, r);
		if (key.startsWith("row ")) {
			String[] k = key.substring(4).trim().split("\\s+");
			String idText = k[k.length - 1], table = key.substring(4).trim();
			boolean hasId = idText.matches("\\d+");
			if (hasId) table = table.substring(0, table.length() - idText.length()).trim();
			Integer tid = tableId(table);
			if (tid == null) throw new APIException(1000, "unknown table " + table);
			Map<String, String> f = new LinkedHashMap<String, String>();
			String ref = fields(val, f);
			if (pass == 0) {
				RowRec row = new RowRec();
				row.id = hasId ? Integer.parseInt(idText) : r.nextRowId;
				r.nextRowId = Math.max(r.nextRowId, row.id + 1);
				row.ref = ref.length() == 0 ? null : (Rec) store(r, refAttr(), ref);
				row.file = f.remove("file");
				if (f.containsKey("change")) row.change = (Rec) store(r, refAttr(), f.get("change"));
				for (String fl : split(f.containsKey("redline") ? f.get("redline") : ""))
					row.flags |= 1 << Arrays.asList(REDLINE_FLAGS).indexOf(fl);
				r.rows(tid).add(row);
				line[1] = "row " + table + " " + row.id;
			} else if (pass == 2) {
				RowRec row = null;
				for (RowRec x : r.rows(tid))
					if (x.id == Integer.parseInt(idText)) row = x;
				f.remove("file");
				f.remove("change");
				f.remove("redline");
				Tbl t = new Tbl(o, tid);
				for (Map.Entry<String, String> e : f.entrySet()) {
					boolean old = e.getKey().startsWith("old ");
					AttrDef a = t.attr(old ? e.getKey().substring(4) : e.getKey(), true);
					if (old) row.old.put(a.id, store(r, a, e.getValue()));
					else if (!a.kind.equals("ref")) set(o, row, a, e.getValue());
				}
			}
		} else if (pass == 0) {
			if (key.equals("workflow")) r.workflow = val;
			else if (key.equals("status")) r.status = val;
			else if (key.equals("revisions")) {
				for (String s : split(val)) r.revs.put(s.substring(0, s.lastIndexOf(':')).trim(), s.substring(s.lastIndexOf(':') + 1).trim());
			} else if (key.startsWith("approvers ")) r.approvers.put(key.substring(10).trim(), split(val));
		} else if (pass == 1 && !key.equals("workflow") && !key.equals("status") && !key.equals("revisions") && !key.startsWith("approvers ")) {
			set(o, null, o.attr(key, true), val);
		}
	}

	private static AttrDef refAttr() {
		AttrDef a = new AttrDef();
		a.kind = "ref";
		a.name = "referent";
		return a;
	}

	// ---------------------------------------------------------------- writing the file

	/** Writes the whole content back to the data file (nothing while it is being read). */
	synchronized void save() throws APIException {
		if (loading) return;
		File tmp = new File(file.getPath() + ".tmp");
		try {
			PrintWriter w = new PrintWriter(new OutputStreamWriter(new FileOutputStream(tmp), "UTF-8"));
			header(w, "server");
			for (Map.Entry<String, String> e : settings.entrySet()) w.println(line(e.getKey(), e.getValue()));
			for (AutoNum a : autoNums.values()) {
				header(w, "autonumber " + a.name);
				w.println("prefix = " + a.prefix + "\ndigits = " + a.digits + "\nnext = " + a.next);
			}
			for (ListDef l : lists.values()) {
				header(w, "list " + l.name);
				w.println("api = " + l.apiName);
				if (l.description.length() > 0) w.println("description = " + l.description);
				if (!l.enabled) w.println("enabled = false");
				if (l.cascaded) w.println("cascaded = true");
				writeEntries(w, l.root);
			}
			for (Flow f : flows.values()) {
				header(w, "workflow " + f.name);
				w.println("api = " + f.apiName);
				for (Flow.Status s : f.statuses)
					w.println("status = " + s.name + " | type=" + s.type + (s.approvers.isEmpty() ? "" : " | approvers=" + join(s.approvers)));
			}
			for (ClassDef c : classes.values()) writeClass(w, c);
			for (Rec r : objects) writeObject(w, r);
			w.close();
			if (w.checkError()) throw new java.io.IOException("write failed");
			Files.move(tmp.toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING);
			crc = crc(file);
		} catch (Exception e) {
			throw new APIException(1000, "Cannot write " + file + ": " + e);
		}
	}

	private void header(PrintWriter w, String section) {
		if (!section.equals("server")) w.println();
		List<String> c = comments.get(section);
		if (c != null) for (String s : c) w.println(s);
		w.println("[" + section + "]");
	}

	private static void writeEntries(PrintWriter w, ListEntry e) {
		for (ListEntry c : e.children) {
			w.println("value = " + c.path() + " | api=" + c.apiName + (c.description.length() > 0 ? " | description=" + c.description : "")
					+ (c.obsolete ? " | obsolete=true" : ""));
			writeEntries(w, c);
		}
	}

	private void writeClass(PrintWriter w, ClassDef c) {
		header(w, "class " + c.name);
		if (!c.apiName.equals(c.name)) w.println("api = " + c.apiName);
		if (c.idText != null) w.println("id = " + c.idText);
		if (c.parent != null) w.println("parent = " + c.parent.name);
		if (c.type != null) w.println("type = " + c.type);
		List<String> an = new ArrayList<String>();
		for (AutoNum a : c.autoNumbers) an.add(a.name);
		if (!an.isEmpty()) w.println("autonumber = " + join(an));
		if (!c.workflows.isEmpty()) w.println("workflows = " + join(c.workflows));
		for (AttrDef a : c.attrs) {
			StringBuilder sb = new StringBuilder("attr " + a.idText + " = " + a.name + " | api=" + a.apiName);
			if (!a.kind.equals("text")) sb.append(" | type=").append(a.kind);
			if (a.list != null) sb.append(" | list=").append(a.list);
			for (Map.Entry<String, String> p : a.props.entrySet()) sb.append(" | ").append(p.getKey()).append("=").append(p.getValue());
			w.println(sb);
		}
	}

	private void writeObject(PrintWriter w, Rec r) {
		String section = "object " + r.cls.name + " " + r.number;
		comments.put(section, r.comments);
		header(w, section);
		if (r.workflow != null) w.println("workflow = " + r.workflow);
		if (r.status != null) w.println("status = " + r.status);
		if (!r.revs.isEmpty()) {
			List<String> l = new ArrayList<String>();
			for (Map.Entry<String, String> e : r.revs.entrySet()) l.add(e.getKey() + ":" + e.getValue());
			w.println("revisions = " + join(l));
		}
		for (Map.Entry<String, List<String>> e : r.approvers.entrySet()) w.println("approvers " + e.getKey() + " = " + join(e.getValue()));
		List<AttrDef> attrs = r.cls.allAttrs();
		List<ClassDef> chain = new ArrayList<ClassDef>();
		for (ClassDef c = r.cls; c != null; c = c.parent) chain.add(0, c);
		for (ClassDef c : chain)
			for (AttrDef a : c.attrs)
				if (r.vals.containsKey(a.id) && !isRowTab(a.tab()) && attr(attrs, a.id) == a) w.println(line(a.name, text(r.vals.get(a.id))));
		for (Map.Entry<Integer, List<RowRec>> t : r.tables.entrySet()) {
			if (tableName(t.getKey()) == null) continue;
			String tab = attrTab(t.getKey());
			for (RowRec row : t.getValue()) {
				StringBuilder sb = new StringBuilder("row " + tableName(t.getKey()) + " " + row.id + " = " + (row.ref == null ? "" : row.ref.number));
				if (row.file != null) sb.append(" | file=").append(row.file);
				if (row.change != null) sb.append(" | change=").append(row.change.number);
				List<String> fl = new ArrayList<String>();
				for (int i = 1; i < REDLINE_FLAGS.length; i++)
					if ((row.flags & 1 << i) != 0) fl.add(REDLINE_FLAGS[i]);
				if (!fl.isEmpty()) sb.append(" | redline=").append(join(fl));
				for (int k = 0; k < 2; k++)
					for (Map.Entry<Integer, Object> v : (k == 0 ? row.vals : row.old).entrySet()) {
						AttrDef a = null;
						for (AttrDef x : attrs)
							if (x.id.equals(v.getKey()) && x.tab().equals(tab)) a = x;
						sb.append(" | ").append(k == 0 ? "" : "old ").append(a == null ? v.getKey().toString() : a.shortName()).append("=")
								.append(escape(text(v.getValue())));
					}
				w.println(sb);
			}
		}
	}

	private static String line(String key, String value) {
		return key + (value.length() == 0 ? " =" : " = " + escape(value));
	}

	static String join(List<String> l) {
		StringBuilder sb = new StringBuilder();
		for (String s : l) sb.append(sb.length() > 0 ? ", " : "").append(s);
		return sb.toString();
	}

	/** A line break in a value is written as \n. */
	static String escape(String s) {
		return s.replace("\r", "").replace("\n", "\\n");
	}

	static String unescape(String s) {
		return s.replace("\\n", "\n");
	}
}
