package com.ibm.redback.redbeansejb;

import com.ibm.redback.redbeans.RbException;
import com.ibm.redback.redbeans.RecordSet;

/**
 * The is the Stateful Session EJB that corresponds to the RedBeans WebService object This
 * code assumes that the state information from the webservice call will maintain the
 * state so that properties and methods can be set and called.
 **/

public class RedBeansSFEJB extends RedBeansEJB {

    // the name of the object to use
    protected String objName = "";
	/**
	 * Set only by ejbCreate; the two-argument form clears it to empty.
	 */
	private String sessionId = "";
	    // the URL to look for this object
    protected String URL;
    
    // our local non-persistent state
    protected RBState ourState = new RBState();

	/**
	 * Remember the object name and URL, without a session id
	 */
	public void ejbCreate(String theName, String theURL) {
        objName = theName;
        URL = theURL;
        sessionId = "";

	}

	/**
	 * The session id given here is passed on to createObj.
	 */
	public void ejbCreate(String theName, String theURL, String aSessId) {
        objName = theName;
        URL = theURL;
        sessionId = aSessId;

	}

    // create the object
    
    public void createObj() throws RbException {
  
      // call the modal method to create the object  
      ourState = createObj(objName, URL, sessionId);
    }
    
    // The property getter on a RBstate 
    public String getProperty(String pName) throws RbException
    {
         // Before createObj the state holds no names, so any name throws RbException.
         return getProperty(ourState, pName);
    }
    
    // set a property
    public void setProperty(String pName, String pVal) throws RbException
    {
    
    	// we use this to do the set on an object
 		ourState = setProperty(ourState, pName, pVal);
    }
    
    /** Call a method on the object */
    public void callMethod(String mName) throws RbException
    {
 	
	    // build a call method now
 		ourState = super.callMethod(ourState, mName);

    }
    
    public RecordSet getRecordSet() {
           // Null until createObj has run.
           return getRecordSet(ourState);
        
        
    }
}
