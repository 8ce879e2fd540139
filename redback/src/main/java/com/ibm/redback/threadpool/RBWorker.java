/*
 * A pool thread that starts itself on construction. It takes the next Runnable from its shared
 * RBQueue, blocking while the queue is empty, and runs it, until stopRunner clears its flag.
 */
package com.ibm.redback.threadpool;

public class RBWorker extends Thread {

    private RBQueue ourQueue;
    private volatile boolean running = true;
    private boolean inRun = false;

    public static final String RUNNING = "running";
    public static final String WAITING = "waiting";
    public static final String STOPPED = "stopped";
    public static final String STOPPING = "stopping";

    private String status;

    public RBWorker(RBQueue aQueue) {
	ourQueue = aQueue;
	status = WAITING;
	this.start();
    }

    public String getStatus(){

	// After stopRunner, reports stopping while a request is still in progress, else stopped.
	if(status.equals(STOPPING)){
	    if(!running && inRun){
		// still finishing a request, as the stop is asynchronous
		return STOPPING;
	    }
	    return STOPPED;
	}

	return status;
    }


    public void run() {

	Runnable myRunnable = null;

	// The flag is checked only between requests. A stopped worker therefore finishes its current
	// request, and one blocked in getNext takes and runs one more.
	while (running) {

	    status = WAITING;
	    myRunnable = (Runnable) ourQueue.getNext();
	    inRun = true;
	    
	    status = RUNNING;
	    // A request that throws ends only that request, not the worker.
	    try {
		myRunnable.run();
	    }
	    catch (RuntimeException e) {
		RBServletLogger.getInstance().writeToLog("(Err) request failed "+e);
	    }
	    inRun = false;
	}
	
	status = STOPPED;
    }


    public void stopRunner() {

	running = false; 
	status = STOPPING;
    }

}
