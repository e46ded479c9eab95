// Stand-in for the PLM server (in-process, backed by one data file): not part of the real API.
package com.agile.api;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** A table row as a session sees it; a result-table row shows the values of the object it points at. */
final class Row implements IRow {
	final Tbl table;
	final RowRec r;

	Row(Tbl table, RowRec r) {
		this.table = table;
		this.r = r;
	}

	/** The item of an Affected Items row shows that change's redlines, at the row's site. */
	private Obj referent() {
		Obj o = Obj.of(table.session, r.ref);
		if (o != null && ChangeConstants.TABLE_AFFECTEDITEMS.equals(table.id)) {
			o.revChange = table.owner.rec;
			Rec site = table.owner.server().byNumber(Server.text(r.vals.get(ChangeConstants.ATT_AFFECTED_ITEMS_SITES)));
			o.site = site != null && site.cls.type() == 46 ? site : null;
		}
		return o;
	}

	public String getName() {
		return r.ref != null ? r.ref.number : r.file != null ? new File(r.file).getName() : "";
	}

	public IAgileSession getSession() {
		return table.session;
	}

	public Object getValue(Object attr) throws APIException {
		if (table.fixed != null) return referent().getValue(attr);
		return table.owner.server().value(table.owner, r, table.attr(attr, true));
	}

	public void setValue(Object attr, Object value) throws APIException {
		if (table.fixed != null) throw new APIException(1008, "A result row cannot be changed");
		table.owner.server().set(table.owner, r, table.attr(attr, true), value);
	}

	public ICell getCell(Object attr) throws APIException {
		if (table.fixed != null) return referent().getCell(attr);
		AttrDef a = table.attr(attr, false);
		return a == null ? null : new Cell(table.owner, this, a);
	}

	public ICell[] getCells() throws APIException {
		if (table.fixed != null) return referent().getCells();
		List<ICell> l = new ArrayList<ICell>();
		for (AttrDef a : table.attrs()) l.add(new Cell(table.owner, this, a));
		return l.toArray(new ICell[0]);
	}

	public IDataObject getReferent() {
		return referent();
	}

	public Integer getRowId() {
		return r.id;
	}

	/**
	 * Redline flags are bits of the stored row (ItemConstants.FLAG_IS_REDLINE_*); an Affected Items
	 * row has a redline BOM when a BOM row of its site is redlined under the change.
	 */
	public boolean isFlagSet(int flag) {
		if (ChangeConstants.TABLE_AFFECTEDITEMS.equals(table.id) && flag == ChangeConstants.FLAG_AI_ROW_HAS_REDLINE_BOM) {
			String site = Server.text(r.vals.get(ChangeConstants.ATT_AFFECTED_ITEMS_SITES));
			for (RowRec b : r.ref == null ? new ArrayList<RowRec>() : r.ref.rows(ItemConstants.TABLE_REDLINEBOM))
				if (b.change == table.owner.rec && b.flags != 0 && site.equals(Server.text(b.vals.get(ItemConstants.ATT_BOM_SITES)))) return true;
			return false;
		}
		return (r.flags & (1 << flag)) != 0;
	}

	public boolean equals(Object o) {
		return o instanceof Row && ((Row) o).r == r;
	}

	public int hashCode() {
		return r.hashCode();
	}

	public String toString() {
		return getName();
	}
}
