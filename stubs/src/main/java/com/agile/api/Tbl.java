// Stand-in for the PLM server (in-process, backed by one data file): not part of the real API.
package com.agile.api;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/** A table of an object (its rows are stored with the object), or a result table of rows that only point at objects. */
final class Tbl implements ITable {
	final Session session;
	final Obj owner;
	final Integer id;
	/** The rows of a result table (query, pending changes); null for a stored table. */
	final List<RowRec> fixed;

	Tbl(Obj owner, Integer id) {
		this.session = owner.session;
		this.owner = owner;
		this.id = id;
		this.fixed = ItemConstants.TABLE_PENDINGCHANGES.equals(id) ? pendingChanges(owner) : null;
	}

	Tbl(Session session, List<RowRec> fixed) {
		this.session = session;
		this.owner = null;
		this.id = null;
		this.fixed = fixed;
	}

	/** The unreleased changes that have the object on their affected items. */
	static List<RowRec> pendingChanges(Obj item) {
		List<RowRec> l = new ArrayList<RowRec>();
		for (Rec c : item.server().objects) {
			Flow.Status st = c.cls.type() == 3 ? (Flow.Status) new Obj(item.server(), c).getStatus() : null;
			if (c.cls.type() != 3 || st != null && st.type.toString().equalsIgnoreCase("Released")) continue;
			for (RowRec r : c.rows(ChangeConstants.TABLE_AFFECTEDITEMS))
				if (r.ref == item.rec) {
					RowRec p = new RowRec();
					p.ref = c;
					l.add(p);
				}
		}
		return l;
	}

	boolean redline() {
		return id != null && Server.tableName(id).startsWith("Redline ");
	}

	/**
	 * The rows shown. A redline table shows the rows of the change chosen by setRevision (or of the
	 * change of the Affected Items row the item came from); at first use they are copied from the
	 * BOM, or for a page, one row holding the object's values of that page. A BOM of an item with a
	 * manufacturing site set shows the rows without Sites and those of that site.
	 */
	List<RowRec> rows() {
		if (fixed != null) return fixed;
		List<RowRec> all = owner.rec.rows(id), rows = all;
		if (redline()) {
			rows = new ArrayList<RowRec>();
			for (RowRec r : all)
				if (r.change == owner.revChange) rows.add(r);
			if (rows.isEmpty() && id.equals(ItemConstants.TABLE_REDLINEBOM)) {
				for (RowRec b : owner.rec.rows(ItemConstants.TABLE_BOM)) {
					RowRec r = new RowRec();
					r.ref = b.ref;
					r.vals.putAll(b.vals);
					rows.add(r);
				}
			} else if (rows.isEmpty()) {
				RowRec r = new RowRec();
				for (AttrDef a : attrs())
					if (owner.rec.vals.containsKey(a.id)) r.vals.put(a.id, owner.rec.vals.get(a.id));
				rows.add(r);
			}
			for (RowRec r : rows)
				if (!all.contains(r)) {
					r.id = owner.rec.nextRowId++;
					r.change = owner.revChange;
					all.add(r);
				}
		}
		if (owner.site != null && Server.attr(attrs(), ItemConstants.ATT_BOM_SITES) != null) {
			List<RowRec> l = new ArrayList<RowRec>();
			for (RowRec r : rows) {
				String site = Server.text(r.vals.get(ItemConstants.ATT_BOM_SITES));
				if (site.length() == 0 || site.equals(owner.site.number)) l.add(r);
			}
			rows = l;
		}
		return rows;
	}

	List<AttrDef> attrs() {
		List<AttrDef> l = new ArrayList<AttrDef>();
		if (owner != null)
			for (AttrDef a : owner.rec.cls.allAttrs())
				if (a.tab().equals(Server.attrTab(id))) l.add(a);
		return l;
	}

	AttrDef attr(Object key, boolean must) throws APIException {
		AttrDef a = key == null ? null : Server.attr(attrs(), key);
		if (a == null && must) throw new APIException(1003, "No attribute " + key + " on table " + getName());
		return a;
	}

	private List<Object> views(boolean referents) {
		List<Object> l = new ArrayList<Object>();
		for (RowRec r : rows())
			if (!referents) l.add(new Row(this, r));
			else if (r.ref != null) l.add(Obj.of(session, r.ref));
		return l;
	}

	public Iterator<Object> iterator() {
		return views(false).iterator();
	}

	public ITwoWayIterator getTableIterator() {
		return new Itr(views(false));
	}

	public ITwoWayIterator getReferentIterator() {
		return new Itr(views(true));
	}

