package com.ibm.redback.threadpool;

import java.util.Vector;

/**
 * A Queue of Runnables, where the Runnable
 * is of type RBRunnable.
 */
public class RBQueue {

    /** The queue. **/
    private Vector ourQueue = new Vector();

    /**
     * Add a Runnable to the queue
     * @param arunnable the Runnable 
     */
    public void add(Object arunnable) {
	
	synchronized(ourQueue){
	    ourQueue.addElement(arunnable);
	    ourQueue.notifyAll();
	}
	
    }

    /**
     * get the next item off the top of the queue
     * and remove it from the queue
     * @return Runnable the next Runnable to run
     */
    public Object getNext() {
	
	synchronized(ourQueue){
	    // A loop rather than an if: notifyAll wakes every waiting worker and another may take the
	    // only element first. An interrupt is ignored and the wait resumes.
	    while(ourQueue.size()==0){
		try{
		    ourQueue.wait();
		}
		catch(InterruptedException ie){
		}
	    }
	    
	    Object arunnable = ourQueue.elementAt(0);
	    ourQueue.removeElementAt(0);
	    
	    return arunnable;
	}
    }

    public int getSize(){
	return ourQueue.size();
    }
}
