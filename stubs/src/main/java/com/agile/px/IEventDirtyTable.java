// Stand-in for the PLM server's extension API (com.agile.px), written for this project: only the members the project uses.
package com.agile.px;

import java.util.Iterator;

public interface IEventDirtyTable {
	Iterator<?> iterator();
}
