/*
 * Ensures that a newly created supplier has its related objects and that they point at each other.
 * doAction copies the create-event data into the reqInfo map and calls action(); the action(Map)
 * overloads let a caller pass that map directly. action() then sets up, in order, a contact user
 * in a basic group, a D-HDB and a D-HIS item, a DR-LINK declaration that ties them together, and a
 * file folder with a DR-SDOC declaration for each Page Three cell whose name segment starts with
 * "@". Each object already referenced from the supplier is reused and only a missing one is
 * created, so a rerun mostly finds what earlier runs made.
 */
package com.cyvivex.plm.pgc.javapx;

import com.agile.api.APIException;
import com.agile.api.CommonConstants;
import com.agile.api.DeclarationConstants;
import com.agile.api.FileFolderConstants;
import com.agile.api.IAgileClass;
import com.agile.api.IAgileSession;
import com.agile.api.ICell;
import com.agile.api.IDataObject;
import com.agile.api.IDeclaration;
import com.agile.api.IFileFolder;
import com.agile.api.IItem;
import com.agile.api.INode;
import com.agile.api.ISupplier;
import com.agile.api.ITable;
import com.agile.api.IUser;
import com.agile.api.IUserGroup;
import com.agile.api.ItemConstants;
import com.agile.api.SupplierConstants;
import com.agile.api.UserConstants;
import com.agile.api.UserGroupConstants;
import com.agile.px.ActionResult;
import com.agile.px.EventActionResult;
import com.agile.px.ICreateEventInfo;
import com.agile.px.IEventAction;
import com.agile.px.IEventInfo;
import com.cyvivex.plm.constants.AConstants;
import com.cyvivex.plm.utilobj.Ini;
import com.cyvivex.plm.utilobj.LogIt;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

public class Pgc01_SupplierCreated implements IEventAction
{
	private LogIt			log 	= null;
	private Ini 			ini 	= null;
	private Map<String, Object> 
							reqInfo = null;
	private final String CodeName   = "PGC-01："+"新供應商建立後自動建立相關物件";
	
	public Pgc01_SupplierCreated()
	{ init();		
	}
	
	public Pgc01_SupplierCreated(Map<String, Object> reqInfo)
	{ init();
	  this.reqInfo = reqInfo;
	}

	/**
	 * Both constructors call this, so this.ini exists before the two-argument action compares its
	 * path.
	 */
	private void init()
    { log = new LogIt(this.getClass().getSimpleName(),"",false);
      ini = new Ini(AConstants.INI_FILE_PATH);      
    }
	
	/**
	 * Errors are swallowed, so the call in doAction's finally never throws; afterwards log, ini
	 * and reqInfo are null.
	 */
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
	
	/**
	 * The given Ini is swapped in only when its path differs; with the same path the instance
	 * loaded in init is kept.
	 */
	public void action(Map<String, Object> reqInfo, Ini ini) throws Exception
	{ this.reqInfo=reqInfo;
	  if (!ini.IniFilePath.equals(this.ini.IniFilePath))
	  { log.log("Replace Ini from "+this.ini.IniFilePath+" with "+ini.IniFilePath);
	    this.ini=ini;
	  }
	  action();
	}
	
