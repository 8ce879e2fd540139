/*
 * Wraps a RedObject so that its methods run on the pool threads of its account while the calling
 * thread blocks. The constructor takes that account's pool from RBTPControl, which creates the
 * pool if none exists. callMethod queues an RBRunnable and waits on the object. It then throws any
 * recorded RbException as an IOException, or returns the record set. The property, handle and
 * session accessors and refresh act directly on the calling thread.
 */
package com.ibm.redback.threadpool;

import com.ibm.redback.redbeans.Connection;
import com.ibm.redback.redbeans.RbException;
import com.ibm.redback.redbeans.RecordSet;
import com.ibm.redback.redbeans.RedObject;

import java.io.IOException;
import java.util.Vector;

/**
 * Wrapper for the RedObject, gets the RBThreadPool
 * associated with the account (ie. creates one if 
 * none is currently in place for this account).
 */
public class RBTPObject {

    private RBThreadPool tp = null;
    private RedObject obj = null;
    private RBServletLogger rblog = null;

    private String connection  = "unassigned";
    private String accName     = "";
    private String RBOClassName = "unassigned";
    
    public RBTPObject(String account, String connection, String rboClassName){
	accName = account;

	this.connection = connection;
	RBOClassName = rboClassName;
	tp = RBTPControl.getInstance(account);
	obj = new RedObject(new Connection(connection),  rboClassName);
	rblog = RBServletLogger.getInstance();
    }


    /** get stuff for logging
     * 
     */
    private String getRBOLogDetails(){
	
	// Joins account, connection and class with commas, e.g. "acct,conn,Cls", as the prefix of
	// error log lines.
	return accName + "," + connection + "," + RBOClassName;
    }

    public void open() throws IOException{
	
	callMethod("open");
	if(obj.getLastRbe() != null) {
	    rblog.writeToLog("(Err) "+getRBOLogDetails()+" Open() exception "+obj.getLastRbe().getTypeDesc() + obj.getLastRbe().getMessage());
	    throw getTheException(obj.getLastRbe());
	}
    }

    private IOException getTheException(RbException rbe){
	
	String s = rbe.getTypeDesc() + rbe.getMessage();
	// Clears the recorded error, so a later call on this object does not report it again.
	obj.setLastRbe(null);			   
	return new IOException(s);
    }

    public void setProperty(String name, String value){
	
	obj.setProperty(name, value);
    }

    public String getProperty(String name) {
        
	return obj.getProperty(name);
    }

    public String getRBOHandle(){
	
	return obj.getRBOHandle();
    }

    public void setRBOHandle(String rboHandle){
	
	obj.setRBOHandle(rboHandle);
    }

    public String getSessionId(){
	    return obj.getSessionId();
    }

    public void setSessionId(String sessionId){
	    obj.setSessionId(sessionId);
    }
	
    public Vector refresh(String filter) throws RbException{
	return obj.refresh(filter);
    }

    public RecordSet callMethod(String methodname) throws IOException{
	
	// This thread holds obj's monitor from before queueing until wait() releases it.
	// RBRunnable.run also locks obj, so the worker cannot notify before this thread is waiting.
	synchronized(obj){
	    
	    RBRunnable r = new RBRunnable(obj, methodname);
	    tp.add(r);
	    
	    try{
		obj.wait();
	    }
	    catch(InterruptedException ie){
		
	    }
	}
	if(obj.getLastRbe() != null) {
	    rblog.writeToLog("(Err) "+getRBOLogDetails()+" callMethod exception "+obj.getLastRbe().getTypeDesc() + obj.getLastRbe().getMessage());
	    throw getTheException(obj.getLastRbe());
	}
	else return obj.getRecordSet();
    }

}
