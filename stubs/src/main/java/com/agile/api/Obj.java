// Stand-in for the PLM server (in-process, backed by one data file): not part of the real API.
package com.agile.api;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * One data object as a session sees it. The one class serves every object type; the small
 * subclasses at the end only add the interface of the type, so casts behave as on the server.
 */
class Obj implements IDataObject {
	final Server srv;
	final Session session;
	final Rec rec;
	/** The change whose revision is shown (setRevision), and the site (setManufacturingSite). */
	Rec revChange, site;

	Obj(Session session, Rec rec) {
		this.srv = session.server;
		this.session = session;
		this.rec = rec;
	}

	/** A view without a session, used while the data file is read. */
	Obj(Server srv, Rec rec) {
		this.srv = srv;
		this.session = null;
		this.rec = rec;
	}

	static Obj of(Session s, Rec r) {
		if (r == null) return null;
		switch (r.cls.type()) {
		case 2: return new ItemObj(s, r);
		case 3: return new ChangeObj(s, r);
		case 30: return new SupplierObj(s, r);
		case 31: return new CustomerObj(s, r);
		case 42: return new UserObj(s, r);
		case 45: return new GroupObj(s, r);
		case 46: return new SiteObj(s, r);
		case 55: return new FolderObj(s, r);
		case 67: return new DeclarationObj(s, r);
		case 68: return new SubstanceObj(s, r);
		default: return new Obj(s, r);
		}
	}

	Server server() {
		return srv;
	}

	/** An attribute of the object itself (not of its tables), or null / an error when it has none. */
	AttrDef attr(Object key, boolean must) throws APIException {
		List<AttrDef> own = new ArrayList<AttrDef>();
		for (AttrDef a : rec.cls.allAttrs())
			if (!Server.isRowTab(a.tab())) own.add(a);
		AttrDef a = key == null ? null : Server.attr(own, key);
		if (a == null && must) throw new APIException(1003, "No attribute " + key + " on " + rec.cls + " " + rec.number);
		return a;
	}

	public String getName() {
		return rec.number;
	}

	public IAgileSession getSession() {
		return session;
	}

	public Object getObjectId() {
		return rec.objectId;
	}

	/**
	 * Empty here, whereas the server's refresh reloads the object's data. This view reads the
	 * shared record on every call, so it has nothing to reload.
	 */
	public void refresh() {
	}

	public IAgileClass getAgileClass() {
		return rec.cls;
	}

	public Object getValue(Object attr) throws APIException {
		return server().value(this, null, attr(attr, true));
	}

	public void setValue(Object attr, Object value) throws APIException {
		AttrDef a = attr(attr, true);
		if (a.kind.equals("workflow")) {
			Flow f = value instanceof Flow ? (Flow) value : value == null ? null : server().flow(value.toString());
			if (f == null) throw new APIException(1005, "No workflow " + value);
			setWorkflow(f);
		} else server().set(this, null, a, value);
	}

	public ICell getCell(Object attr) throws APIException {
		AttrDef a = attr(attr, false);
		return a == null ? null : new Cell(this, null, a);
	}

	public ICell[] getCells() throws APIException {
		List<ICell> cells = new ArrayList<ICell>();
		for (AttrDef a : rec.cls.allAttrs())
			if (!Server.isRowTab(a.tab())) cells.add(new Cell(this, null, a));
		return cells.toArray(new ICell[0]);
	}

	public ITable getTable(Object tableId) throws APIException {
		Integer id = Server.tableId(tableId);
		if (id == null) throw new APIException(1003, "No table " + tableId);
		return new Tbl(this, id);
	}

	// ---------------------------------------------------------------- workflow (changes, declarations)

	public IWorkflow[] getWorkflows() {
		List<IWorkflow> l = new ArrayList<IWorkflow>();
		for (String n : rec.cls.workflows())
			if (server().flow(n) != null) l.add(server().flow(n));
		return l.toArray(new IWorkflow[0]);
	}

	public IWorkflow getWorkflow() {
		return rec.workflow == null ? null : server().flow(rec.workflow);
	}

	/** Sets the workflow (one the class offers) and puts the object at its first status. */
	public void setWorkflow(IWorkflow workflow) throws APIException {
		boolean offered = false;
		for (IWorkflow w : getWorkflows())
			offered |= w == workflow;
		if (!offered) throw new APIException(1005, "Workflow " + workflow + " is not offered for " + rec.cls);
		synchronized (server()) {
			rec.workflow = ((Flow) workflow).name;
			rec.status = ((Flow) workflow).statuses.isEmpty() ? null : ((Flow) workflow).statuses.get(0).name;
			server().save();
		}
	}

	public IStatus getStatus() {
		Flow f = (Flow) getWorkflow();
		return f == null || rec.status == null ? null : f.status(rec.status);
	}

