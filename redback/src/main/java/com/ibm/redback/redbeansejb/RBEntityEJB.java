package com.ibm.redback.redbeansejb;

import com.ibm.redback.redbeans.RbException;
import com.ibm.redback.redbeans.RecordSet;
import com.ibm.redback.threadpool.RBServletLogger;

import java.io.Serializable;
import java.rmi.RemoteException;
import java.util.Vector;

import javax.ejb.EntityContext;

/**
 * This is an entity EJB component that supports a select method implementation
 * through a recordSet representing the results of a select.
 * If you want to do an entity bean that must have a different select method like a 
 * parameterized method then you should just wrap the generic callMethod call to do it based on this code.
 */

public class RBEntityEJB extends RedBeansEJB implements Serializable
{

	/**
	 * The entity context of this bean
	 */
	public EntityContext ec = null;
	/**
	 * Fixed so that serialized instances stay readable after the class changes.
	 */
	private static final long serialVersionUID = 3206093459760846163L;
	// our log object
	private RBServletLogger rl = RBServletLogger.getInstance();

	// not found flag
	private boolean notfound = false;
	// first time through special case
	private boolean isFirstTime = true;
	// the name of the object to use
	public String objName = "";
	/**
	 * Passed as the session id to createObj; the empty default is sent as is.
	 */
	public String sessionId = "";
	// the URL of where the object lives
	public String URL;
	// our internal state
	public RBState ourState = new RBState();
	// and slots to fill in
	protected RecordSet rs = null;
	// the collection of property names of the recordset
	protected Vector rbNames = new Vector();
	
	// internal flag for debugFlag
	private boolean debugFlag = false;

	/**
	 * Call the method in our state machine, store off the new state
	 * and return its recordset
	 */

	private RecordSet callLookupMethod(String methodName) throws RbException
	{

			// call the method
			ourState = callMethod(ourState, methodName);

			// get the new recordset off the new state

			// For "Select", callMethod stores the fresh recordset on the state, so this returns
			// the new result set.
			return getRecordSet(ourState);
		
	}

	public void callMethod(String aMethod) throws RbException {
		ourState = callMethod(ourState, aMethod);
	}

	/**
	 * Create the object the first time through and select its data
	 */
	public void createObj() throws RbException {

		// Read once so both log lines report the value seen on entry. objName, URL and sessionId
		// must be set before this call.
		boolean iFT = getIsFirstTime();
		// write out our state
		if (iFT) {
			// Cleared before creation, so a later call skips this branch even if createObj below
			// throws.
			setIsFirstTime(false);

			// call the modal method to create the object
			ourState = createObj(objName, URL, sessionId);
			// get the current recordset pointed to by the newly
			// created class
			rs = ourState.getRecordSet();

			rl.writeToLog("Firsttime accessing bean in RBEntityEJB on " + objName + " :  " + iFT);
			// and just refresh the thing
			Select();
		} else {

			rl.writeToLog("Firsttime accessing bean in RBEntityEJB on " + objName + " :  " + iFT );
		}
	}

	/**
	 *  Implement the Enterprise Java Bean interfaces
	 */
	public void ejbActivate() {

	}

	public void ejbLoad() {

	}
	public void ejbPassivate() {

	}
	public void ejbRemove() {

	}

	public void ejbStore() {

	}

	/**
	 * This allows entity beans to access things in their JNDI context
	 */
	public EntityContext getEntityContext() {
		return ec;
	}

	/**
	 * Note the use of synchronized - we need to make sure that only one call at
	 * a time can access this code!! Test whether or not the first time check is
	 * good
	 */
	public synchronized boolean getIsFirstTime() {
		return isFirstTime;
	}
	/**
	 * Not found?
	 */
	public boolean getNotFound() {
		return notfound;
	}

	/**
	 * Get a property that is currently set
	 */

	public String getProperty(String pName) throws RbException {
		String pVal;


		// get the stored value on the thingie	
		pVal = getProperty(ourState, pName);


		return pVal;
	}

	/**
	 * Get the recordset that is currently on the state machine class and return
	 * it
	 */
	public RecordSet getRecordSet() {
		return getRecordSet(ourState);
	}