	/** Adds a row for an object, a map of attribute values (with the referent among them) or a file. */
	public IRow createRow(Object param) throws APIException {
		if (fixed != null) throw new APIException(1008, "Rows cannot be added here");
		Server s = owner.server();
		synchronized (s) {
			RowRec r = new RowRec();
			Map<?, ?> values = param instanceof Map ? (Map<?, ?>) param : null;
			if (values != null) {
				for (Map.Entry<?, ?> e : values.entrySet())
					if (attr(e.getKey(), true).kind.equals("ref")) r.ref = (Rec) s.store(owner.rec, attr(e.getKey(), true), e.getValue());
			} else if (param instanceof Obj) r.ref = ((Obj) param).rec;
			else if (param instanceof File || param instanceof String) {
				File f = new File(param.toString());
				if (!f.isFile()) throw new APIException(1008, "No file " + f);
				r.file = f.getAbsolutePath();
			} else throw new APIException(1008, "A row cannot be made from " + param);
			int code = Server.dupCode(id);
			for (RowRec x : rows())
				if (code != 0 && r.ref != null && x.ref == r.ref && Server.text(x.vals.get(ChangeConstants.ATT_AFFECTED_ITEMS_SITES)).length() == 0)
					throw new APIException(code, r.ref.number + " is already on the " + getName() + " table of " + owner);
			if (ChangeConstants.TABLE_AFFECTEDITEMS.equals(id) && r.ref != null && session != null && session.warningOn(568))
				for (RowRec p : pendingChanges(Obj.of(session, r.ref)))
					throw new APIException(568, "Warning: " + r.ref.number + " is already on the pending change " + p.ref.number);
			r.id = owner.rec.nextRowId++;
			List<RowRec> rows = owner.rec.rows(id);
			rows.add(r);
			if (redline()) {
				r.change = owner.revChange;
				r.flags = 1 << ItemConstants.FLAG_IS_REDLINE_ADDED;
			}
			if (owner.site != null && Server.attr(attrs(), ItemConstants.ATT_BOM_SITES) != null)
				r.vals.put(ItemConstants.ATT_BOM_SITES, owner.site.number);
			AttrDef oldRev = ChangeConstants.TABLE_AFFECTEDITEMS.equals(id) ? attr(ChangeConstants.ATT_AFFECTED_ITEMS_OLD_REV, false) : null;
			if (oldRev != null && r.ref != null && !r.ref.revs.isEmpty())
				r.vals.put(oldRev.id, new ArrayList<String>(r.ref.revs.values()).get(r.ref.revs.size() - 1));
			try {
				if (values != null)
					for (Map.Entry<?, ?> e : values.entrySet())
						if (!attr(e.getKey(), true).kind.equals("ref")) s.set(owner, r, attr(e.getKey(), true), e.getValue());
			} catch (APIException e) {
				rows.remove(r);
				throw e;
			}
			s.save();
			return new Row(this, r);
		}
	}

	public void removeRow(IRow row) throws APIException {
		if (!remove(row)) throw new APIException(1008, row + " is not a row of " + getName());
	}

	/** A row of a redline table that the change did not add stays, flagged removed. */
	public boolean remove(Object row) {
		if (fixed != null || !(row instanceof Row)) return false;
		synchronized (owner.server()) {
			RowRec r = ((Row) row).r;
			boolean removed = rows().contains(r);
			if (removed && redline() && (r.flags & 1 << ItemConstants.FLAG_IS_REDLINE_ADDED) == 0)
				r.flags = 1 << ItemConstants.FLAG_IS_REDLINE_REMOVED;
			else if (removed) owner.rec.rows(id).remove(r);
			if (removed) save();
			return removed;
		}
	}

	public void clear() {
		if (fixed != null) return;
		synchronized (owner.server()) {
			for (RowRec r : new ArrayList<RowRec>(rows()))
				remove(new Row(this, r));
			save();
		}
	}

	private void save() {
		try {
			owner.server().save();
		} catch (APIException e) {
			throw new IllegalStateException(e.getMessage(), e);
		}
	}

	public boolean isEmpty() {
		return rows().isEmpty();
	}

	public int getNumRows() {
		return rows().size();
	}

	public String getName() {
		return id == null ? "Results" : Server.tableName(id);
	}

	public String toString() {
		return getName();
	}

	static final class Itr implements ITwoWayIterator {
		private final List<Object> items;
		private int i;

		Itr(List<Object> items) {
			this.items = items;
		}

		public boolean hasNext() {
			return i < items.size();
		}

		public Object next() {
			if (i >= items.size()) throw new java.util.NoSuchElementException("No more rows");
			return items.get(i++);
		}
	}
}
