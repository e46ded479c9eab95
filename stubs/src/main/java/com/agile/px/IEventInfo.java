// Stand-in for the PLM server's extension API (com.agile.px), written for this project: only the members the project uses.
package com.agile.px;

public interface IEventInfo {
	String getEventName();
	String getEventHandlerName();
	String getEventSubscriberName();
	int getEventType();
}