	/** The status after the current one, or null at the last status. */
	public IStatus getDefaultNextStatus() throws APIException {
		Flow f = (Flow) getWorkflow();
		if (f == null) throw new APIException(1005, rec.number + " has no workflow");
		int i = f.statuses.indexOf(getStatus());
		return i + 1 < f.statuses.size() ? f.statuses.get(i + 1) : null;
	}

	public void changeStatus(IStatus status, boolean auditRelease, String comment, boolean notifyOriginator,
			boolean notifyCCB, Object[] notifyList, Object[] approvers, Object[] observers, boolean urgent) throws APIException {
		changeStatus(status, auditRelease, comment, notifyOriginator, notifyCCB, notifyList, approvers, observers, null, urgent);
	}

	/** Moves the object to a status of its workflow; a change reaching a Released status releases its affected items. */
	public void changeStatus(IStatus status, boolean auditRelease, String comment, boolean notifyOriginator,
			boolean notifyCCB, Object[] notifyList, Object[] approvers, Object[] observers, Object[] acknowledgers,
			boolean urgent) throws APIException {
		// Only the status is used here. The audit flag, comment, notification flags and lists,
		// approvers, observers, acknowledgers and urgency are all ignored, whereas the server acts
		// on them by auditing, notifying and assigning the given reviewers.
		Flow f = (Flow) getWorkflow();
		if (f == null) throw new APIException(1005, rec.number + " has no workflow");
		if (status == null || !f.statuses.contains(status)) throw new APIException(1005, "Status " + status + " is not in workflow " + f);
		synchronized (server()) {
			rec.status = status.getName();
			if (rec.cls.type() == 3 && status.getStatusType().toString().equalsIgnoreCase("Released"))
				for (RowRec row : rec.rows(ChangeConstants.TABLE_AFFECTEDITEMS)) {
					Object rev = row.vals.get(ChangeConstants.ATT_AFFECTED_ITEMS_NEW_REV);
					if (row.ref != null && rev != null && rev.toString().length() > 0) row.ref.revs.put(rec.number, rev.toString());
				}
			server().save();
		}
	}

	List<String> approvers(IStatus status) {
		List<String> l = rec.approvers.get(status.toString());
		if (l == null) {
			Flow.Status s = ((Flow) getWorkflow()).status(status.toString());
			l = new ArrayList<String>(s == null ? new ArrayList<String>() : s.approvers);
		}
		return l;
	}

	/**
	 * Only the given approvers are taken off here; observers and the comment are ignored, whereas
	 * the server also removes the given observers.
	 */
	public void removeApprovers(IStatus status, Object[] approvers, Object[] observers, String comment) throws APIException {
		if (getWorkflow() == null) throw new APIException(1005, rec.number + " has no workflow");
		synchronized (server()) {
			List<String> l = approvers(status);
			for (Object a : approvers == null ? new Object[0] : approvers)
				l.remove(a instanceof Obj ? ((Obj) a).rec.number : String.valueOf(a));
			rec.approvers.put(status.toString(), l);
			server().save();
		}
	}

	/**
	 * The kind is ignored here, so every kind gets the status's approver list, whereas the server
	 * returns only the reviewers of the kind asked for.
	 */
	public ISignoffReviewer[] getReviewers(IStatus status, WorkflowConstants kind) throws APIException {
		if (getWorkflow() == null) throw new APIException(1005, rec.number + " has no workflow");
		List<ISignoffReviewer> l = new ArrayList<ISignoffReviewer>();
		for (String n : approvers(status)) {
			final Obj user = of(session, server().byNumber(n));
			if (user != null) l.add(new ISignoffReviewer() {
				public IDataObject getReviewer() {
					return user;
				}
			});
		}
		return l.toArray(new ISignoffReviewer[0]);
	}

