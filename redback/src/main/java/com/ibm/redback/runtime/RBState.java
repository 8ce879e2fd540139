/*
 * Holds serializable state: a session string array, property and value vectors, and an optional
 * record set. Getters return the stored objects themselves, so callers that change them change
 * this state.
 */
package com.ibm.redback.runtime;

import com.ibm.redback.redbeans.RecordSet;

import java.io.Serializable;
import java.util.Vector;

//-----------------------------------------------------------------------------
public class RBState implements Serializable {

	private String[] session;
	private Vector properties;
	private Vector values;
	private RecordSet recordSet;
	//-------------------------------------------------------------------------
	public RBState() {

		// Starts with three slots, each null until filled.
		session = new String[3];
		properties = new Vector();
		values = new Vector();
		// Stays null until setRecordSet is called, so callers of getRecordSet must handle null.
		recordSet = null;
	}
	//-------------------------------------------------------------------------
	public Vector getProperties() { return properties; }
	public RecordSet getRecordSet() { return recordSet; }
	public String[] getSession() { return session; }
	public Vector getValues() { return values; }
	/**
	 * Each setter stores the given reference as is, accepting null without a check.
	 */
	public void setProperties(Vector v) { properties = v; }
	public void setRecordSet(RecordSet rs) { recordSet = rs; }
	public void setSession(String[] s) { session = s; }
	public void setValues(Vector v) { values = v; }
	//-------------------------------------------------------------------------
}
//-----------------------------------------------------------------------------
