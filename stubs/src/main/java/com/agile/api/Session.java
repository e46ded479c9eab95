// Stand-in for the PLM server (in-process, backed by one data file): not part of the real API.
package com.agile.api;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** A signed-in user's session; it also serves as the admin instance and the list library. */
final class Session implements IAgileSession, IAdmin, IListLibrary {
	final Server server;
	final Rec user;
	/** The URL given at sign-in: recorded only, never dialled. */
	final String url;
	private boolean warningsOff;
	private final Set<Integer> warningsOffById = new HashSet<Integer>();

	Session(Server server, Rec user, String url) {
		this.server = server;
		this.user = user;
		this.url = url;
	}

	boolean warningOn(int code) {
		return !warningsOff && !warningsOffById.contains(code);
	}

	/** A class by IAgileClass, id, name or API name; an Integer that is no class id is an object type (null). */
	private ClassDef classFor(Object type) throws APIException {
		ClassDef c = server.classOf(type);
		if (c == null && !(type instanceof Integer)) throw new APIException(1001, "No class " + type);
		return c;
	}

	/** The object of that type or class with that number, or the one whose values match a map; null when none. */
	public IAgileObject getObject(Object type, Object key) throws APIException {
		synchronized (server) {
			ClassDef cls = classFor(type);
			for (Rec r : server.objects) {
				if (cls != null ? !r.cls.isA(cls) : r.cls.type() != (Integer) type) continue;
				if (key instanceof Map ? matches(r, (Map<?, ?>) key) : r.number.equals(String.valueOf(key))) return Obj.of(this, r);
			}
			return null;
		}
	}

	/** Every given value equals the object's (the number included; passwords are not compared). */
	private boolean matches(Rec r, Map<?, ?> values) throws APIException {
		Obj o = new Obj(server, r);
		for (Map.Entry<?, ?> e : values.entrySet()) {
			AttrDef a = o.attr(e.getKey(), false);
			if (a == null) return false;
			if (a.kind.equals("password")) continue;
			Object given = e.getValue() instanceof Obj ? ((Obj) e.getValue()).rec : e.getValue();
			String have = a.kind.equals("number") ? r.number : Server.text(r.vals.get(a.id));
			if (!have.equals(Server.text(given))) return false;
		}
		return true;
	}

	/** A new object of a class (or object type) with a number or a map of values; -5 and a class give a query. */
	public IAgileObject createObject(Object type, Object params) throws APIException {
		synchronized (server) {
			if (Integer.valueOf(-5).equals(type)) {
				ClassDef c = server.classOf(params);
				if (c == null) throw new APIException(1001, "No class " + params);
				return new Query(c);
			}
			ClassDef cls = classFor(type);
			if (cls == null) cls = server.classOfType((Integer) type);
			if (cls == null) throw new APIException(1001, "No class for type " + type);
			Rec r = new Rec();
			r.cls = cls;
			Map<?, ?> values = params instanceof Map ? (Map<?, ?>) params : null;
			Obj o = new Obj(server, r);
			if (values == null) r.number = params == null ? null : params.toString();
			else for (Map.Entry<?, ?> e : values.entrySet())
				if (o.attr(e.getKey(), true).kind.equals("number")) r.number = String.valueOf(e.getValue());
			if (r.number == null || r.number.length() == 0) throw new APIException(1008, "A number is needed to create a " + cls);
			for (Rec x : server.objects)
				if (x.cls.type() == cls.type() && x.number.equals(r.number)) throw new APIException(1002, "Number " + r.number + " is already used");
			if (!cls.workflows().isEmpty() && server.flow(cls.workflows().get(0)) != null) {
				Flow f = server.flow(cls.workflows().get(0));
				r.workflow = f.name;
				r.status = f.statuses.isEmpty() ? null : f.statuses.get(0).name;
			}
			r.objectId = server.nextObjectId++;
			server.objects.add(r);
			try {
				if (values != null)
					for (Map.Entry<?, ?> e : values.entrySet()) {
						AttrDef a = o.attr(e.getKey(), true);
						if (!a.kind.equals("number")) server.set(o, null, a, e.getValue());
					}
			} catch (APIException e) {
				server.objects.remove(r);
				throw e;
			}
			server.save();
			return Obj.of(this, r);
		}
	}

