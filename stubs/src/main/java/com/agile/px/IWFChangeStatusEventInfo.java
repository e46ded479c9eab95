// Stand-in for the PLM server's extension API (com.agile.px), written for this project: only the members the project uses.
package com.agile.px;

import com.agile.api.IDataObject;
import com.agile.api.IStatus;
import com.agile.api.IWorkflow;

public interface IWFChangeStatusEventInfo extends IEventInfo {
	IDataObject getDataObject();
	IStatus getFromStatus();
	IStatus getToStatus();
	IWorkflow getWorkFlow();
}
