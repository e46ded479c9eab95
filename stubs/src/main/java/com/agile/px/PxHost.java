// Stand-in for the PLM server's host of actions and event handlers: an example, not part of the real API.
package com.agile.px;

import com.agile.api.AgileSessionFactory;
import com.agile.api.IAgileSession;
import com.agile.api.IAttribute;
import com.agile.api.ICell;
import com.agile.api.IDataObject;
import com.agile.api.IRoutable;
import com.agile.api.IRow;
import com.agile.api.IStatus;
import com.agile.api.ITwoWayIterator;
import com.agile.api.IWorkflow;
import com.agile.api.NodeConstants;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Runs one action or event handler as the server would:
 * PxHost USER PASSWORD CLASS TYPE:NUMBER [create | status | table TABLE REFERENT ATTR=VALUE...]
 * TYPE is an object type number or a class name; TABLE and ATTR are an id, a constant such as
 * ItemConstants.TABLE_RELATIONSHIPS, or a name. "status" moves the object to its default next
 * status unless the handler refuses (result -1); "table" first writes the values into the row
 * whose referent is REFERENT. The data file is the one of -Dplm.data; -Dplm.url is recorded only.
 */
public class PxHost {
	public static void main(String[] args) throws Exception {
		if (args.length < 4) {
			System.out.println("usage: PxHost USER PASSWORD CLASS TYPE:NUMBER [create | status | table TABLE REFERENT ATTR=VALUE...]");
			System.exit(2);
		}
		System.out.println("Result: " + run(args));
	}

	/** Runs the action or handler and gives its ActionResult or EventActionResult. */
	public static Object run(String... args) throws Exception {
		Map<Integer, String> login = new HashMap<Integer, String>();
		login.put(AgileSessionFactory.USERNAME, args[0]);
		login.put(AgileSessionFactory.PASSWORD, args[1]);
		login.put(AgileSessionFactory.URL, System.getProperty("plm.url", "http://plm.example:7001/Agile"));
		IAgileSession session = AgileSessionFactory.createSessionEx(login);
		String type = args[3].substring(0, args[3].indexOf(':')), number = args[3].substring(args[3].indexOf(':') + 1);
		IDataObject obj = (IDataObject) session.getObject(type.matches("-?\\d+") ? (Object) Integer.valueOf(type) : type, number);
		if (obj == null) throw new IllegalArgumentException("No object " + args[3]);
		Object handler = Class.forName(args[2]).newInstance();
		Object result;
		if (handler instanceof ICustomAction) {
			result = ((ICustomAction) handler).doAction(session, session.getAdminInstance().getNode(NodeConstants.NODE_SERVER_LOCATION), obj);
		} else {
			String kind = args.length > 4 ? args[4] : "create";
			// Unlike the server, which sends an event when an object is really created, moved or
			// edited, this host builds the event info afterwards from an object that already
			// exists: a create event describes the object as it now stands, and a status event
			// names its default next status.
			IEventInfo info = kind.equals("status") ? statusEvent(obj) : kind.equals("table") ? tableEvent(obj, args) : createEvent(obj);
			EventActionResult r = ((IEventAction) handler).doAction(session, null, info);
			result = r;
			if (kind.equals("status")) {
				IStatus to = ((IWFChangeStatusEventInfo) info).getToStatus();
				if (r.result.type == -1) System.out.println("Refused: " + obj + " stays at " + ((IRoutable) obj).getStatus());
				else ((IRoutable) obj).changeStatus(to, false, "", false, false, null, null, null, null, false);
				System.out.println("Status of " + obj + ": " + ((IRoutable) obj).getStatus());
			}
		}
		return result;
	}

	private static Object id(String text) throws Exception {
		if (text.matches("-?\\d+")) return Integer.valueOf(text);
		if (text.matches("[A-Za-z]+Constants\\.[A-Z_0-9]+"))
			return Class.forName("com.agile.api." + text.substring(0, text.indexOf('.'))).getField(text.substring(text.indexOf('.') + 1)).get(null);
		return text;
	}