	/**
	 * The findings that would stop a release, by cell: required attributes (attr property
	 * required=true) left empty; per affected item, a warning (568) when it is on another pending
	 * change and, for its BOM under this change, components with no released revision that are
	 * not on this change. With no finding: null to "No errors or warnings.".
	 */
	public Map<?, ?> audit() throws APIException {
		Map<Object, Object> m = new LinkedHashMap<Object, Object>();
		for (AttrDef a : rec.cls.allAttrs())
			if (!Server.isRowTab(a.tab()) && "true".equals(a.props.get("required")) && Server.text(rec.vals.get(a.id)).length() == 0)
				m.put(new Cell(this, null, a), finding(1010, "The following required fields are missing: " + a.shortName()));
		Tbl ai = new Tbl(this, ChangeConstants.TABLE_AFFECTEDITEMS);
		List<Rec> onChange = new ArrayList<Rec>(), done = new ArrayList<Rec>();
		for (RowRec r : ai.rows()) onChange.add(r.ref);
		for (RowRec r : ai.rows()) {
			if (r.ref == null || done.contains(r.ref) || ai.attr(ChangeConstants.ATT_AFFECTED_ITEMS_ITEM_NUMBER, false) == null) continue;
			done.add(r.ref);
			Cell key = new Cell(this, new Row(ai, r), ai.attr(ChangeConstants.ATT_AFFECTED_ITEMS_ITEM_NUMBER, true));
			List<Object> found = new ArrayList<Object>();
			List<Rec> others = new ArrayList<Rec>();
			for (RowRec p : Tbl.pendingChanges(of(session, r.ref)))
				if (p.ref != rec && !others.contains(p.ref) && others.add(p.ref) && session != null && session.warningOn(568))
					found.add(new APIException(568, "Warning: " + r.ref.number + " is also on the pending change " + p.ref.number));
			Obj item = of(session, r.ref);
			item.revChange = rec;
			List<String> children = new ArrayList<String>();
			for (RowRec b : new Tbl(item, ItemConstants.TABLE_REDLINEBOM).rows())
				if (b.ref != null && b.ref.revs.isEmpty() && !onChange.contains(b.ref) && (b.flags & 1 << ItemConstants.FLAG_IS_REDLINE_REMOVED) == 0
						&& !children.contains(b.ref.number + ":unreleased"))
					children.add(b.ref.number + ":unreleased");
			if (!children.isEmpty()) found.add(new APIException(1011, "Unreleased child: " + r.ref.number + " (" + Server.join(children) + ")"));
			if (!found.isEmpty()) m.put(key, found);
		}
		if (m.isEmpty()) m.put(null, finding(0, "No errors or warnings."));
		return m;
	}

	private static List<Object> finding(int code, String message) {
		List<Object> l = new ArrayList<Object>();
		l.add(new APIException(code, message));
		return l;
	}

	// ---------------------------------------------------------------- items

	/** Change number to the revision it released. */
	public Map<?, ?> getRevisions() {
		return new LinkedHashMap<String, String>(rec.revs);
	}

	/** The latest released revision, or the one of the change chosen by setRevision (pending or released). */
	public String getRevision() {
		if (revChange != null) {
			if (rec.revs.containsKey(revChange.number)) return rec.revs.get(revChange.number);
			for (RowRec row : revChange.rows(ChangeConstants.TABLE_AFFECTEDITEMS))
				if (row.ref == rec) return Server.text(row.vals.get(ChangeConstants.ATT_AFFECTED_ITEMS_NEW_REV));
		}
		String last = "";
		for (String r : rec.revs.values()) last = r;
		return last;
	}

	public void setRevision(Object change) throws APIException {
		Rec c = change instanceof Obj ? ((Obj) change).rec : server().byNumber(String.valueOf(change));
		if (c == null || c.cls.type() != 3) throw new APIException(1001, "No change " + change);
		revChange = c;
	}

	public void setManufacturingSite(IManufacturingSite s) {
		site = s == null ? null : ((Obj) s).rec;
	}

	// ---------------------------------------------------------------- users

	public void changeLoginPassword(String oldPassword, String newPassword) throws APIException {
		AttrDef pw = Server.attrOfKind(rec.cls, "password");
		if (pw == null || oldPassword == null || !oldPassword.equals(rec.vals.get(pw.id)))
			throw new APIException(1007, "The old password of " + rec.number + " is wrong");
		server().set(this, null, pw, newPassword);
	}

	public boolean equals(Object o) {
		return o instanceof Obj && ((Obj) o).rec == rec;
	}

	public int hashCode() {
		return rec.hashCode();
	}

	public String toString() {
		return rec.number;
	}
}

final class ItemObj extends Obj implements IItem {
	ItemObj(Session s, Rec r) {
		super(s, r);
	}
}

final class ChangeObj extends Obj implements IChange {
	ChangeObj(Session s, Rec r) {
		super(s, r);
	}
}

final class DeclarationObj extends Obj implements IDeclaration {
	DeclarationObj(Session s, Rec r) {
		super(s, r);
	}
}

final class SupplierObj extends Obj implements ISupplier {
	SupplierObj(Session s, Rec r) {
		super(s, r);
	}
}

final class CustomerObj extends Obj implements ICustomer {
	CustomerObj(Session s, Rec r) {
		super(s, r);
	}
}

final class UserObj extends Obj implements IUser {
	UserObj(Session s, Rec r) {
		super(s, r);
	}
}

final class GroupObj extends Obj implements IUserGroup {
	GroupObj(Session s, Rec r) {
		super(s, r);
	}
}

final class SiteObj extends Obj implements IManufacturingSite {
	SiteObj(Session s, Rec r) {
		super(s, r);
	}
}

final class FolderObj extends Obj implements IFileFolder {
	FolderObj(Session s, Rec r) {
		super(s, r);
	}
}

final class SubstanceObj extends Obj implements ISubstance {
	SubstanceObj(Session s, Rec r) {
		super(s, r);
	}
}
