package com.ibm.redback.redbeansejb;

import com.ibm.redback.redbeans.RecordSet;

import java.io.Serializable;
import java.util.Vector;

/**
 * RedBeans State Machine and collaborating class This is the collected value of
 * a RedBeans WebService object
 */

public class RBState implements Serializable {

    // the session id, object name and URL this class will talk to
    private String[] session = new String[3];
    // a vector of property names so that we can set and get them
    private Vector properties = new Vector();
    // a vector of values
    private Vector values = new Vector();
    //recordset is our recorset that must be stored off here as part of the
    // state machine

    private RecordSet recordSet = null;

    /**
     * get the currently collected properties
     */

    public Vector getProperties() {
        // Returns the live vector, not a copy, so changes made through it alter this state. Names
        // line up by index with the values vector.
        return properties;

    }

    /**
    * get the current record set
    */

    public RecordSet getRecordSet() {
        return recordSet;
    }

    /**
     * return the currently collected session info
     */
    public String[] getSession() {
        // Index 0 holds the session id, 1 the object name and 2 the URL, as filled by createObj.
        return session;
    }

    /**
     * return the currently collected values
     */
    public Vector getValues() {
        return values;
    }

    /**
     * set the properties
     */
    public void setProperties(Vector properties) {
        // Stored by reference; it must stay index-aligned with the values vector.
        this.properties = properties;
    }

    /**
    * set the recorset
    */
    public void setRecordSet(RecordSet recordSet) {
        this.recordSet = recordSet;
    }

    /**
     * set the new session info
     */
    public void setSession(String[] session) {
        this.session = session;
    }

    /**
     * set the values
     */
    public void setValues(Vector values) {
        this.values = values;
    }

}
