// Stand-in for the PLM server's extension API (com.agile.px), written for this project: only the members the project uses.
package com.agile.px;

import com.agile.api.IAttribute;

public interface IEventDirtyCell {
	IAttribute getAttribute();
	Integer getAttributeId();
	Object getValue();
}
