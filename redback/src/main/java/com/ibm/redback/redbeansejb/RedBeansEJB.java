package com.ibm.redback.redbeansejb;

import com.ibm.redback.redbeans.Connection;
import com.ibm.redback.redbeans.RbException;
import com.ibm.redback.redbeans.RecordSet;
import com.ibm.redback.threadpool.RBServletLogger;
import com.ibm.redback.redbeans.RedObject;

import java.util.Vector;

import javax.ejb.SessionContext;

/**
 * Generic class that accesses a RedCorder and tracks the state of a
 * RBO object Every EJB wrapper must extend or instantiate this class to
 * get the state machine code that tracks whatever this is wrapping
 *  
 */
public class RedBeansEJB {

    // our runtime context
    public SessionContext sc;

    /** called by wrappers on a method call */
    public RBState callMethod(RBState rbState, String callThis)
        throws RbException
    {

        // create a RedBean
        RedObject ro = new RedObject();

        // set up the things in the RBO...
        ro.setSessionId(rbState.getSession()[0]);
        // Slot 2 holds the URL, which serves both as the account and as the connection target.
        ro.setRBOClass(rbState.getSession()[1]);
        ro.setURLAccount(rbState.getSession()[2]);
        ro.setActiveConnection(new Connection(rbState.getSession()[2]));
        ro.setPropertyValues(rbState.getValues());
        ro.setPropertyNames(rbState.getProperties());

        // MUST set the current recorset
        ro.setRecordSet(rbState.getRecordSet());

        // check to see if this is a SELECT op which is the default action
        boolean sel = callThis.equals("Select");
        // A Select replaces only the recordset on the state; any other method refreshes names and
        // values and leaves the stored recordset unchanged.
        if (sel) {
            // set the recordset
            rbState.setRecordSet(ro.callMethod(callThis));
        } else {
            ro.callMethod(callThis);

            // Now reset the change values on the state machine
            // reset modified variables after the return

            rbState.setValues(ro.getPropertyValues());
            rbState.setProperties(ro.getPropertyNames());
        }

        // The same RBState passed in is changed and returned.
        return rbState;
    }
    public RBState createObj(String name, String url) throws RbException {
        // Creates without a session by passing an empty session id.
        return (createObj(name, url, ""));
    }
    /** called by wrappers on an instantiate -- with session support */
    public RBState createObj(String name, String url, String sessInfo)
        throws RbException
    {

        // create a RedBean
        RedObject ro = new RedObject();

        ro.setSessionId(sessInfo);
        ro.setRBOClass(name);
        ro.setActiveConnection(new Connection(url));
        ro.setURLAccount(url);

        // create am RBState
        RBState rbState = new RBState();

        // Any failure while opening or reading back is logged and rethrown as RbException code 3;
        // the partly filled state is discarded.
        try {

            // open a redcorder

            ro.open();

            // get some stuff back out

            String sess = ro.getSessionId();
            // The session id is read back after open rather than taken from sessInfo.
            String[] s = new String[3];
            s[0] = sess;
            s[1] = name;
            s[2] = url;
            rbState.setSession(s);
            rbState.setProperties(ro.getPropertyNames());
            rbState.setValues(ro.getPropertyValues());
            rbState.setRecordSet(ro.getRecordSet());
        } catch (Exception e) {

            // log the error message.
            RBServletLogger.getInstance().writeToLog(
                "**ERROR** CreateObj Exception - " + name + " " + url + " " + e);

            // toss up a RB Exception
            throw new RbException(
                RbException.REDBEANSERROR,
                "Exception in createObj = " + name + " " + url + " " + e);

        }

        return rbState;

    }

    // Implement the Session Context from EJB spaces
    public void ejbActivate() {

    }

    public void ejbPassivate() {

    }

    public void ejbRemove() {

    }

    /** set current record set */
    public RBState setRecordSet(RBState rbState, RecordSet newrs) {

        // Failures are printed to standard output and the state is returned as is.
        try {

            rbState.setRecordSet(newrs);

        } catch (Exception lpe) {
            System.out.println(
                "**ERROR** Exception " + lpe + " trying to set recordset");
        }
        return rbState;
    }

    //** get a recordset back from the state */
    public RecordSet getRecordSet(RBState rbState) {

        return rbState.getRecordSet();
    }

    /** The property getter on a RBstate */
    public String getProperty(RBState rbState, String pName)
        throws RbException
    {
        String pVal = "";
        Vector vals = rbState.getValues();
        Vector names = rbState.getProperties();
        int ind = names.indexOf(pName);

        // Names may outnumber values; a name past the end of values counts as missing and raises
        // RbException code 3.
        if ((ind >= 0) && (ind < vals.size())) {
            pVal = vals.elementAt(ind).toString();
        } else {
            RBServletLogger.getInstance().writeToLog(
                "**ERROR** Cannot find " + pName + " in current properties");
            throw new RbException(
                RbException.REDBEANSERROR,
                "Could not find " + pName + " in property names " + ind);
        }

        return pVal;

    }

    /** get the session context for access to the JNDI stuff */
    public SessionContext getSessionContext() {
        return sc;
    }

    /** The property setter on a RBstate */
    public RBState setProperty(RBState rbState, String pName, String pVal)
        throws RbException
    {
        Vector vals = rbState.getValues();
        Vector names = rbState.getProperties();
        int ind = names.indexOf(pName);

        // An unknown name raises RbException code 3. Any other exception here is printed and not
        // rethrown; the state is returned then.
        try {

            if (ind >= 0) {
                // there is something in the collection
                vals.setElementAt(pVal, ind);

            } else {
                // error
                RBServletLogger.getInstance().writeToLog(
                    "**ERROR** Cannot set " + pVal + " for " + pName);
                throw new RbException(
                    RbException.REDBEANSERROR,
                    "Cannot find property name - " + pName);
            }

            // now that we know the object is ok, and set properly
            // set the property on the recordset as well

            RecordSet rs = rbState.getRecordSet();
            // The new value is mirrored onto the current recordset row when the state has one.
            // The value vector was already changed in place, so if this fails the state keeps the
            // new value.
            if (rs != null) {
                rs.setProperty(pName, pVal);
                rbState.setRecordSet(rs);
            }
            rbState.setValues(vals);

        } catch (RbException rbe) {
            throw rbe;
        } catch (Exception lpe) {
            System.out.println(
                "**ERROR** Exception "
                    + lpe
                    + " trying to set "
                    + pVal
                    + " on "
                    + pName);
        }
        return rbState;
    }

    /** set the session context for access to the JNDI stuff */
    public void setSessionContext(SessionContext c) {

        sc = c;

        // let us know
        RBServletLogger.getInstance().writeToLog("RedBeans EJB created " + this);
    }
}
