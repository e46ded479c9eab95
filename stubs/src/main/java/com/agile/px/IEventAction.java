// Stand-in for the PLM server's extension API (com.agile.px), written for this project: only the members the project uses.
package com.agile.px;

import com.agile.api.IAgileSession;
import com.agile.api.INode;

public interface IEventAction {
	EventActionResult doAction(IAgileSession session, INode node, IEventInfo request);
}
