/*
 * Creates a supplier and its linked records from the change that triggers the action. It reads the
 * supplier name from the change and creates an active web supplier with an auto-numbered id, then
 * a contact user that is added to a user group. Next it reuses or creates a D-HDB item, a D-HIS
 * item and a DR-LINK declaration. Each is stored in a Page Three list cell of the supplier and
 * points back to it, and DR-LINK ties the two items together. Last, each supplier cell marked with
 * "@" gets a file folder and a DR-SDOC declaration, joined through the folder's relationships
 * table. The steps run in this order because later objects reference earlier ones, and the local
 * desc string is overwritten by each step.
 */
package com.cyvivex.plm.pgc.px;

import com.agile.api.APIException;
import com.agile.api.ChangeConstants;
import com.agile.api.CommonConstants;
import com.agile.api.DeclarationConstants;
import com.agile.api.FileFolderConstants;
import com.agile.api.IAgileClass;
import com.agile.api.IAgileSession;
import com.agile.api.ICell;
import com.agile.api.IChange;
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
import com.agile.px.ICustomAction;
import com.cyvivex.plm.utilobj.LogIt;

import java.util.HashMap;

/*******************************************************************************
 Creates a new supplier from the change, together with its default contact
 account, D-HDB, D-HIS, DR-LINK and the FF-SDOC / DR-SDOC objects.
 *******************************************************************************/
public class Pgc01_CreateNewSupplier implements ICustomAction
{
	/**
	 * Used as the log name and as the heading written at the start of each run of action.
	 */
	private static final String CodeName = "Pgc01_CreateNewSupplier"; //程式ID
	@SuppressWarnings("rawtypes")
	@Override
	public ActionResult doAction(IAgileSession session, INode node, IDataObject ido)
	{		
		// Any exception from action, including a failed cast of ido, is printed and returned as
		// result code 0 carrying the exception; success returns 1 with an empty message.
		try
		{
			action(ido);
		} 
		catch (Exception e)
		{		
			e.printStackTrace();
			return new ActionResult(0, e);
		}
		return new ActionResult(1, "");
	}
	