	/**
	 * Get a property out of the record set on this thing
	 */
	public String getRsProperty(String pName) {
		// Reads the rs field, which createObj, Select and setRecordSet keep equal to the recordset
		// held on ourState.
		String pVal = "";

		
		// get the stored value on the thingie	
		pVal = rs.getProperty(pName);

		return pVal;
	}

	/**
	 * Are we at the end of the recordset?
	 */
	public boolean isEOF() {
		boolean eof = false;
		// Any exception, including one from an unset rs, is logged and false is returned. The move
		// methods below handle failures the same way.
		try {
			eof = rs.isEOF();
		} catch (Exception e) {
			rl.writeToLog("**ERROR** Exception in isEOF  - " + e);
		}

		return eof;
	}

	/**
	 * Are we at the beginning of the recordset
	 */
	public boolean isBOF() {
		boolean bof = false;
		try {
			bof = rs.isBOF();
		} catch (Exception e) {
			rl.writeToLog("**ERROR** Exception in isBOF  - " + e);
		}

		return bof;
	}

	/**
	 * Move NEXT in the returned data set
	 */

	public void moveNext() {
		try {
			rs.moveNext();
		} catch (Exception e) {
			rl.writeToLog("**ERROR** Exception in moveNext   - " + e);
		}

	}

	/**
	 * Move PREVIOUS in the returned data set
	 */
	public void movePrevious() {
		try {
			rs.movePrevious();
		} catch (Exception e) {
			rl.writeToLog("**ERROR** Exception in movePrevious   - " + e);
		}

	}

	/**
	 * Move FIRST in the returned data set
	 */
	public void moveFirst() {
		try {
			rs.moveFirst();
		} catch (Exception e) {
			rl.writeToLog("**ERROR** Exception in moveFirst   - " + e);
		}

	}
	/**
	 * Move LAST in the returned data set
	 */

	public void moveLast() {
		try {
			rs.moveLast();
		} catch (Exception e) {
			rl.writeToLog("**ERROR** Exception in moveLast   - " + e);
		}

	}

	/**
	 * Move to a specific position in the returned data set
	 */

	public void move(int n) {
		try {
			rs.move(n);
		} catch (Exception e) {
			rl.writeToLog("**ERROR** Exception in move   - " + e);
		}

	}

	// refresh by doing a select again
	public void Refresh()
	{
	    Select();
	}

	/**
	 * Get the whole class and reset the properties to current values
	 */
	public void Select() {
		// Errors are logged, not thrown; if the lookup fails, rs keeps the previous recordset.
		try {

			// call the method
			rs = callLookupMethod("Select");

			// move to the first row of data
			rs.moveFirst();
		} catch (RbException re) {
			rl.writeToLog("**ERROR** Could not do read in method Select  - " + re);
		} catch (Exception e) {
			rl.writeToLog("**ERROR** Exception in Select  - " + e);
		}

	}

	public void setEntityContext(EntityContext con) throws RemoteException {
		// setup the context runtime access
		ec = con;

		rl.writeToLog("RedBeans Entity EJB created " + this);
	}

	/**
	 * The point with Synchronized here is the same as the GET above
	 */
	public synchronized void setIsFirstTime(boolean ft) {
		isFirstTime = ft;

	}
	public void setNotFound(boolean b) {
	
		notfound = b;
	}

	/**
	 * Set a property on the current record set in the current object I am
	 * running. Save that off on the state machine
	 */
	public void setProperty(String pName, String pVal) throws RbException {
		
			// ok set the new value
			ourState = setProperty(ourState, pName, pVal);


	}
	/**
	 * Updates ourState and the rs field used by the cursor methods.
	 */
	public void setRecordSet(RecordSet newrs) {
	
			// and update the current rs in the state machine
			ourState = setRecordSet(ourState, newrs);
			rs = newrs;

		

	}

	public void unsetEntityContext() throws RemoteException {
		ec = null;
		rl.writeToLog("RedBeans Entity  is unset " );
	}

	public void setDebugOn(boolean debug) {

		// simply set the internal variables as needed
		debugFlag = debug;

	}
	