	public IAdmin getAdminInstance() {
		return this;
	}

	public IUser getCurrentUser() {
		return (IUser) Obj.of(this, user);
	}

	public void close() {
	}

	public void disableAllWarnings() {
		warningsOff = true;
	}

	public void enableAllWarnings() {
		warningsOff = false;
		warningsOffById.clear();
	}

	public void disableWarning(Integer id) {
		warningsOffById.add(id);
	}

	public void enableWarning(Integer id) {
		warningsOffById.remove(id);
	}

	// ---------------------------------------------------------------- IAdmin, IListLibrary

	public IAgileClass getAgileClass(Object nameOrId) {
		return server.classOf(nameOrId);
	}

	public IListLibrary getListLibrary() {
		return this;
	}

	/** Any node: its properties are the [server] settings of the data file. */
	public INode getNode(Object nodeId) {
		return new INode() {
			public IProperty getProperty(Object name) {
				String v = server.settings.get(String.valueOf(name));
				return v == null ? null : new Prop(String.valueOf(name), v);
			}
		};
	}

	public IAdminList getAdminList(Object nameOrApiName) {
		return nameOrApiName == null ? null : server.list(nameOrApiName.toString());
	}

	public IAdminList createAdminList(Map<?, ?> params) throws APIException {
		synchronized (server) {
			ListDef l = new ListDef();
			l.server = server;
			l.name = String.valueOf(params.get(IAdminList.ATT_NAME));
			l.apiName = params.get(IAdminList.ATT_APINAME) == null ? l.name : params.get(IAdminList.ATT_APINAME).toString();
			l.description = params.get(IAdminList.ATT_DESCRIPTION) == null ? "" : params.get(IAdminList.ATT_DESCRIPTION).toString();
			l.enabled = !Boolean.FALSE.equals(params.get(IAdminList.ATT_ENABLED));
			l.cascaded = Boolean.TRUE.equals(params.get(IAdminList.ATT_CASCADED));
			if (server.list(l.name) != null || server.list(l.apiName) != null)
				throw new APIException(1002, "Duplicate API name " + l.apiName + ": the list exists");
			server.lists.put(l.name, l);
			server.save();
			return l;
		}
	}

	public String toString() {
		return "Session of " + user.number + " at " + url;
	}

	/** A search of one class: conditions [Tab.Name] == 'value' or != 'value', joined with "and". */
	final class Query implements IQuery {
		final ClassDef cls;
		final List<String[]> conditions = new ArrayList<String[]>();
		boolean caseSensitive = true;

		Query(ClassDef cls) {
			this.cls = cls;
		}

		public String getName() {
			return "Query of " + cls;
		}

		public IAgileSession getSession() {
			return Session.this;
		}

		public void setCaseSensitive(boolean caseSensitive) {
			this.caseSensitive = caseSensitive;
		}

		public void setCriteria(String criteria) throws APIException {
			conditions.clear();
			for (String part : criteria.split("(?i)\\s+and\\s+")) {
				Matcher m = Pattern.compile("\\s*\\[([^\\]]+)\\]\\s*(==|!=)\\s*'([^']*)'\\s*").matcher(part);
				if (!m.matches()) throw new APIException(1008, "Cannot read the criteria " + part);
				conditions.add(new String[] { m.group(1), m.group(2), m.group(3) });
			}
		}

		public ITable execute() throws APIException {
			List<RowRec> rows = new ArrayList<RowRec>();
			synchronized (server) {
				for (Rec r : server.objects) {
					if (!r.cls.isA(cls)) continue;
					boolean ok = true;
					for (String[] c : conditions) {
						AttrDef a = new Obj(server, r).attr(c[0], false);
						Object v = a == null ? null : server.value(Obj.of(Session.this, r), null, a);
						String t = v == null ? "" : v.toString();
						boolean eq = caseSensitive ? t.equals(c[2]) : t.equalsIgnoreCase(c[2]);
						ok &= a != null && (c[1].equals("==") ? eq : !eq);
					}
					if (ok) {
						RowRec row = new RowRec();
						row.ref = r;
						row.id = rows.size() + 1;
						rows.add(row);
					}
				}
			}
			return new Tbl(Session.this, rows);
		}
	}
}
