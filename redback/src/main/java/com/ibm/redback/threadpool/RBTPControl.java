package com.ibm.redback.threadpool;

import java.util.Hashtable;

/**
 * A control for RBServlets . 
 * Keeps one thread pool per user account.
 */
public class RBTPControl {

    private static RBTPControl instance = null;

    // one thread pool per rb account 
    private static Hashtable rbthreadPools = new Hashtable();

    // queue used by thread pool per account
    private static Hashtable rbthreadQueues = new Hashtable();


    private RBTPControl(){

    }

    /**
     * Method to remove all threads for a given account,
     * preserving its queue for a later pool.
     **/
    public static synchronized void removeInstance(String account){

	// remove a particular accounts threadPool
	RBServletLogger.getInstance().writeToLog("(Inf) request to remove threads for "+account);
	// The pending queue is kept so a later getInstance hands its requests to the new pool. The
	// removed pool's workers are not stopped here and keep serving that same queue.
	if(rbthreadPools.containsKey(account)){
	    RBQueue rbq = ((RBThreadPool)rbthreadPools.get(account)).getRBQueue();
	    rbthreadQueues.put(account, rbq);
	    RBServletLogger.getInstance().writeToLog("(Inf) queue preserved for "+account);
	    rbthreadPools.remove(account);

	    RBServletLogger.getInstance().writeToLog("(Inf) removed threads for "+account);
	}

    }

    /** get the RBThreadPool for the account, creating it if needed
     */
    public static synchronized RBThreadPool getInstance(String account) {

	RBThreadPool rbtp = null;

	// Synchronized and static, so concurrent first requests for one account create only one pool.
	if(rbthreadPools.containsKey(account)){

	    rbtp = (RBThreadPool)rbthreadPools.get(account);
	}
	else{
	    // first get relevant number of threads for this account
	    int n = (new RBServletControl()).getThreadNumber(account);
	    // null unless the account's pool was removed earlier, in which case its preserved queue is
	    // reused.
	    RBQueue rbq = (RBQueue)rbthreadQueues.get(account);
	    rbtp = new RBThreadPool(account, n, rbq);
	    RBServletLogger.getInstance().writeToLog("(Inf) Created "+n+" threads for "+account);
	    // and cache it

	    rbthreadPools.put(account, rbtp);
	}

	return rbtp;
    }


    protected Hashtable getRbThreadPools(){

	return rbthreadPools;
    }


    protected int getCurrentQueue(String account){

	int n = 0;

	// Only queues preserved by removeInstance are seen here, so an account never removed reports
	// 0.
	RBQueue rbq = (RBQueue)rbthreadQueues.get(account);
	if(rbq != null)
        n = rbq.getSize();

	return n;
    }

    /**
     * Gets this Singleton instance 
     */
    public static synchronized RBTPControl getInstance() {

	if(instance == null){
	    instance = new RBTPControl();
	}

        return instance;
    }

}
