/*
 * Checks a workflow status change. doAction copies the event's object, from/to status and workflow
 * into reqInfo, tags the log with the object, and calls action(). action() logs the current user,
 * its home organization and the object's class. For a class with API name PGC_DR_LINK, it throws
 * unless the home organization is the one allowed value, and doAction then returns -1 with that
 * exception. Objects of other classes always return 1.
 */
package com.cyvivex.plm.pgc.javapx;

import com.agile.api.IAgileSession;
import com.agile.api.IDataObject;
import com.agile.api.INode;
import com.agile.api.IUser;
import com.agile.api.UserConstants;
import com.agile.px.ActionResult;
import com.agile.px.EventActionResult;
import com.agile.px.IEventAction;
import com.agile.px.IEventInfo;
import com.agile.px.IWFChangeStatusEventInfo;
import com.cyvivex.plm.constants.AConstants;
import com.cyvivex.plm.utilobj.Ini;
import com.cyvivex.plm.utilobj.LogIt;

import java.util.HashMap;
import java.util.Map;

public class Pgc02_SupplierSubmitDrlink implements IEventAction
{
  private LogIt				log 	= null;
  private Ini 				ini 	= null;
  private Map<String, Object> 
							reqInfo = null;
  private final String CodeName     = "PGC-02："+"保持供應商主連結物件常駐供應商首頁";
	
  
  public Pgc02_SupplierSubmitDrlink()
  { init();
  }
 
  public Pgc02_SupplierSubmitDrlink(Map<String, Object> reqInfo)
  { init();
    this.reqInfo = reqInfo;
  }
  
  private void init()
  { log = new LogIt(this.getClass().getSimpleName(),"",false);
    ini = new Ini(AConstants.INI_FILE_PATH);
  }
  
  public void close()
  { try
    { log.close();	  
	  reqInfo.clear(); log=null; reqInfo = null; ini=null;
	} 
	catch(Exception e)
	{
	  	  
	} 
  }
  
  public void action(Map<String, Object> reqInfo) throws Exception  
  { this.reqInfo=reqInfo;
    action();
  }
  
  public void action(Map<String, Object> reqInfo, Ini ini) throws Exception
  { this.reqInfo=reqInfo;
    // As in the other actions, the given Ini replaces the loaded one only when its path differs.
    if (!ini.IniFilePath.equals(this.ini.IniFilePath))
  	{ log.log("Replace Ini from "+this.ini.IniFilePath+" with "+ini.IniFilePath);
  	  this.ini=ini;
  	}
    action();
  }
  
  /**
   * close() in finally leaves log, ini and reqInfo null after this call.
   */
  public EventActionResult doAction(IAgileSession session, INode actionNode, IEventInfo request)
  {
    try
    {
      reqInfo = new HashMap<String, Object>();
      reqInfo.put("CurrentUser", session.getCurrentUser());
      reqInfo.put("EventName", request.getEventName());
      reqInfo.put("EventHandlerName", request.getEventHandlerName());
      reqInfo.put("EventSubscriberName", request.getEventSubscriberName());
      reqInfo.put("EventType()", request.getEventType());

      // The cast assumes a change-status event; any other type throws ClassCastException and
      // yields -1.
      IWFChangeStatusEventInfo info = (IWFChangeStatusEventInfo) request;
      reqInfo.put("DataObject", info.getDataObject());
      reqInfo.put("FromStatus", info.getFromStatus());
      reqInfo.put("ToStatus", info.getToStatus());
      reqInfo.put("WorkFlow", info.getWorkFlow());
      
      log.addTopicPrefix(info.getDataObject());
      action();
      return new EventActionResult(request, new ActionResult(1, null));
    }
    catch (Exception e)
    { log.logException(e);
      return new EventActionResult(request, new ActionResult(-1, e));        
    }
    finally
    { close();	    
    }
  }
  
  public void action() throws Exception
  {	 IDataObject ido = (IDataObject)reqInfo.get("DataObject");
	 IAgileSession session = ido.getSession();
     log.logHeading(CodeName);
     IUser usr = session.getCurrentUser();
     log.log(usr);

     IUser user = session.getCurrentUser();
     // If the user has no home organization value, toString throws and doAction returns -1.
     String homeOrg = user.getValue(UserConstants.ATT_GENERAL_INFO_HOME_ORGANIZATION).toString();
     log.log("HOME_ORGANIZATION=="+homeOrg);
     
     // The display name is only logged; the check below uses the API name, so the display name has
     // no effect on it.
     String className = ido.getAgileClass().getName();
     log.log(className);
     
     // only users of the "Oracle" home organization may act on a DR-LINK
     if(ido.getAgileClass().getAPIName().equals("PGC_DR_LINK"))
     { if(!"Oracle".equals(homeOrg)) throw new Exception("Invalid behavior");
     } 
  }
}