	static ICreateEventInfo createEvent(final IDataObject obj) throws Exception {
		final ICell[] cells = obj.getCells();
		final Integer[] ids = new Integer[cells.length];
		for (int i = 0; i < cells.length; i++) ids[i] = cells[i].getId();
		final String number = obj.getName();
		final Integer subclass = (Integer) obj.getAgileClass().getId();
		return new ICreateEventInfo() {
			public String getEventName() { return "Create Object"; }
			public String getEventHandlerName() { return "PxHost"; }
			public String getEventSubscriberName() { return "Create Object subscriber"; }
			public int getEventType() { return 1; }
			public IDataObject getDataObject() { return obj; }
			public String getNewNumber() { return number; }
			public Integer getNewSubclassId() { return subclass; }
			public Integer[] getAttributeIds() { return ids; }
			public Object[] getCells() { return cells; }
		};
	}

	static IWFChangeStatusEventInfo statusEvent(final IDataObject obj) throws Exception {
		final IRoutable r = (IRoutable) obj;
		final IStatus from = r.getStatus(), to = r.getDefaultNextStatus();
		final IWorkflow flow = r.getWorkflow();
		return new IWFChangeStatusEventInfo() {
			public String getEventName() { return "Change Status for Workflow"; }
			public String getEventHandlerName() { return "PxHost"; }
			public String getEventSubscriberName() { return "Change Status subscriber"; }
			public int getEventType() { return 2; }
			public IDataObject getDataObject() { return obj; }
			public IStatus getFromStatus() { return from; }
			public IStatus getToStatus() { return to; }
			public IWorkflow getWorkFlow() { return flow; }
		};
	}

	/** Writes ATTR=VALUE into the row of REFERENT, then describes that update (action 2) as a dirty table. */
	static IUpdateTableEventInfo tableEvent(final IDataObject obj, String[] args) throws Exception {
		IRow row = null;
		for (ITwoWayIterator it = obj.getTable(id(args[5])).getTableIterator(); it.hasNext();) {
			IRow x = (IRow) it.next();
			if (x.getReferent() != null && x.getReferent().getName().equals(args[6])) row = x;
		}
		if (row == null) throw new IllegalArgumentException("No row for " + args[6]);
		final List<IEventDirtyCell> dirty = new ArrayList<IEventDirtyCell>();
		for (int i = 7; i < args.length; i++) {
			ICell c = row.getCell(id(args[i].substring(0, args[i].indexOf('='))));
			row.setValue(c.getId(), args[i].substring(args[i].indexOf('=') + 1));
			final IAttribute a = c.getAttribute();
			final Integer aid = c.getId();
			final Object value = row.getValue(aid);
			dirty.add(new IEventDirtyCell() {
				public IAttribute getAttribute() { return a; }
				public Integer getAttributeId() { return aid; }
				public Object getValue() { return value; }
			});
		}
		final IDataObject referent = row.getReferent();
		final IEventDirtyRowUpdate update = new IEventDirtyRowUpdate() {
			public int getAction() { return 2; }
			public IDataObject getReferent() { return referent; }
			public IEventDirtyCell[] getCells() { return dirty.toArray(new IEventDirtyCell[0]); }
		};
		final IEventDirtyTable table = new IEventDirtyTable() {
			public Iterator<?> iterator() {
				List<IEventDirtyRowUpdate> l = new ArrayList<IEventDirtyRowUpdate>();
				l.add(update);
				return l.iterator();
			}
		};
		return new IUpdateTableEventInfo() {
			public String getEventName() { return "Update Table"; }
			public String getEventHandlerName() { return "PxHost"; }
			public String getEventSubscriberName() { return "Update Table subscriber"; }
			public int getEventType() { return 3; }
			public IDataObject getDataObject() { return obj; }
			public IEventDirtyTable getTable() { return table; }
		};
	}
}
