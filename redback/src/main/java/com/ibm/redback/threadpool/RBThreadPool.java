package com.ibm.redback.threadpool;

import java.util.Calendar;

/**
 * The Thread Pool for the RBServlet.
 * Creates the required number of workers,
 * gets our queue, can transfer the queue 
 * to another thread pool, if present
 */
public class RBThreadPool  {
    
    private RBWorker workers[];
    private String rbaccount = "";
    private RBQueue ourQueue;

    private Calendar startTime = null;

    private int reqNo = 0;
    private int maxQ  = 0;

    /**
     * Create a new Thread pool
     * @param account the account this pool serves
     * @param Nworkers No of workers (threads)
     * @param aQ an Instance of RBQueue if this is a re-instantiated pool
     */
    public RBThreadPool(String account, int Nworkers, RBQueue aQ) {
	
	rbaccount = account;

	// A reinstated queue keeps requests that were pending when the previous pool was removed.
	if(aQ == null) ourQueue = new RBQueue();
	else{ 
	    ourQueue = aQ;
	    RBServletLogger.getInstance().writeToLog("(Inf) Existing queue re-instated for  "+account);
	}

	// At least one worker is always created. For example, -1 from a configuration error or 0
	// becomes 1.
	int nW = Math.max(1, Nworkers);
	workers = new RBWorker[nW];
	createWorkers(nW);

	startTime = Calendar.getInstance();
    }


    public Calendar getStartTime(){
	return this.startTime;
    }

    /**
     * Create the workers
     * @param n the number of workers to create
     */
    private void createWorkers(int n) {

	RBServletLogger.getInstance().writeToLog("(Inf) Creating "+n+" threads for "+rbaccount);
	for (int i=0; i<n; i++) {
	    // Each worker starts its thread in its constructor, and all of them take from the same
	    // queue.
	    workers[i] = new RBWorker(ourQueue);
	}
    }


    /**
     * Stop the workers. 
     */
    public void stopWorkers(){

	if(workers == null)  return;
	RBServletLogger.getInstance().writeToLog("(Inf) Stopping threads for "+rbaccount);
	for (int i=0; i<workers.length; i++) {
	    workers[i].stopRunner();
	}
    }


    /**
     * Get the workers status as an array of strings.
     * @return String[]  
     */
    public String[] getWorkerStatus(){
	
	if(workers == null)  return null;

	String[] s = new String[workers.length];
	for (int i=0; i<workers.length; i++) {
	    s[i] = workers[i].getStatus();
	}

	return s;
    }



    /**
     * Reset the queue for the thread Pool. The reset queue can be from
     * another thread pool and thus the most recent methods and any 
     * unprocessed requests can be carried over to the new thread
     * pool when it is configured.
     */
    public void setRBQueue(RBQueue aqueue){

	// The workers take from the queue they were given, so they are stopped and as many new ones
	// take from the new queue. A stopped worker still waiting on the old queue takes one more
	// request from it before it exits.
	ourQueue = aqueue;
	stopWorkers();
	createWorkers(workers.length);
    }



    /**
     * Get the current queue.
     *
     */
    public RBQueue getRBQueue(){
	return ourQueue;
    }


    public int getQueueSize(){
	   return ourQueue.getSize();
    }


    public int getNumThreads(){
    return workers.length;
    }

    /**
     * Put a new RB runnable onto the queue to be picked up by a worker and
     * its method invoked.
     * @param r Runnable object
     */
    public synchronized void add(Runnable r) {
	// Synchronized so reqNo and maxQ are updated together. maxQ is the high-water mark sampled
	// right after each add; for example, a size of 3 after adding raises a maxQ of 2 to 3.
	reqNo++;
	ourQueue.add(r);
	if(ourQueue.getSize()> maxQ )
	    maxQ = ourQueue.getSize();
    }


    public int getReqNo(){
	return reqNo;
    }

    public int getMaxQ(){
	return maxQ;
    }

    /**
     * Put a new RB runnable onto the queue to be picked up by a worker and
     * its method invoked.
     * Requires an RBRunnable versus a plain Runnable.
     * @param r RBRunnable object
     */
    public synchronized void add(RBRunnable r) {

	reqNo++;

	ourQueue.add(r);
	if(ourQueue.getSize()> maxQ )
	    maxQ = ourQueue.getSize();
    }


}