	/**
	* Return all property values of the first row whose pName property equals pVal
	*/
	  public String[] getFirstRowMatch(String pName, String pVal)
	  {
		// Returns null if an exception occurs before allocation, and an array of nulls when pName
		// is not a column or no row matches.
		String[] foundMatch = null;
		int i = 0;
		boolean foundIt=false;
		boolean foundRow=false;
		String upName = "";
		String[] foundIndex;
		// Works on the recordset held by ourState, not on rs, and moves its cursor; it ends on the
		// matched row or at EOF.
		RecordSet fS = getRecordSet(ourState);
		try
		{
  		  // Loads every column name first; the list also replaces the rbNames field.
  		  fS.setAllPropertyNames();
		  rbNames = fS.getPropertyNames();
		  
		  int rbNumber = 0;
		  rbNumber = rbNames.size();
		  foundIndex = new String[rbNumber];
		  foundMatch = foundIndex;
		  
		  // Set foundIt to true if it is matching
		  for (i=0;i<rbNumber;i++)
		  {
		      upName = rbNames.elementAt(i).toString();
			  if (upName.equals(pName))
			  {
				foundIt = true;
				// Jumps past the end to stop at the first matching name.
				i=rbNumber;
			  }
		  }
		  
		  
		  if (foundIt==true)
		  {
			  // For each row test the key.  val and return it
			  fS.moveFirst();
			  while (!(fS.isEOF()) && foundRow==false)
			  {
				String tVal = fS.getProperty(pName);
				if (tVal.equals(pVal))
				{
				  // Values come back in the same order as rbNames.
				  for (i = 0;i<rbNumber;i++)
				  {
				    upName = rbNames.elementAt(i).toString();
				    foundIndex[i] = fS.getProperty(upName);
				  }
				  foundRow = true;
				}
				else
				{
				  fS.moveNext();
				}
			  }
		  }
		} 
		  catch (Exception se)
		   {
			rl.writeToLog("**ERROR** Exception in getOneRowDetails  - " + se);
		   }
		return foundMatch;
	}
	
	/**
	* Return all property values of every row whose pName property equals pVal
	*/
	  public String[][] getMatchRowDetails(String pName, String pVal)
	  {
		// Returns null when pName is not a column or an exception occurs, and an empty array when
		// no row matches.
		String[][] foundMatch = null;
		int i = 0;
        boolean foundIt = false;
		int fullCount = 0;
        String upName = "";
		try
		{
		  // this will return a null value if the key is not found
  		  RecordSet fS = getRecordSet();
		  fS.setAllPropertyNames();
		  rbNames = fS.getPropertyNames();
		  
		  int rbNumber = 0;
		  // test the key to make sure it is there.
		  rbNumber = rbNames.size();
		  for (i=0;i<rbNumber;i++)
		  {
		      upName = rbNames.elementAt(i).toString();
			  if (upName.equals(pName))
			  {
				foundIt = true;
				i=rbNumber;
			  }
		  }
		  
		  // Two passes: the first counts matches to size the array, the second fills it. With 5
		  // rows, 2 matching and 4 columns, the result is String[2][4]. The cursor ends at EOF.
		  if (foundIt == true)
		  {
			  // this will have to count all of the matching records so we can return all of them
			  // first count the number we need
			  fS.moveFirst();
			  while (!(fS.isEOF()))
			  {
				String tVal = fS.getProperty(pName);
				if (tVal.equals(pVal))
				{
				  fullCount++;
				}
				// move to the next row
				fS.moveNext();
			  }
			  
			  // now we have the full count of the number of matching records so use that as the size of the array
			  foundMatch = new String[fullCount][rbNumber];
			  // Next output row; it reaches fullCount at the end of the second pass.
			  int k = 0;
			  // back to the top and actually get the data
		  	  fS.moveFirst();
			  while (!(fS.isEOF()))
			  {
				String tVal = fS.getProperty(pName);
				if (tVal.equals(pVal))
				{
				  for (i = 0;i<rbNumber;i++)
				  {
				      upName = rbNames.elementAt(i).toString();
				      foundMatch[k][i] = fS.getProperty(upName);
				  }
				k++;
				}
			    // move to the next row
			    fS.moveNext();
			  }
		  }
		} 
		  catch (Exception se)
		   {
			rl.writeToLog("**ERROR** Exception in getMatchRowDetails  - " + se);
		   }
	  return foundMatch;
	}
}