	/** 主程式  -----------------------------------------------------------------------------*/ 
	public static void action(IDataObject ido) throws APIException {
		final LogIt log	= new LogIt(CodeName, "", false); 
		log.logHeading(CodeName);
		// The trigger must be a change; any other object fails this cast, and doAction reports
		// result 0.
		IChange change = (IChange) ido; // The object our PX was triggered off.
		IAgileSession session = ido.getSession();				
		String desc = "";
		log.log(1, "1) Get Change Information");
		// If this attribute has no value, toString throws a NullPointerException that ends the
		// action before anything is created.
		String nSupplierName = change.getValue(ChangeConstants.ATT_PAGE_THREE_TEXT01).toString();
		log.log(2, "nSupplierName==" + nSupplierName);
		
		log.log(1, "2) Create Supplier");
		IAgileClass iac = session.getAdminInstance().getAgileClass("Supplier");
		// Draws the next number from the first auto-number source of the Supplier class; a class
		// with no sources fails here with ArrayIndexOutOfBoundsException.
		String nSupplierNumber = iac.getAutoNumberSources()[0].getNextNumber();
		HashMap<Integer,Object> supplierParams = new HashMap<Integer,Object>();
		supplierParams.put(SupplierConstants.ATT_GENERAL_INFO_NUMBER, nSupplierNumber);
		supplierParams.put(SupplierConstants.ATT_GENERAL_INFO_NAME, nSupplierName);
		supplierParams.put(SupplierConstants.ATT_GENERAL_INFO_WEB_SUPPLIER, "Yes");
		supplierParams.put(SupplierConstants.ATT_GENERAL_INFO_LIFECYCLE_PHASE, "Active");
		ISupplier supplier = (ISupplier) session.createObject(iac, supplierParams);
		log.log(2, "Supplier:" + supplier);
		
		log.log(1, "2) Create default contact account");
		// user id is taken from the ATO number source, with the "ATO" prefix replaced by "u"
		String nContactUsrId = session.getAdminInstance().getAgileClass("ATO").getAutoNumberSources()[0].getNextNumber();
		// Only the first "ATO" is replaced, so a next number of ATO00012 gives the user id u00012,
		// and a number without "ATO" is used unchanged.
		nContactUsrId = nContactUsrId.replaceFirst("ATO", "u");
		HashMap<Integer,Object> userParams = new HashMap<Integer,Object>();
		userParams.put(UserConstants.ATT_GENERAL_INFO_USER_ID, nContactUsrId);
		userParams.put(UserConstants.ATT_LOGIN_PASSWORD, "<initial-password>");
		// Ties the new user to the supplier just created, so the supplier must exist before this
		// step.
		userParams.put(UserConstants.ATT_SUPPLIER, supplier);
		IUser contactUsr = (IUser) session.createObject(UserConstants.CLASS_USER, userParams);
		log.log(2, "Create Contact User:" + contactUsr);	
		
		IUserGroup basicGroup = (IUserGroup) session.getObject(45, "PGC_SUPPLIER_BASIC_GROUP");
		basicGroup.getTable(UserGroupConstants.TABLE_USERS).createRow(contactUsr);
		log.log(2, "Add User to UserGroup:" + basicGroup);	

		log.log(1, "3) Create D-HDB");			
		IItem dhdb;
		try
		{
			// Reuses the item already referenced in List24 of the supplier. A null referent is
			// turned into a NullPointerException so the catch below creates one, and any other
			// NullPointerException in this block, such as one from a missing cell, also leads to
			// creation.
			dhdb = (IItem) supplier.getCell(SupplierConstants.ATT_PAGE_THREE_LIST24).getReferent();
			if(dhdb==null) throw new  NullPointerException();
			log.log(2, "(Get) " + dhdb);
		}
		catch (NullPointerException e)
		{
			IAgileClass subclassDhdb = session.getAdminInstance().getAgileClass("PGC_D_HDB");
			desc = supplier + " - " + subclassDhdb;
			// The new item is numbered from its subclass's first auto-number source and linked
			// both ways: its List01 names the supplier, and the supplier's List24 names the item.
			dhdb = (IItem) session.createObject(subclassDhdb, subclassDhdb.getAutoNumberSources()[0].getNextNumber());
			dhdb.setValue(CommonConstants.ATT_PAGE_THREE_LIST01, supplier);			
			dhdb.setValue(ItemConstants.ATT_TITLE_BLOCK_DESCRIPTION, desc);
			supplier.setValue(SupplierConstants.ATT_PAGE_THREE_LIST24, dhdb);
			log.log(2, "(New) " + dhdb + "	" + desc);
		}

		log.log(1, "4) Create D-HIS");			
		IItem dhis;
		try
		{
			// Same reuse-or-create pattern as step 3, keyed on List23 and the PGC_D_HIS subclass.
			dhis = (IItem) supplier.getCell(SupplierConstants.ATT_PAGE_THREE_LIST23).getReferent();
			if(dhis==null) throw new  NullPointerException();
			log.log(2, "(Get) " + dhis);
		}
		catch (NullPointerException e)
		{
			IAgileClass subclassDhis = session.getAdminInstance().getAgileClass("PGC_D_HIS");
			desc = supplier + " - " + subclassDhis;
			dhis = (IItem) session.createObject(subclassDhis, subclassDhis.getAutoNumberSources()[0].getNextNumber());
			dhis.setValue(CommonConstants.ATT_PAGE_THREE_LIST01, supplier);			
			dhis.setValue(ItemConstants.ATT_TITLE_BLOCK_DESCRIPTION, desc);
			supplier.setValue(SupplierConstants.ATT_PAGE_THREE_LIST23, dhis);
			log.log(2, "(New) " + dhis + "	" + desc);
		}

		log.log(1, "5) Create DR-LINK");
		try
		{
			// An existing DR-LINK is only logged; the D-HDB and D-HIS back-links and the status
			// change below happen only for a newly created one.
			IDeclaration drlink = (IDeclaration) supplier.getCell(SupplierConstants.ATT_PAGE_THREE_LIST25).getReferent();
			if(drlink==null) throw new NullPointerException();
			log.log(2,"(Get) " + drlink);
		}
		catch (NullPointerException e)
		{
			IAgileClass subclassDRLink = session.getAdminInstance().getAgileClass("PGC_DR_LINK");
			desc = supplier + " - " + subclassDRLink;
			IDeclaration drlink = (IDeclaration) session.createObject(subclassDRLink, subclassDRLink.getAutoNumberSources()[0].getNextNumber());
			drlink.setValue(CommonConstants.ATT_PAGE_THREE_LIST01, supplier);
			// List02 and List03 take the items from steps 3 and 4, and both items point back to
			// this declaration through their own List02.
			drlink.setValue(CommonConstants.ATT_PAGE_THREE_LIST02, dhdb);
			drlink.setValue(CommonConstants.ATT_PAGE_THREE_LIST03, dhis);
			drlink.setValue(DeclarationConstants.ATT_COVER_PAGE_DESCRIPTION, desc);  
	        // Assigns the first workflow the declaration offers; if there is none, this throws
	        // ArrayIndexOutOfBoundsException and the action ends.
	        drlink.setValue(DeclarationConstants.ATT_COVER_PAGE_WORKFLOW, drlink.getWorkflows()[0]);          				
	        drlink.setValue(DeclarationConstants.ATT_COVER_PAGE_SUPPLIER, supplier);          				
			dhdb.setValue(CommonConstants.ATT_PAGE_THREE_LIST02, drlink);
			dhis.setValue(CommonConstants.ATT_PAGE_THREE_LIST02, drlink);

			supplier.setValue(SupplierConstants.ATT_PAGE_THREE_LIST25, drlink);
			log.log(2, "(New) " + drlink + "	" + desc);
            try
            {
            	// Warnings are off on the session only around the status change; the finally block
            	// turns them back on whether or not the change succeeds.
            	drlink.getSession().disableAllWarnings();
				// Moves DR-LINK to its default next status. A failure is only logged, so the
				// action continues with step 6 and can still report success.
				drlink.changeStatus(drlink.getDefaultNextStatus(), false, "", false, false, null, null, null, null, false);
				log.log(2, "Open to Supplier");
			} 
			catch (Exception e1)
			{
				log.log(2, "■Open to Supplier Fail." + e1.getMessage());
			}
			finally
			{
				drlink.getSession().enableAllWarnings();
			}
		}
		
		log.log(1, "6) Create FF-SDOC + DR-SDOC");
		// Fetched once and reused for every folder created in the loop.
		IAgileClass subclassFfSdoc = session.getAdminInstance().getAgileClass("PGC_FF_SDOC");
		for(ICell c :  supplier.getCells())
		{
			// A cell counts as a folder cell when the part of its name after the first dot starts
			// with "@": "Page Three.@ABC" gives ffSdoc "ABC", and a name without a dot is skipped.
			if (c.getName().split("\\.").length>1) {;
				String ffSdoc = c.getName().split("\\.")[1];
				if(ffSdoc.startsWith("@"))//check FF cell
				{
					ffSdoc = ffSdoc.substring(1);
					String cellApiName = c.getAPIName();
					log.log(2, ffSdoc + " (" + cellApiName +")");
					IFileFolder ff;
					try
					{
						// Looks up an existing folder by the value of the matching cell without
						// the "@", turned into a string by concatenation; a null result or a
						// missing cell leads to creation below.
						ff = (IFileFolder) session.getObject(55, supplier.getCell("Page Three."+ffSdoc).getValue() + "");
						if(ff==null) throw new NullPointerException();
						log.log(3, "(Get) "+ff);
					}
					catch (NullPointerException e)
					{
						ff = (IFileFolder) session.createObject(subclassFfSdoc, subclassFfSdoc.getAutoNumberSources()[0].getNextNumber());
						log.log(3, "(New) "+ff+"	("+ supplier + "-"+ffSdoc+ ")");	
						ff.setValue(CommonConstants.ATT_PAGE_THREE_LIST01, supplier);
						ff.setValue(CommonConstants.ATT_PAGE_THREE_LIST02, cellApiName);
						ff.setValue(FileFolderConstants.ATT_TITLE_BLOCK_DESCRIPTION, supplier + "_" + ffSdoc);						
						// A new folder starts with List04 set to PENDING and with List02 holding
						// the API name of the "@" cell.
						ff.setValue(CommonConstants.ATT_PAGE_THREE_LIST04, "PENDING");						
						// The folder is stored in the "@" cell itself, found by its id.
						supplier.setValue(c.getId(), ff);
					}
					
					ITable relation = ff.getTable(FileFolderConstants.TABLE_RELATIONSHIPS);
					IDeclaration drsdoc;
					try
					{
						// Reuses the declaration referenced in the folder's List07; otherwise it
						// creates a PGC_DR_SDOC declaration with the first workflow and links it
						// back through that cell.
						drsdoc = (IDeclaration) ff.getCell(CommonConstants.ATT_PAGE_THREE_LIST07).getReferent();
						if(drsdoc==null) throw new NullPointerException();
						log.log(3, "(Get) " + drsdoc);
					}
					catch (NullPointerException e)
					{
						IAgileClass subclassDRSdoc = session.getAdminInstance().getAgileClass("PGC_DR_SDOC");			
						desc = supplier+"_"+ffSdoc + "-" + subclassDRSdoc;
						drsdoc = (IDeclaration) session.createObject(subclassDRSdoc, subclassDRSdoc.getAutoNumberSources()[0].getNextNumber());
						drsdoc.setValue(DeclarationConstants.ATT_COVER_PAGE_SUPPLIER, supplier);          				
						drsdoc.setValue(CommonConstants.ATT_PAGE_THREE_LIST01, supplier);
						drsdoc.setValue(CommonConstants.ATT_PAGE_THREE_LIST02, ffSdoc);
						drsdoc.setValue(CommonConstants.ATT_PAGE_THREE_LIST03, ff);						
						drsdoc.setValue(DeclarationConstants.ATT_COVER_PAGE_DESCRIPTION, desc);  
						drsdoc.setWorkflow(drsdoc.getWorkflows()[0]);
						ff.setValue(CommonConstants.ATT_PAGE_THREE_LIST07, drsdoc);	
						log.log(3, "(New) " + drsdoc + "	(" + desc + ")");
					}
					
					try
					{
						// Adds a relationship row from the folder to DR-SDOC on every pass, for
						// reused and new objects alike. Any failure is rethrown, which ends the
						// loop and the action with result 0; this method does not undo objects
						// created in earlier steps.
						relation.createRow(drsdoc);
						log.log(3, "Build Relationship OK");
					}
					catch (Exception e)
					{throw e;}
				}
			}
		}		
		log.log("#主程式結束");
	}//end
}
