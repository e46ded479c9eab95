// Stand-in for the PLM server's extension API (com.agile.px), written for this project: only the members the project uses.
package com.agile.px;

/** The outcome of an event handler: the event it served and its action result. */
public class EventActionResult {
	private final IEventInfo event;
	final ActionResult result;

	public EventActionResult(IEventInfo event, ActionResult result) {
		this.event = event;
		this.result = result;
	}

	public String toString() {
		return "EventActionResult(" + (event == null ? null : event.getEventName()) + ", " + result + ")";
	}
}
