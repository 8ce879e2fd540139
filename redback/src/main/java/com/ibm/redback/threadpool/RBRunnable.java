/*
 * Runs one named method of a RedObject on a pool thread while holding the object's monitor. It
 * records any failure on the object and wakes the caller waiting on it. The name "open" goes to
 * open(); any other name goes to callMethod.
 */
package com.ibm.redback.threadpool;

import com.ibm.redback.redbeans.RbException;
import com.ibm.redback.redbeans.RedObject;

/**
 * Runnable command for the queue
 */
public class RBRunnable implements Runnable {

    private RbException rbe = null;
    private RedObject   obj = null;
    private String methodName = "";

    public RBRunnable(RedObject aobj, String amethodName){
	obj = aobj;
	methodName = amethodName;
    }


    public RedObject getRedObject(){
	return obj;
    }

    public void run() {
	
	synchronized(obj){
	    
	    try {
		if (methodName.equals("open")) {
		    obj.open();
		}
		else  obj.callMethod(methodName);
	    }
	    catch (RbException e) {
		obj.setLastRbe(e);
	    }
	    catch (RuntimeException e) {
		// reported to the waiting caller like any other failure
		obj.setLastRbe(new RbException(RbException.REDBEANSERROR, e.toString()));
	    }
	    // Wakes the caller blocked in obj.wait(), which then reads getLastRbe() to tell failure
	    // from success.
	    obj.notify();
	}
    }
}