	/**
	 * Returns result code 1 on success and -1 carrying the exception on failure; close() in
	 * finally clears the fields whichever way it ends.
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
	    
	    // The cast assumes a create event; any other event type throws ClassCastException, which
	    // is reported as -1.
	    ICreateEventInfo info = (ICreateEventInfo) request;
	    reqInfo.put("DataObject", info.getDataObject());
        reqInfo.put("NewNumber", info.getNewNumber());
        reqInfo.put("NewSubClassID", info.getNewSubclassId());
        reqInfo.put("AttributeIds", info.getAttributeIds());
        reqInfo.put("Cells", info.getCells());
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
    { IDataObject ido = (IDataObject)reqInfo.get("DataObject");
	  IAgileSession session = ido.getSession();
      log.logHeading(CodeName);
      log.log(ido);
      
      ISupplier supplier = (ISupplier) ido;
      String desc = "";
      
      HashMap<Integer, Object> userParams = new HashMap<Integer, Object>();
      // The user id is the supplier name with its first "S" replaced by "u", e.g. "S00012" becomes
      // "u00012"; a name with no "S" is used unchanged.
      userParams.put(UserConstants.ATT_GENERAL_INFO_USER_ID, supplier.getName().replaceFirst("S", "u"));
      userParams.put(UserConstants.ATT_LOGIN_PASSWORD, newLoginPassword());
      userParams.put(UserConstants.ATT_SUPPLIER, supplier);
      // The same parameter map serves the lookup and the creation; a user is created only when the
      // lookup returns null.
      IUser contactUsr = (IUser)session.getObject(UserConstants.CLASS_USER, userParams);
      if(contactUsr == null) contactUsr = (IUser)session.createObject(UserConstants.CLASS_USER, userParams);
      
      // error code 112: user is already a member of the group
      IUserGroup basicGroup = (IUserGroup)session.getObject(45, "PGC_SUPPLIER_BASIC_GROUP");
      // Any API error other than 112 propagates and aborts the remaining steps.
      try {basicGroup.getTable(UserGroupConstants.TABLE_USERS).createRow(contactUsr);}catch(APIException e){if(!"112".equals(e.getErrorCode()+""))throw e;}
 
      log.log(1, "1) Create D-HDB");
      IItem dhdb;
      // A missing reference surfaces either as a null referent or as an NPE from the cell, and
      // both route into the catch that creates the item.
      try{ dhdb = (IItem)supplier.getCell(SupplierConstants.ATT_PAGE_THREE_LIST24).getReferent();
           if (dhdb==null) throw new NullPointerException();
           log.log(2,"(Get) "+dhdb);
         }
         catch (NullPointerException e)
         { IAgileClass 	subclassDhdb = session.getAdminInstance().getAgileClass("PGC_D_HDB");
           desc = supplier + " - " + subclassDhdb;
           // The new number comes from the subclass's first autonumber source.
           dhdb = (IItem)session.createObject(subclassDhdb, subclassDhdb.getAutoNumberSources()[0].getNextNumber());
           
           dhdb.setValue(CommonConstants.ATT_PAGE_THREE_LIST01, supplier);
           dhdb.setValue(ItemConstants.ATT_TITLE_BLOCK_DESCRIPTION, desc);
           
           // Storing the new item back on the supplier makes the next run take the (Get) branch.
           supplier.setValue(SupplierConstants.ATT_PAGE_THREE_LIST24, dhdb);
           log.log(2,"(New) "+dhdb+"\t"+desc);
         }
	  
      log.log(1, "2) Create D-HIS");
      IItem dhis;
      try{ dhis = (IItem)supplier.getCell(SupplierConstants.ATT_PAGE_THREE_LIST23).getReferent();
           if (dhis==null) throw new NullPointerException();
           log.log(2,"(Get) "+dhis);
         }
         catch (NullPointerException e)
         { IAgileClass 	subclassDhis = session.getAdminInstance().getAgileClass("PGC_D_HIS");
           desc = supplier + " - " + subclassDhis;
           dhis = (IItem)session.createObject(subclassDhis, subclassDhis.getAutoNumberSources()[0].getNextNumber());
           
           dhis.setValue(CommonConstants.ATT_PAGE_THREE_LIST01, supplier);
           dhis.setValue(ItemConstants.ATT_TITLE_BLOCK_DESCRIPTION, desc);
           
           supplier.setValue(SupplierConstants.ATT_PAGE_THREE_LIST23, dhis);
           log.log(2,"(New) "+dhis+"\t"+desc);
         }
	  
	  log.log(1, "3) Create DR-LINK");
	  try
	  { IDeclaration drlink = (IDeclaration)supplier.getCell(SupplierConstants.ATT_PAGE_THREE_LIST25).getReferent();
	    if (drlink==null) throw new NullPointerException();
	    log.log(2,"(Get) "+drlink);
	  }
	  catch (NullPointerException e)
	  { IAgileClass subclassDRLink = session.getAdminInstance().getAgileClass("PGC_DR_LINK");
	    desc = supplier + " - " + subclassDRLink;
	    IDeclaration drlink = (IDeclaration)session.createObject(subclassDRLink, subclassDRLink.getAutoNumberSources()[0].getNextNumber());
	    
	    drlink.setValue(CommonConstants.ATT_PAGE_THREE_LIST01, supplier);
	    // dhdb and dhis must already be resolved here, which is why steps 1 and 2 run first; both
	    // items get list 02 pointing back at this DR-LINK.
	    drlink.setValue(CommonConstants.ATT_PAGE_THREE_LIST02, dhdb);
	    drlink.setValue(CommonConstants.ATT_PAGE_THREE_LIST03, dhis);
	    drlink.setValue(DeclarationConstants.ATT_COVER_PAGE_DESCRIPTION, desc);	    
	    drlink.setValue(DeclarationConstants.ATT_COVER_PAGE_WORKFLOW, drlink.getWorkflows()[0]);
	    drlink.setValue(DeclarationConstants.ATT_COVER_PAGE_SUPPLIER, supplier);
	    
	    dhdb.setValue(CommonConstants.ATT_PAGE_THREE_LIST02, drlink);
	    dhis.setValue(CommonConstants.ATT_PAGE_THREE_LIST02, drlink);
	    
	    supplier.setValue(SupplierConstants.ATT_PAGE_THREE_LIST25, drlink);
	    log.log(2,"(New) "+drlink+"\t"+desc);

	    // A failed status change is only logged; the DR-LINK and its links remain, and warnings are
	    // enabled again either way.
	    try 
	    { drlink.getSession().disableAllWarnings();
	      // The target is the workflow's default next status. Warnings are disabled first so that
	      // a warning does not stop the change.
	      drlink.changeStatus(drlink.getDefaultNextStatus(),false,"",false,false,null,null,null,null, false);
	      log.log(2,"Open to Supplier");
	    } catch (Exception e1) { log.log(2,"■Open to Supplier Fail."+e1.getMessage());}
	    finally { drlink.getSession().enableAllWarnings(); }
	  }

	  log.log(1, "4) Create FF-SDOC + DR-SDOC");
	  IAgileClass subclassFfSdoc = session.getAdminInstance().getAgileClass("PGC_FF_SDOC");
	  // Each cell name is split on "."; e.g. "Page Three.@CERT" yields "@CERT", which is selected
	  // and trimmed to "CERT". Names without a "." or without a leading "@" are skipped.
	  ICell[] cells = supplier.getCells();
      for (ICell c : cells)
      { if (c.getName().split("\\.").length>1)
	    { String ffSdoc = c.getName().split("\\.")[1];
      	  if (ffSdoc.startsWith("@"))
      	  { ffSdoc = ffSdoc.substring(1);
      		String cellApiName=c.getAPIName();
      		log.log(2,"開始創建 "+ffSdoc+" (apiname=="+cellApiName+")");
      		
      		IFileFolder ff;
      		try
      		{ ff = (IFileFolder)session.getObject(55, ""+supplier.getCell("Page Three.@"+ffSdoc).getValue());
      		  if (ff==null) throw new NullPointerException();
      		  log.log(3,"(Get) "+ff);
      		}
      		catch (NullPointerException e)
      		{ ff = (IFileFolder)session.createObject(subclassFfSdoc, subclassFfSdoc.getAutoNumberSources()[0].getNextNumber());
      		  log.log(3, "(New) "+ff+"\t("+supplier+","+ffSdoc+")");
      		 
      		  ff.setValue(CommonConstants.ATT_PAGE_THREE_LIST01, supplier);
      		  ff.setValue(CommonConstants.ATT_PAGE_THREE_LIST02, ffSdoc);
      		  ff.setValue(FileFolderConstants.ATT_TITLE_BLOCK_DESCRIPTION, supplier+", "+ffSdoc);
      		  ff.setValue(CommonConstants.ATT_PAGE_THREE_LIST04, "PENDING");
      		  // The folder is written into the scanned cell by its id, which is what the lookup
      		  // above reads on the next run.
      		  supplier.setValue(c.getId(), ff);
      		}

      		// The table is fetched before the DR-SDOC is resolved so that the row added below
      		// links whichever declaration, found or newly created.
      		ITable relation = ff.getTable(FileFolderConstants.TABLE_RELATIONSHIPS);
      		IDeclaration drsdoc;
      		try
      		{ drsdoc = (IDeclaration)ff.getCell(CommonConstants.ATT_PAGE_THREE_LIST07).getReferent();
      		  if (drsdoc==null) throw new NullPointerException();
      		  log.log(3,"(Get) "+drsdoc);
      		}
      		catch (NullPointerException e)
      		{ IAgileClass subclassDRSdoc = session.getAdminInstance().getAgileClass("PGC_DR_SDOC");
      		  desc = "Please upload file for "+subclassDRSdoc+" ("+supplier+")";
       		  drsdoc = (IDeclaration)session.createObject(subclassDRSdoc, subclassDRSdoc.getAutoNumberSources()[0].getNextNumber());

      		  drsdoc.setValue(DeclarationConstants.ATT_COVER_PAGE_SUPPLIER, supplier);
      		  drsdoc.setValue(CommonConstants.ATT_PAGE_THREE_LIST01, supplier);
      		  drsdoc.setValue(CommonConstants.ATT_PAGE_THREE_LIST02, ffSdoc);
      		  drsdoc.setValue(CommonConstants.ATT_PAGE_THREE_LIST03, ff);
      		  drsdoc.setValue(DeclarationConstants.ATT_COVER_PAGE_DESCRIPTION, desc);
      		  // The DR-SDOC only receives its first workflow; unlike the DR-LINK, it is not moved
      		  // to a next status.
      		  drsdoc.setWorkflow(drsdoc.getWorkflows()[0]);
			  log.log(3,"(New) "+drsdoc+"\t("+desc+")");
			  ff.setValue(CommonConstants.ATT_PAGE_THREE_LIST07, drsdoc);
      		}

      		try
      		{ relation.createRow(drsdoc);
      		  log.log(3,"Build Relationship OK");
      		}
      		catch (Exception e){}

      		
		  }
	    }
      }
      
      log.log("#主程式結束");
    }

	/**
	 * Builds 16 characters with SecureRandom from a 56-character alphabet (24 upper, 24 lower, 8
	 * digits) that leaves out I, O, l, o, 0 and 1.
	 */
	private static String newLoginPassword()
	{ final String chars = "ABCDEFGHJKLMNPQRSTUVWXYZabcdefghijkmnpqrstuvwxyz23456789";
	  SecureRandom random = new SecureRandom();
	  StringBuilder sb = new StringBuilder();
	  for (int i = 0; i < 16; i++) sb.append(chars.charAt(random.nextInt(chars.length())));
	  return sb.toString();
	}
	
}
